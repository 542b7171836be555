package com.app.eduworld;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.eduworld.model.AppConstants;
import com.app.eduworld.utilities.RestClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStub;

/**
 * The host's part in the tests: the backend stand-in, granted permissions, a device id, a GPS fix,
 * and waiting for the app's AsyncTasks, whose doInBackground runs on a real thread.
 */
final class AppHost {

    private AppHost() {
    }

    /** The backend stand-in, started once per JVM and emptied for this test. */
    static BackendStub backend() {
        BackendStub backend = BackendStub.startOnce();
        backend.reset();
        return backend;
    }

    /**
     * A registered and verified trainer in the stand-in (sector 1, job role 1), set up through the
     * app's RestClient; returns the user id.
     */
    static int verifiedUser(BackendStub backend, String name, String mobile, String password) throws Exception {
        int userId = registeredUser(name, mobile, password);
        Context context = RuntimeEnvironment.getApplication();
        RestClient confirm = new RestClient(context.getString(R.string.str_web_service_url_confirmOTPATLoginAndRegister));
        confirm.AddParam("user_id", "" + userId);
        confirm.AddParam("otp", backend.lastOtp(mobile));
        confirm.AddParam("mobile_number", mobile);
        confirm.Execute(RestClient.RequestMethod.POST);
        if (new JSONObject(confirm.getResponse()).getInt("status") != 1) {
            throw new IllegalStateException(confirm.getResponse());
        }
        return userId;
    }

    /**
     * A trainer registered in the stand-in like verifiedUser's, but whose mobile number is not
     * verified yet (the stand-in has sent the sign-up OTP); returns the user id.
     */
    static int registeredUser(String name, String mobile, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RestClient register = new RestClient(context.getString(R.string.str_web_service_url_registerUserAtSignUp));
        register.AddParam("user_name", name);
        register.AddParam("email", name.toLowerCase().replace(' ', '.') + "@example.org");
        register.AddParam("password", password);
        register.AddParam("mobile_number", mobile);
        register.AddParam("address", "Training Center Road 1");
        register.AddParam("skill", "1");
        register.AddParam("sector", "1");
        register.Execute(RestClient.RequestMethod.POST);
        return new JSONObject(register.getResponse()).getJSONObject("user_info").getInt("user_id");
    }

    /**
     * Logs in through LoginActivity as the user does: types the fields, taps Login, confirms being
     * at the training center, and waits for the answer. Returns the login screen.
     */
    static LoginActivity login(String mobile, String password, String batchId) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edttxt_login_scr_mobilenumber)).setText(mobile);
        ((EditText) login.findViewById(R.id.edttxt_login_scr_password)).setText(password);
        ((EditText) login.findViewById(R.id.edttxt_login_scr_batchid)).setText(batchId);
        login.findViewById(R.id.txtLogin).performClick();
        AlertDialog atCenter = ShadowAlertDialog.getLatestAlertDialog();
        if (atCenter != null && atCenter.isShowing()) {
            atCenter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        finishTasks();
        return login;
    }

    /** Permissions granted, a device id and a GPS fix at the training center. */
    static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        fix(12.97, 77.59);
    }

    static void fix(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Runs the main looper until every AsyncTask has finished and posted its result. A task the
     * pool has taken but whose thread has not started yet is not counted active: the serial
     * executor's current task (set from execute() until the task has posted its result) covers it.
     */
    static void finishTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 15000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while ((serialTaskPending() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean serialTaskPending() {
        try {
            Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
            active.setAccessible(true);
            return active.get(AsyncTask.SERIAL_EXECUTOR) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The message of the alert dialog shown last, or null. */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The intent of the activity started next, or null. */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The first launch as the user makes it: SplashActivity seeds the skill and job-role tables,
     * the guide is left for the login screen (whose intent is taken off the queue).
     */
    static void firstLaunch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.INTEGER_FOR_SPLASH_TIMEOUT_COUNTER));
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, nextStarted()).setup().get();
        guide.findViewById(R.id.txtGetStarted).performClick();
        nextStarted();
    }

    /**
     * Plays the app's own picker for the picture request the screen started: the request is resolved
     * by the package manager, the resolved activity is built, the file with this name is tapped in its
     * list, and its result is handed back to the screen. Returns the picker.
     */
    static Activity pickFile(Activity screen, String fileName) throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        nextStarted();
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request.intent, 0);
        Intent intent = new Intent(request.intent).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(resolved.activityInfo.name);
        Activity picker = Robolectric.buildActivity(type, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listFiles);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (fileName.equals(list.getAdapter().getItem(i))) {
                position = i;
            }
        }
        if (position < 0) {
            throw new AssertionError(fileName + " is not listed by " + type.getName());
        }
        shadowOf(list).performItemClick(position);
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    /** Plays the camera for the capture request the screen started: a small photo in "data". */
    static void takePhoto(Activity screen) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        nextStarted();
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
            throw new AssertionError("not a camera request: " + request);
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** A file on the device's external storage (folders on the path are made). */
    static File storageFile(String path, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /** A PNG picture of this size. */
    static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Waits (at most 10 s) for the image loader, which runs on its own threads, to show a picture of
     * this aspect (width / height) in the view; returns the aspect of the picture shown. The loader
     * scales pictures to the view but keeps their shape, so tests tell pictures apart by shape.
     */
    static double shownAspect(ImageView view, double aspect) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        double shown;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Drawable picture = view.getDrawable();
            shown = (double) picture.getIntrinsicWidth() / picture.getIntrinsicHeight();
            if (Math.abs(shown - aspect) < 0.01) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return shown;
    }
}
