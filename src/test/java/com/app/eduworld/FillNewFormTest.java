/*
 * Drives FillNewFormActivity the way a user would. Each test starts with an emptied backend, a
 * device with permissions and a position fix, and a verified trainer logged in with batch 42. It
 * then opens the form from the home screen, picks files through FilechooserActivity and taps
 * Upload. Results are checked on the page's controls, in toasts and alerts, and by reading the
 * stored form back through RestClient. nextStarted takes started intents off Robolectric's queue,
 * so each step must consume what the step before it queued.
 */
package com.app.eduworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.eduworld.filechooser.FilechooserActivity;
import com.app.eduworld.utilities.RestClient;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

/**
 * The fill-new-form job: FillNewFormActivity's 31 pages, each picking its file through the file
 * chooser and uploading it to the backend stand-in with the user, batch, position and device.
 */
@RunWith(RobolectricTestRunner.class)
public class FillNewFormTest {

    /**
     * The extensions the form must send for document and photo slots. They are compared as an
     * ordered list, so both the order and the upper- and lower-case spellings matter.
     */
    static final List<String> DOCUMENTS = Arrays.asList("jpg", "JPG", "jpeg", "JPEG", "png", "PNG", "pdf", "PDF",
            "xls", "XLS", "xlsx", "XLSX", "csv", "CSV", "doc", "DOC", "docx", "DOCX");
    /**
     * The extensions for the three video slots, also compared in order.
     */
    static final List<String> VIDEOS = Arrays.asList("mp4", "MP4", "3gp", "3GP");

    Application app = RuntimeEnvironment.getApplication();
    BackendStub backend;
    /**
     * Id of the trainer made in setUp; forms() looks up this user's records.
     */
    int userId;

    @Before
    public void setUp() throws Exception {
        // The backend is emptied for each test, so no user or form from another test is seen.
        backend = AppHost.backend();
        AppHost.device();
        userId = AppHost.verifiedUser(backend, "Asha Rao", "9876543210", "secret12");
        // Batch 42 is the id the form pre-fills and the backend files the uploads under.
        AppHost.login("9876543210", "secret12", "42");
        // Takes the activity the login started off the queue, so the next nextStarted call sees
        // only what the test triggers.
        AppHost.nextStarted();
    }

    @Test
    public void pickedFilesUploadUnderTheirSlots() throws Exception {
        // Files go straight under external storage, the chooser's root. notes.txt has no listed
        // extension and must stay hidden.
        File sheet = AppHost.storageFile("sheet.pdf", "%PDF-1.4 attendance sheet".getBytes());
        // 16 by 8 pixels gives aspect 2.0, which shownAspect waits for.
        File photo = AppHost.storageFile("viva.png", AppHost.png(16, 8));
        AppHost.storageFile("notes.txt", "not a form file".getBytes());
        File clip = AppHost.storageFile("DCIM/clip.mp4", "video frames".getBytes());
        FillNewFormActivity form = openForm();

        // a document: Attendance Sheet 1, the first page; the chooser lists folders and documents
        View page = page(form, 0);
        // Before a pick, the Upload control is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.txtUploadFormData).getVisibility());
        // The root listing is sorted by path: DCIM/ comes first because upper case sorts before
        // lower, and notes.txt is left out.
        assertEquals(Arrays.asList("DCIM/", "sheet.pdf", "viva.png"), pick(form, page, R.id.txtPickAttendanceSheet1, "sheet.pdf"));
        assertPicked(page, R.id.txtPickAttendanceSheet1, R.id.txtRemoveAttendanceSheet1);
        // The batch field carries the batch id given at login.
        assertEquals("42", ((EditText) page.findViewById(R.id.edttxt_batch_id)).getText().toString());
        upload(page);
        assertReset(page, R.id.txtPickAttendanceSheet1, R.id.txtRemoveAttendanceSheet1, R.id.imageViewAttendanceSheet1SelectedOrNot, R.drawable.image_not_available);

        // a photo: Photo Viva 3 shows the picked photo; Remove clears the pick
        page = page(form, 25);
        ImageView image = (ImageView) page.findViewById(R.id.imageViewPhotoViva3SelectedOrNot);
        pick(form, page, R.id.txtPickPhotoViva3, "viva.png");
        // The loader runs on its own threads, so the check waits for the 2:1 picture instead of
        // reading the view once.
        assertEquals(2.0, AppHost.shownAspect(image, 2.0), 0.01);
        page.findViewById(R.id.txtRemovePhotoViva3).performClick();
        assertReset(page, R.id.txtPickPhotoViva3, R.id.txtRemovePhotoViva3, R.id.imageViewPhotoViva3SelectedOrNot, R.drawable.image_not_available);
        // Picking again after Remove shows the slot can be reused before uploading.
        pick(form, page, R.id.txtPickPhotoViva3, "viva.png");
        assertPicked(page, R.id.txtPickPhotoViva3, R.id.txtRemovePhotoViva3);
        upload(page);
        assertReset(page, R.id.txtPickPhotoViva3, R.id.txtRemovePhotoViva3, R.id.imageViewPhotoViva3SelectedOrNot, R.drawable.image_not_available);

        // a video: Video Viva 2, the last page; the chooser lists folders and videos only
        page = page(form, 30);
        // At the root only the folder shows, since neither file there is a video. DCIM/ is tapped,
        // then clip.mp4 inside it.
        assertEquals(Arrays.asList("DCIM/"), pick(form, page, R.id.txtPickVideoViva2, "DCIM/", "clip.mp4"));
        assertPicked(page, R.id.txtPickVideoViva2, R.id.txtRemoveVideoViva2);
        // Video slots show a video icon instead of the picked file.
        assertShows(page, R.id.imageViewVideoViva2SelectedOrNot, R.drawable.video_available);
        upload(page);
        assertReset(page, R.id.txtPickVideoViva2, R.id.txtRemoveVideoViva2, R.id.imageViewVideoViva2SelectedOrNot, R.drawable.video_not_available);

        // the stand-in keeps the three files under their slot names in the user's form of batch 42
        JSONArray forms = forms();
        // Three uploads with the same batch make one form record, not three.
        assertEquals(1, forms.length());
        assertEquals(42, forms.getJSONObject(0).getInt("batch_id"));
        JSONObject info = details(forms.getJSONObject(0).getInt("file_id"));
        // The file fetched through the URL the backend returns must match the local file byte for
        // byte.
        assertArrayEquals(Files.readAllBytes(sheet.toPath()), download(info.getJSONObject("attendence_file_url").getString("att_sheet1")));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(info.getJSONObject("photo_viva_file_url").getString("photo_viva3")));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), download(info.getJSONObject("video_viva_file_url").getString("video_viva2")));
        // Slots that were never uploaded come back as empty strings.
        assertEquals("", info.getJSONObject("attendence_file_url").getString("att_sheet2"));
        assertEquals("", info.getJSONObject("photo_viva_file_url").getString("photo_viva2"));
    }

    @Test
    public void eachPageAsksForItsOwnSlotUnderItsTitle() throws Exception {
        // Tab titles paired with the file_type each page's Pick broadcasts, in pager order: 31
        // pairs, one per tab.
        String[][] slots = {
                {"Attendance Sheet 1", "att_sheet1"}, {"Attendance Sheet 2", "att_sheet2"},
                {"Attendance Sheet 3", "att_sheet3"}, {"Attendance Sheet 4", "att_sheet4"},
                {"Attendance Sheet 5", "att_sheet5"}, {"Assessor Feedback 1", "feed_b1"},
                {"Assessor Feedback 2", "feed_b2"}, {"Other Annexure 1", "oth_anex1"},
                {"Other Annexure 2", "oth_anex2"}, {"Other Annexure 3", "oth_anex3"},
                {"Other Annexure 4", "oth_anex4"}, {"Viva Sheet 1", "viva_sheet1"},
                {"Viva Sheet 2", "viva_sheet2"}, {"Viva Sheet 3", "viva_sheet3"},
                {"Viva Sheet 4", "viva_sheet4"}, {"Viva Sheet 5", "viva_sheet5"},
                {"Photo Front 1", "photo_front1"}, {"Photo Front 2", "photo_front2"},
                {"Photo Branding 1", "photo_branding1"}, {"Photo Branding 2", "photo_branding2"},
                {"Photo Theory 1", "photo_theory1"}, {"Photo Theory 2", "photo_theory2"},
                {"Photo Theory 3", "photo_theory3"}, {"Photo Viva 1", "photo_viva1"},
                {"Photo Viva 2", "photo_viva2"}, {"Photo Viva 3", "photo_viva3"},
                {"Group Photo 1", "photo_group1"}, {"Group Photo 2", "photo_group2"},
                {"Video Theory", "video_theory1"}, {"Video Viva 1", "video_viva1"},
                {"Video Viva 2", "video_viva2"}};
        FillNewFormActivity form = openForm();
        final List<String> asked = new ArrayList<>();
        // Collects each choose_file broadcast, so asked.get(i) is the slot asked for by page i,
        // given one broadcast per tap.
        LocalBroadcastManager.getInstance(form).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent.getStringExtra("file_type"));
            }
        }, new IntentFilter("choose_file"));
        TabLayout tabs = (TabLayout) form.findViewById(R.id.tab_layout);
        assertEquals(31, tabs.getTabCount());

        for (int i = 0; i < slots.length; i++) {
            assertEquals(slots[i][0], tabs.getTabAt(i).getText().toString());
            ArrayList<View> picks = new ArrayList<>();
            // This matches views by text, so the first view found must be the page's Pick control.
            page(form, i).findViewsWithText(picks, "Pick", View.FIND_VIEWS_WITH_TEXT);
            picks.get(0).performClick();
            // Lets the posted local broadcast reach the receiver before asked is read.
            idle();
            assertEquals(slots[i][0], slots[i][1], asked.get(i));
            Intent chooser = AppHost.nextStarted();
            assertEquals(FilechooserActivity.class.getName(), chooser.getComponent().getClassName());
            // Slot names that begin with "video" are the three video pages; every other page
            // expects the document list.
            boolean video = slots[i][1].startsWith("video");
            assertEquals(slots[i][0], video ? VIDEOS : DOCUMENTS, chooser.getStringArrayListExtra("lecho.lib.filechooser:extensions"));
            assertEquals(slots[i][0], video, chooser.getBooleanExtra("lecho.lib.filechooser:is_video_to_be_selected", false));
        }
    }

    @Test
    public void uploadNeedsNetworkLocationAndTheStandIn() throws Exception {
        AppHost.storageFile("sheet.pdf", "%PDF-1.4 attendance sheet".getBytes());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // offline: the no-internet alert, the pick stays
        FillNewFormActivity form = openForm();
        View page = page(form, 0);
        pick(form, page, R.id.txtPickAttendanceSheet1, "sheet.pdf");
        // Kept so connectivity can be restored for the later cases.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the app sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        page.findViewById(R.id.txtUploadFormData).performClick();
        AppHost.finishTasks();
        assertEquals("No Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Please check your internet connection and try again.", AppHost.alertMessage());
        // A failed upload leaves the pick in place, so it can be retried.
        assertPicked(page, R.id.txtPickAttendanceSheet1, R.id.txtRemoveAttendanceSheet1);
        shadowOf(cm).setActiveNetworkInfo(network);

        // no position fix yet
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        FillNewFormActivity noFix = openForm();
        page = page(noFix, 0);
        pick(noFix, page, R.id.txtPickAttendanceSheet1, "sheet.pdf");
        page.findViewById(R.id.txtUploadFormData).performClick();
        AppHost.finishTasks();
        assertEquals("Unable To Get Your Location.", AppHost.alertMessage());

        // location switched off: the tracker offers the settings
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        FillNewFormActivity noLocation = openForm();
        page = page(noLocation, 0);
        pick(noLocation, page, R.id.txtPickAttendanceSheet1, "sheet.pdf");
        page.findViewById(R.id.txtUploadFormData).performClick();
        AppHost.finishTasks();
        assertEquals("GPS is not enabled. Do you want to go to settings menu?", AppHost.alertMessage());
        // None of the three refused attempts reached the backend.
        assertEquals(0, forms().length());

        // the stand-in refuses (the user is unknown there): its message, the pick stays
        backend.reset();
        // Reuses the first form, whose pick survived the offline attempt.
        page = page(form, 0);
        page.findViewById(R.id.txtUploadFormData).performClick();
        AppHost.finishTasks();
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        assertPicked(page, R.id.txtPickAttendanceSheet1, R.id.txtRemoveAttendanceSheet1);
    }

    @Test
    public void chooserWaitsForStoragePermissionAndMayBeLeft() throws Exception {
        // Storage read is denied, so the Pick tap must ask for it before opening the chooser.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FillNewFormActivity form = openForm();
        // Page 28 is Video Theory.
        View page = page(form, 28);

        // the host asks first; a denial opens nothing
        page.findViewById(R.id.txtPickVideoTheory1).performClick();
        idle();
        answerStoragePermission(form, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
        // The queue is empty because the permission request was already taken.
        assertNull(AppHost.nextStarted());

        // granted: the video chooser opens
        page.findViewById(R.id.txtPickVideoTheory1).performClick();
        idle();
        // Granted this time; the form opens the chooser from the permission result.
        answerStoragePermission(form, PackageManager.PERMISSION_GRANTED);
        Intent chooser = AppHost.nextStarted();
        assertEquals(FilechooserActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(VIDEOS, chooser.getStringArrayListExtra("lecho.lib.filechooser:extensions"));
        assertTrue(chooser.getBooleanExtra("lecho.lib.filechooser:is_video_to_be_selected", false));

        // the chooser left with Back: nothing picked
        FilechooserActivity chooserScreen = Robolectric.buildActivity(FilechooserActivity.class, chooser).setup().get();
        // At the root, Back leaves the chooser without setResult, so the form receives
        // RESULT_CANCELED and no intent.
        chooserScreen.onBackPressed();
        shadowOf(form).receiveResult(chooser, shadowOf(chooserScreen).getResultCode(), shadowOf(chooserScreen).getResultIntent());
        idle();
        // Nothing was picked: Upload stays hidden and Pick stays usable.
        assertEquals(View.GONE, page.findViewById(R.id.txtUploadFormData).getVisibility());
        assertTrue(page.findViewById(R.id.txtPickVideoTheory1).isEnabled());
    }

    @Test
    public void uploadAnsweredAfterTheFormIsGoneTouchesNoScreen() throws Exception {
        AppHost.storageFile("DCIM/clip.mp4", "video frames".getBytes());
        // The controller is kept so the screen can be taken through its lifecycle.
        ActivityController<FillNewFormActivity> screen = formScreen();
        View page = page(screen.get(), 29);
        // Page 29 is Video Viva 1; the clip is reached through the DCIM folder.
        pick(screen.get(), page, R.id.txtPickVideoViva1, "DCIM/", "clip.mp4");
        // Counts toasts before the upload, to show the late answer adds none.
        int toasts = ShadowToast.shownToastCount();
        page.findViewById(R.id.txtUploadFormData).performClick();
        // rotated or left while the upload runs: the answer comes to a destroyed screen
        screen.pause().stop().destroy();
        AppHost.finishTasks();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The upload itself still reached the backend.
        assertEquals(1, forms().length());
    }

    /** The host's permission screen, asked for storage, answers. */
    private void answerStoragePermission(FillNewFormActivity form, int answer) {
        // Robolectric shows a runtime permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        Intent asked = AppHost.nextStarted();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Only storage read is asked for, nothing else.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(names));
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granted in the shadow app first, so later permission checks by the form pass too.
            shadowOf(app).grantPermissions(names);
        }
        // The answer reaches the form as the result of the request, carrying the names and one
        // result per name.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
    }

    /** Home, then Fill New Form. */
    private FillNewFormActivity openForm() {
        return formScreen().get();
    }

    private ActivityController<FillNewFormActivity> formScreen() {
        // Going through home means the form starts with exactly the intent the app builds.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.txtFillNewForm).performClick();
        // setup() brings the screen to resumed and visible.
        return Robolectric.buildActivity(FillNewFormActivity.class, AppHost.nextStarted()).setup();
    }

    /** Selects the page at this position in the pager and returns its view. */
    static View page(FillNewFormActivity form, int position) {
        ViewPager pager = (ViewPager) form.findViewById(R.id.pager);
        // Selecting the page makes the pager create its fragment, and idle lets that finish.
        pager.setCurrentItem(position);
        idle();
        // instantiateItem gives the fragment for this position, whose view holds the page's
        // controls.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /**
     * Taps Pick on the page, taps the names in the chooser (folders, then the file) and hands the
     * chooser's result back to the form. Returns what the chooser listed first.
     */
    private List<String> pick(FillNewFormActivity form, View page, int pickId, String... names) {
        page.findViewById(pickId).performClick();
        idle();
        Intent request = AppHost.nextStarted();
        FilechooserActivity chooser = Robolectric.buildActivity(FilechooserActivity.class, request).setup().get();
        ListView list = (ListView) chooser.findViewById(R.id.listFiles);
        // Only the first listing is kept: what the chooser showed at its root.
        List<String> listed = null;
        for (String name : names) {
            List<String> shown = new ArrayList<>();
            // Read again on every pass, since tapping a folder swaps in a new adapter for that
            // folder.
            for (int i = 0; i < list.getCount(); i++) {
                shown.add((String) list.getItemAtPosition(i));
            }
            listed = listed == null ? shown : listed;
            assertTrue(name + " in " + shown, shown.contains(name));
            // The index in shown equals the row position, because the chooser builds names and
            // entries together. Tapping a folder opens it; tapping a file finishes the chooser.
            list.performItemClick(null, shown.indexOf(name), 0);
        }
        // The last name must be a file, or the chooser is still open.
        assertTrue(chooser.isFinishing());
        // Hands the chooser's code and intent back to the form as the result of its request.
        shadowOf(form).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        idle();
        return listed;
    }

    private static void upload(View page) throws InterruptedException {
        page.findViewById(R.id.txtUploadFormData).performClick();
        // Waits for the upload's AsyncTask and its posted result before the toast is read.
        AppHost.finishTasks();
        assertEquals("File uploaded successfully", ShadowToast.getTextOfLatestToast());
    }

    private static void assertPicked(View page, int pickId, int removeId) {
        // A picked slot: Upload shown, Pick locked, Remove usable.
        assertEquals(View.VISIBLE, page.findViewById(R.id.txtUploadFormData).getVisibility());
        assertFalse(page.findViewById(pickId).isEnabled());
        assertTrue(page.findViewById(removeId).isEnabled());
    }

    /**
     * The state after Remove or a successful upload: the same as before a pick, with the slot's
     * placeholder image.
     */
    private static void assertReset(View page, int pickId, int removeId, int imageId, int placeholder) {
        assertEquals(View.GONE, page.findViewById(R.id.txtUploadFormData).getVisibility());
        assertTrue(page.findViewById(pickId).isEnabled());
        assertFalse(page.findViewById(removeId).isEnabled());
        assertShows(page, imageId, placeholder);
    }

    /** The image view shows this drawable resource. */
    static void assertShows(View page, int imageId, int drawable) {
        ImageView image = (ImageView) page.findViewById(imageId);
        // Drawables are fresh instances, so their shared constant state is compared instead.
        assertEquals(page.getResources().getDrawable(drawable).getConstantState(), image.getDrawable().getConstantState());
    }

    static void idle() {
        // Runs only what is queued on the main looper; background tasks need AppHost.finishTasks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's forms in the stand-in, through the app's RestClient. */
    private JSONArray forms() throws Exception {
        // The user's history listing; file_info holds one entry per stored form.
        RestClient client = new RestClient(app.getString(R.string.str_web_service_url_historyFileListing));
        client.AddParam("user_id", "" + userId);
        client.Execute(RestClient.RequestMethod.POST);
        return new JSONObject(client.getResponse()).getJSONArray("file_info");
    }

    private JSONObject details(int fileId) throws Exception {
        // One form's details: file_info groups the slot URLs by kind, such as attendence_file_url.
        RestClient client = new RestClient(app.getString(R.string.str_web_service_url_fileDetails));
        client.AddParam("file_id", "" + fileId);
        client.Execute(RestClient.RequestMethod.POST);
        return new JSONObject(client.getResponse()).getJSONObject("file_info");
    }

    static byte[] download(String url) throws Exception {
        // Reads the whole response, and try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
