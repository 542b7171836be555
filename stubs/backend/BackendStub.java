// Backend stand-in for the app's web backend (not the real service): a small in-memory HTTP server
// that answers the app's /webservice/* calls (sign-up, OTP, login, passwords, profile, form uploads,
// upload history) and serves the stored files back under /files/*. OTP "SMS" are printed to stdout.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.UploadContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BackendStub {

    private static final int DEFAULT_PORT = 8089;

    /**
     * The uploaded-form slots, grouped as fileDetails answers them: group key, slot name prefix,
     * number of slots. A slot's name is also the multipart part name the upload sends it under.
     */
    private static final Object[][] FILE_GROUPS = {
            {"attendence_file_url", "att_sheet", 5},
            {"feedback_file_url", "feed_b", 2},
            {"annexure_file_url", "oth_anex", 4},
            {"vivasheet_file_url", "viva_sheet", 5},
            {"photo_front_file_url", "photo_front", 2},
            {"photo_brand_file_url", "photo_branding", 2},
            {"photo_theory_file_url", "photo_theory", 3},
            {"photo_viva_file_url", "photo_viva", 3},
            {"photo_group_file_url", "photo_group", 2},
            {"video_theory_file_url", "video_theory", 1},
            {"video_viva_file_url", "video_viva", 2},
    };

    private static BackendStub instance;

    private final HttpServer server;
    private final Path fileDir;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    // All state below is guarded by "this".
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, String> otps = new HashMap<>();          // user id -> current OTP
    private final Map<Integer, Form> forms = new LinkedHashMap<>();     // file id -> form
    private int nextUserId = 1;
    private int nextFormId = 1;
    private int nextFileNo = 1;

    private static class User {
        int id;
        String name, email, password, mobile, address;
        String imageUrl = "";
        int skill, sector, batchId;
        boolean verified;
    }

    private static class Form {
        int id, userId, batchId;
        final Map<String, String> fileUrls = new HashMap<>();           // slot -> file URL
    }

    /** The parameters of one request: text fields, and the file parts by part name. */
    private static class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, FileItem> files = new HashMap<>();

        String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /**
     * Starts the server once per class loader on 127.0.0.1, port from the system property
     * backend.port (default 8089); later calls return the same instance.
     */
    public static synchronized BackendStub startOnce() {
        if (instance == null) {
            int port = Integer.getInteger("backend.port", DEFAULT_PORT);
            try {
                instance = new BackendStub(port);
            } catch (IOException e) {
                throw new UncheckedIOException("backend stand-in: cannot listen on 127.0.0.1:" + port
                        + " (port in use? another class loader may have started one already)", e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendStub stub;
        synchronized (BackendStub.class) {
            stub = new BackendStub(port);
            instance = stub;
        }
        System.out.println("Backend stand-in listening on " + stub.baseUrl + "/webservice/ (files under "
                + stub.baseUrl + "/files/, stored in " + stub.fileDir + ")");
        new CountDownLatch(1).await();
    }

    private BackendStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        fileDir = Files.createTempDirectory("backend-stub-files");
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/webservice/", this::handleService);
        server.createContext("/files/", this::handleFile);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stub");
            thread.setDaemon(true);
            return thread;
        }));
        // The server's dispatcher thread takes the daemon flag of the thread that starts it, so it
        // is started from a daemon thread and does not keep the JVM alive.
        Thread starter = new Thread(server::start, "backend-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            deleteStoredFiles();
            fileDir.toFile().delete();
        }));
    }

    /** The current OTP of the user with this mobile number, or null when there is none. */
    public synchronized String lastOtp(String mobile) {
        User user = userByMobile(mobile);
        return user == null ? null : otps.get(user.id);
    }

    /** Forgets all users, forms, OTPs and stored files. */
    public synchronized void reset() {
        users.clear();
        otps.clear();
        forms.clear();
        nextUserId = 1;
        nextFormId = 1;
        deleteStoredFiles();
    }

    // ---------------------------------------------------------------- HTTP

    private void handleService(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            String name = exchange.getRequestURI().getPath().substring("/webservice/".length());
            Request request = readRequest(exchange);
            try {
                reply = answer(name, request);
                if (reply == null) {
                    code = 404;
                    reply = reply(0, "Unknown service: " + name);
                }
            } finally {
                for (FileItem item : request.files.values()) {
                    item.delete();
                }
            }
        } catch (Exception e) {
            code = 400;
            reply = reply(0, "Bad request: " + e.getMessage());
        }
        send(exchange, code, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        Path file = fileDir.resolve(name).normalize();
        if (!exchange.getRequestMethod().equals("GET") || !name.matches("[A-Za-z0-9._-]+")
                || !fileDir.equals(file.getParent()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain; charset=UTF-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(name);
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads the query string and the body: multipart/form-data, or else form-encoded. */
    private Request readRequest(HttpExchange exchange) throws Exception {
        Request request = new Request();
        parseFormEncoded(exchange.getRequestURI().getRawQuery(), request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            factory.setDefaultCharset("UTF-8");
            FileUpload upload = new FileUpload(factory);
            upload.setFileCountMax(100);
            // parseParameterMap, not parseRequest: that one is overloaded with a servlet type.
            for (List<FileItem> items : upload.parseParameterMap(uploadContext(exchange, type)).values()) {
                for (FileItem item : items) {
                    String fileName = item.getName();
                    if (item.isFormField() || fileName == null || fileName.isEmpty()) {
                        request.params.put(item.getFieldName(), item.isFormField() ? item.getString() : "");
                        item.delete();
                    } else {
                        FileItem old = request.files.put(item.getFieldName(), item);
                        if (old != null) {
                            old.delete();
                        }
                    }
                }
            }
        } else {
            try (InputStream in = exchange.getRequestBody()) {
                parseFormEncoded(new String(in.readAllBytes(), StandardCharsets.UTF_8), request.params);
            }
        }
        return request;
    }

    private static UploadContext uploadContext(final HttpExchange exchange, final String type) {
        String lengthHeader = exchange.getRequestHeaders().getFirst("Content-Length");
        final long length = lengthHeader == null ? -1 : Long.parseLong(lengthHeader.trim());
        return new UploadContext() {
            public String getCharacterEncoding() { return "UTF-8"; }
            public String getContentType() { return type; }
            @Deprecated
            public int getContentLength() { return (int) Math.min(length, Integer.MAX_VALUE); }
            public long contentLength() { return length; }
            public InputStream getInputStream() { return exchange.getRequestBody(); }
        };
    }

    private static void parseFormEncoded(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- services

    /** The reply of one service call, or null for an unknown service. */
    private synchronized JSONObject answer(String name, Request request) throws Exception {
        switch (name) {
            case "registerUserAtSignUp": return register(request);
            case "confirmOTPATLoginAndRegister": return confirmOtp(request);
            case "resendOTPATLoginAndRegister":
            case "resendOTPAtForgotPasswordTwo": return resendOtp(request);
            case "loginUser": return login(request);
            case "forgotPasswordOutsideOne": return forgotPasswordOne(request);
            case "forgotPasswordOutsideTwo": return forgotPasswordTwo(request);
            case "changePassword": return changePassword(request);
            case "updateProfile": return updateProfile(request);
            case "logout": return userById(request.get("user_id")) == null
                    ? reply(0, "User not found") : reply(1, "Logged out successfully");
            case "uploadFile": return uploadFile(request);
            case "historyFileListing": return historyListing(request);
            case "fileDetails": return fileDetails(request);
            default: return null;
        }
    }

    private JSONObject register(Request request) throws Exception {
        String mobile = request.get("mobile_number");
        if (request.get("user_name").isEmpty() || mobile.isEmpty() || request.get("password").isEmpty()) {
            return reply(0, "User name, mobile number and password are required");
        }
        if (userByMobile(mobile) != null) {
            return reply(0, "This mobile number is already registered");
        }
        User user = new User();
        user.id = nextUserId++;
        user.name = request.get("user_name");
        user.email = request.get("email");
        user.password = request.get("password");
        user.mobile = mobile;
        user.address = request.get("address");
        user.skill = toInt(request.get("skill"), 0);
        user.sector = toInt(request.get("sector"), 0);
        FileItem picture = request.files.get("profile_image");
        if (picture != null) {
            user.imageUrl = storeFile(picture, "profile_image");
        }
        users.put(user.id, user);
        sendNewOtp(user);
        return reply(1, "Registered successfully. An OTP has been sent to " + mobile)
                .put("user_info", userInfo(user));
    }

    private JSONObject confirmOtp(Request request) throws Exception {
        User user = userOfOtpRequest(request);
        if (user == null) {
            return reply(0, "User not found");
        }
        if (!checkOtp(user, request.get("otp"))) {
            return reply(0, "Invalid or expired OTP");
        }
        user.verified = true;
        return reply(1, "Mobile number verified successfully").put("user_info", userInfo(user));
    }

    private JSONObject resendOtp(Request request) {
        User user = userOfOtpRequest(request);
        if (user == null) {
            return reply(0, "User not found");
        }
        sendNewOtp(user);
        return reply(1, "A new OTP has been sent to " + user.mobile);
    }

    private JSONObject login(Request request) throws Exception {
        User user = userByMobile(request.get("mobile_number"));
        if (user == null || !user.password.equals(request.get("password"))) {
            return reply(0, "Invalid mobile number or password");
        }
        Integer batchId = toInt(request.get("batch_id"), null);
        if (batchId == null) {
            return reply(0, "Invalid batch id");
        }
        user.batchId = batchId;
        if (!user.verified) {
            sendNewOtp(user);
            return reply(1, "Your mobile number is not verified. An OTP has been sent to " + user.mobile)
                    .put("user_info", userInfo(user));
        }
        return reply(1, "Logged in successfully").put("user_info", userInfo(user));
    }

    private JSONObject forgotPasswordOne(Request request) throws Exception {
        User user = userByMobile(request.get("mobile_number"));
        if (user == null) {
            return reply(0, "This mobile number is not registered");
        }
        sendNewOtp(user);
        return reply(1, "An OTP has been sent to " + user.mobile)
                .put("user_info", new JSONObject().put("user_id", user.id).put("mobile_number", user.mobile));
    }

    private JSONObject forgotPasswordTwo(Request request) {
        User user = userOfOtpRequest(request);
        if (user == null) {
            return reply(0, "User not found");
        }
        if (request.get("password").isEmpty()) {
            return reply(0, "Please enter a new password");
        }
        if (!checkOtp(user, request.get("otp"))) {
            return reply(0, "Invalid or expired OTP");
        }
        user.password = request.get("password");
        return reply(1, "Password reset successfully");
    }

    private JSONObject changePassword(Request request) {
        User user = userById(request.get("user_id"));
        if (user == null) {
            return reply(0, "User not found");
        }
        if (!user.password.equals(request.get("old_password"))) {
            return reply(0, "Old password is incorrect");
        }
        if (request.get("new_password").isEmpty()) {
            return reply(0, "Please enter a new password");
        }
        user.password = request.get("new_password");
        return reply(1, "Password changed successfully");
    }

    private JSONObject updateProfile(Request request) throws Exception {
        User user = userById(request.get("user_id"));
        if (user == null) {
            return reply(0, "User not found");
        }
        String mobile = request.get("mobile_number");
        User other = userByMobile(mobile);
        if (other != null && other != user) {
            return reply(0, "This mobile number is already registered");
        }
        if (!mobile.isEmpty()) {
            user.mobile = mobile;
        }
        if (!request.get("user_name").isEmpty()) {
            user.name = request.get("user_name");
        }
        if (request.params.containsKey("email")) {
            user.email = request.get("email");
        }
        if (request.params.containsKey("address")) {
            user.address = request.get("address");
        }
        user.skill = toInt(request.get("skill"), user.skill);
        user.sector = toInt(request.get("sector"), user.sector);
        // A text profile_image part (the current URL, or "") keeps the picture; a file replaces it.
        FileItem picture = request.files.get("profile_image");
        if (picture != null) {
            user.imageUrl = storeFile(picture, "profile_image");
        }
        return reply(1, "Profile updated successfully").put("user_info", userInfo(user));
    }

    private JSONObject uploadFile(Request request) throws Exception {
        User user = userById(request.get("user_id"));
        if (user == null) {
            return reply(0, "User not found");
        }
        Integer batchId = toInt(request.get("batch_id"), null);
        if (batchId == null) {
            return reply(0, "Invalid batch id");
        }
        String slot = null;
        for (String partName : request.files.keySet()) {
            if (isSlot(partName)) {
                slot = partName;
            }
        }
        if (slot == null) {
            return reply(0, request.files.isEmpty() ? "No file received" : "Unknown file type");
        }
        Form form = null;
        for (Form each : forms.values()) {
            if (each.userId == user.id && each.batchId == batchId) {
                form = each;
            }
        }
        if (form == null) {
            form = new Form();
            form.id = nextFormId++;
            form.userId = user.id;
            form.batchId = batchId;
            forms.put(form.id, form);
        }
        form.fileUrls.put(slot, storeFile(request.files.get(slot), slot));
        return reply(1, "File uploaded successfully");
    }

    private JSONObject historyListing(Request request) throws Exception {
        User user = userById(request.get("user_id"));
        if (user == null) {
            return reply(0, "User not found");
        }
        JSONArray list = new JSONArray();
        for (Form form : forms.values()) {
            if (form.userId == user.id) {
                list.put(new JSONObject().put("file_id", form.id).put("user_id", form.userId).put("batch_id", form.batchId));
            }
        }
        return reply(1, list.length() == 0 ? "No forms uploaded yet" : "Uploaded forms found").put("file_info", list);
    }

    private JSONObject fileDetails(Request request) throws Exception {
        Integer fileId = toInt(request.get("file_id"), null);
        Form form = fileId == null ? null : forms.get(fileId);
        if (form == null) {
            return reply(0, "Form not found");
        }
        JSONObject info = new JSONObject().put("user_id", form.userId).put("batch_id", form.batchId);
        for (Object[] group : FILE_GROUPS) {
            JSONObject slots = new JSONObject();
            for (int i = 1; i <= (Integer) group[2]; i++) {
                String url = form.fileUrls.get(group[1] + "" + i);
                slots.put(group[1] + "" + i, url == null ? "" : url);
            }
            info.put((String) group[0], slots);
        }
        return reply(1, "Form details found").put("file_info", info);
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject reply(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject userInfo(User user) throws JSONException {
        return new JSONObject()
                .put("user_id", user.id)
                .put("batch_id", user.batchId)
                .put("user_name", user.name)
                .put("email", user.email)
                .put("mobile_number", user.mobile)
                .put("profile_image_url", user.imageUrl)
                .put("address", user.address)
                .put("skill", user.skill)
                .put("sector", user.sector)
                .put("is_verified", user.verified ? 1 : 0);
    }

    private static boolean isSlot(String name) {
        for (Object[] group : FILE_GROUPS) {
            String prefix = (String) group[1];
            if (name.startsWith(prefix)) {
                Integer number = toInt(name.substring(prefix.length()), null);
                if (number != null && number >= 1 && number <= (Integer) group[2]
                        && name.equals(prefix + number)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Integer toInt(String text, Integer fallback) {
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private User userById(String id) {
        Integer userId = toInt(id, null);
        return userId == null ? null : users.get(userId);
    }

    private User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user an OTP call is about: by user_id (which must match mobile_number when that is sent too), else by mobile_number. */
    private User userOfOtpRequest(Request request) {
        String mobile = request.get("mobile_number");
        if (request.get("user_id").isEmpty()) {
            return mobile.isEmpty() ? null : userByMobile(mobile);
        }
        User user = userById(request.get("user_id"));
        return user != null && (mobile.isEmpty() || mobile.equals(user.mobile)) ? user : null;
    }

    /** Makes a new random 4-digit OTP for the user (replacing the old one) and "sends" it. */
    private void sendNewOtp(User user) {
        String old = otps.get(user.id);
        String otp;
        do {
            otp = String.format("%04d", random.nextInt(10000));
        } while (otp.equals(old));
        otps.put(user.id, otp);
        System.out.println("SMS to " + user.mobile + ": your OTP is " + otp);
    }

    /** True when the OTP is the user's current one; a used OTP is spent. */
    private boolean checkOtp(User user, String otp) {
        if (otp.isEmpty() || !otp.equals(otps.get(user.id))) {
            return false;
        }
        otps.remove(user.id);
        return true;
    }

    /** Copies an uploaded part into the file folder and answers the URL it is served at. */
    private String storeFile(FileItem item, String slot) throws IOException {
        String original = item.getName().replaceAll(".*[/\\\\]", "");
        String name = (nextFileNo++) + "-" + slot + "-" + original.replaceAll("[^A-Za-z0-9._-]", "_");
        try (InputStream in = item.getInputStream()) {
            Files.copy(in, fileDir.resolve(name));
        }
        return baseUrl + "/files/" + name;
    }

    private synchronized void deleteStoredFiles() {
        try (Stream<Path> files = Files.list(fileDir)) {
            for (Path file : files.collect(Collectors.toList())) {
                Files.deleteIfExists(file);
            }
        } catch (IOException e) {
            // best effort: these are temp files
        }
    }
}
