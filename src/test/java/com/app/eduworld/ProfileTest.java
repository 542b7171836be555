/*
 * Tests Home navigation, My profile, Change password and Sign out for a trainer who is already
 * logged in. setUp seeds the tables through a first launch, creates a verified user in the
 * BackendStub and logs in, which fills the local user row. It then takes the Home intent off the
 * queue, so that each test's nextStarted sees only the screens that test started. Helpers read
 * that row through MyProvider, fill and submit the screens, and close alerts. Several tests check
 * that a change reached the backend by logging in again and reading the refreshed row.
 */
package com.app.eduworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.app.eduworld.model.AppConstants;
import com.app.eduworld.utilities.ConfigShared_Pref;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

/**
 * Home, My profile, Change password and Sign out for a trainer logged in through LoginActivity,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The number the setUp user logs in with; tests compare the stored row against it.
     */
    static final String MOBILE = "9876543210";

    /**
     * Used for the content resolver and the default shared preferences.
     */
    Application app = RuntimeEnvironment.getApplication();
    BackendStub backend;

    @Before
    public void setUp() throws Exception {
        // Spinners select as on a device: the listener runs after layout with the selected row.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        backend = AppHost.backend();
        AppHost.device();
        AppHost.firstLaunch();
        AppHost.verifiedUser(backend, "Asha Rao", MOBILE, "secret12");
        AppHost.login(MOBILE, "secret12", "42");
        // Takes the Home intent that the login started off the queue, so later nextStarted calls
        // return only what a test itself opens.
        AppHost.nextStarted();
    }

    @After
    public void tearDown() {
        // Clears the property, so real spinner selection does not carry over into test classes
        // that do not set it.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private MyProfileActivity openProfile() {
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // Runs queued main-thread work, such as the post-layout spinner listener, before the test
        // reads fields and selections.
        shadowOf(Looper.getMainLooper()).idle();
        return profile;
    }

    private Cursor userRow() {
        // No projection or selection, so every column of every user row comes back; the tests read
        // the first row as the logged-in user.
        Cursor row = app.getContentResolver().query(MyProvider.CONTENT_URI_USERTABLE, null, null, null, null);
        // Moves to the first row; with an empty table there is no row to read, which is why the
        // sign-out test counts rows instead.
        row.moveToFirst();
        return row;
    }

    private static String text(Cursor row, String column) {
        return row.getString(row.getColumnIndex(column));
    }

    private static int number(Cursor row, String column) {
        return row.getInt(row.getColumnIndex(column));
    }

    private static String field(MyProfileActivity profile, int id) {
        return ((EditText) profile.findViewById(id)).getText().toString();
    }

    /** Taps Update and answers the alert it shows, returning its message. */
    private static String update(MyProfileActivity profile) {
        // Unlike OtpTest.confirm, this helper never calls finishTasks, so the messages it returns
        // are the ones raised on the tap itself.
        profile.findViewById(R.id.txtUpdateProfile).performClick();
        String message = AppHost.alertMessage();
        // Closes the alert so the next update reads its own message; there must be an alert, or
        // getLatestAlertDialog has nothing new to close.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    private ChangePasswordActivity openChangePassword() {
        MyProfileActivity profile = openProfile();
        // The tap starts ChangePasswordActivity, and the screen is built from that intent so it
        // gets whatever extras the profile put in.
        profile.findViewById(R.id.txtChangePassword).performClick();
        return Robolectric.buildActivity(ChangePasswordActivity.class, AppHost.nextStarted()).setup().get();
    }

    private static void passwords(ChangePasswordActivity screen, String current, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.edttxt_changepwdinside_scr_currentpassword)).setText(current);
        ((EditText) screen.findViewById(R.id.edttxt_changepwdinside_scr_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edttxt_changepwdinside_scr_passwordconform)).setText(confirm);
        // One tap per call: callers either read the alert raised at once or call finishTasks to
        // wait for the server answer.
        screen.findViewById(R.id.txtChangePassword).performClick();
    }

    /** Waits for the image loader to show a picture other than the default avatar. */
    private static boolean showsLoadedPicture(ImageView view) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about 5 s in all. Each round idles the main
        // looper so a finished load can post its image, and the real sleep gives background
        // loading time to proceed.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Any drawable not created from R.drawable.profile counts as loaded, so a shown
            // default avatar keeps the loop waiting.
            if (view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.profile) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void homeOpensNewFormUploadedFormsAndProfile() {
        // Each tap starts one screen, and its intent is read before the next tap.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.txtFillNewForm).performClick();
        assertEquals(FillNewFormActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        home.findViewById(R.id.txtUploadedForms).performClick();
        assertEquals(UploadedFormHistoryLIstingActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        home.findViewById(R.id.txtMyProfile).performClick();
        assertEquals(MyProfileActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void profileShowsStoredUserAndUpdateSendsChanges() throws Exception {
        File face = new File(Environment.getExternalStorageDirectory(), "face.png");
        // A 5×5 PNG in external storage that the file picker can select by name; its bytes are
        // compared later with what the server stored.
        ImageIO.write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB), "png", face);
        MyProfileActivity profile = openProfile();
        assertEquals("Asha Rao", field(profile, R.id.edttxt_my_profile_scr_name));
        assertEquals("asha.rao@example.org", field(profile, R.id.edttxt_my_profile_scr_email));
        assertEquals(MOBILE, field(profile, R.id.edttxt_my_profile_scr_mobilenumber));
        assertEquals("Training Center Road 1", field(profile, R.id.edttxt_my_profile_scr_address));
        // spinnerSkill holds SkillObject entries (sectors) and spinnerSector holds SectorObject
        // entries (job roles), as the casts below show.
        Spinner sectors = (Spinner) profile.findViewById(R.id.spinnerSkill);
        Spinner roles = (Spinner) profile.findViewById(R.id.spinnerSector);
        // The stored row's skill 1 and job role 1 are preselected when the profile opens.
        assertEquals(1, ((SkillObject) sectors.getSelectedItem()).id);
        assertEquals(1, ((SectorObject) roles.getSelectedItem()).id);

        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_name)).setText("Asha R Rao");
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_email)).setText("asha@training.org");
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_mobilenumber)).setText("9876500000");
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_address)).setText("New Road 2");
        // Sector position 5 refills the job roles, so the role at position 3 belongs to skill 5;
        // its id is read rather than fixed.
        RegisterTest.select(sectors, 5);
        RegisterTest.select(roles, 3);
        int roleId = ((SectorObject) roles.getSelectedItem()).id;
        assertEquals(5, ((SectorObject) roles.getSelectedItem()).skill_id);
        // Item 1 opens "Choose from Gallery", and pickFile then chooses face.png in the picker.
        RegisterTest.pictureFrom(profile, R.id.txtChangeProfilePic, 1);
        AppHost.pickFile(profile, "face.png");
        profile.findViewById(R.id.txtUpdateProfile).performClick();
        // Lets the update request finish; no alert is expected, and the row is rewritten from the
        // answer.
        AppHost.finishTasks();

        Cursor row = userRow();
        assertEquals("Asha R Rao", text(row, "user_name"));
        assertEquals("asha@training.org", text(row, "email"));
        assertEquals("9876500000", text(row, "mobile_number"));
        assertEquals("New Road 2", text(row, "address"));
        assertEquals(5, number(row, "skill_id"));
        assertEquals(roleId, number(row, "sector_id"));
        // batch_id keeps 42, the third argument of the login in setUp; the profile update does not
        // touch it.
        assertEquals(42, number(row, "batch_id"));
        // The stored picture URL must serve exactly the bytes of face.png, so the upload reached
        // the backend unchanged.
        try (InputStream in = new URL(text(row, "profile_image_url")).openStream()) {
            assertArrayEquals(Files.readAllBytes(face.toPath()), in.readAllBytes());
        }

        // The stand-in holds the new values: the new number logs in and its answer fills the row.
        AppHost.login("9876500000", "secret12", "42");
        assertEquals(HomeActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        row = userRow();
        assertEquals("Asha R Rao", text(row, "user_name"));
        assertEquals("asha@training.org", text(row, "email"));
        assertEquals("New Road 2", text(row, "address"));
        assertEquals(5, number(row, "skill_id"));
        assertEquals(roleId, number(row, "sector_id"));
        // Reopening the profile preselects sector 5 and roleId from the refreshed row.
        profile = openProfile();
        assertEquals(5, ((SkillObject) ((Spinner) profile.findViewById(R.id.spinnerSkill)).getSelectedItem()).id);
        assertEquals(roleId, ((SectorObject) ((Spinner) profile.findViewById(R.id.spinnerSector)).getSelectedItem()).id);
    }

    @Test
    public void profileAlertsComeInOrder() {
        MyProfileActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_name)).setText("");
        // Each alert appears only when every earlier field is valid, so each field is fixed before
        // the next one is emptied.
        assertEquals("Please enter your name.", update(profile));
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_name)).setText("Asha Rao");
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_email)).setText("");
        assertEquals("Please enter your e-mail.", update(profile));
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_email)).setText("asha@training.org");
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_mobilenumber)).setText("");
        assertEquals("Please enter your mobile number.", update(profile));
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_mobilenumber)).setText("98765");
        // Five digits fail the 10-digit rule; the valid number is restored next.
        assertEquals("Mobile number must have 10 digits.", update(profile));
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_mobilenumber)).setText(MOBILE);
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_address)).setText("");
        assertEquals("Please enter your address.", update(profile));
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_address)).setText("New Road 2");
        // Position 0 is the "Select Sector" placeholder, so the sector check fails.
        RegisterTest.select((Spinner) profile.findViewById(R.id.spinnerSkill), 0);
        assertEquals("Please select a sector.", update(profile));
        RegisterTest.select((Spinner) profile.findViewById(R.id.spinnerSkill), 2);
        // Picking a sector refills the job roles with the placeholder selected, so the job-role
        // check is next to fail.
        assertEquals("Please select a job role.", update(profile));
        RegisterTest.select((Spinner) profile.findViewById(R.id.spinnerSector), 1);
        // the user has no picture yet and picked none
        assertEquals("Please add a profile picture.", update(profile));
        // No submission passed validation, so the stored address is unchanged.
        assertEquals("Training Center Road 1", text(userRow(), "address"));
    }

    @Test
    public void sectorWithoutJobRolesLeavesOnlyThePlaceholder() {
        ContentValues skill = new ContentValues();
        skill.put("id", 10);
        skill.put("skill", "TELECOM SECTOR SKILL COUNCIL (TSSC)");
        skill.put("status", "1");
        // A sector with id 10 and no job roles is inserted before the profile opens, so it is the
        // last entry in the sector spinner.
        app.getContentResolver().insert(MyProvider.CONTENT_URI_SKILL, skill);
        MyProfileActivity profile = openProfile();
        Spinner sectors = (Spinner) profile.findViewById(R.id.spinnerSkill);
        RegisterTest.select(sectors, sectors.getCount() - 1);
        assertEquals(10, ((SkillObject) sectors.getSelectedItem()).id);
        Spinner roles = (Spinner) profile.findViewById(R.id.spinnerSector);
        // With no roles for skill 10, the job-role spinner holds only its placeholder row.
        assertEquals(1, roles.getCount());
        assertEquals("Select Jobrole", ((SectorObject) roles.getSelectedItem()).jobrole);
    }

    @Test
    public void storedPictureIsShownAndRefusedUpdateShowsServerMessage() throws Exception {
        // A second user now owns 9123456780, which the refused update below tries to take.
        AppHost.verifiedUser(backend, "Ravi Kumar", "9123456780", "secret34");
        MyProfileActivity profile = openProfile();
        RegisterTest.pictureFrom(profile, R.id.txtChangeProfilePic, 0);
        AppHost.takePhoto(profile);
        // Item 0 takes a photo, and this first update stores its URL in the row.
        profile.findViewById(R.id.txtUpdateProfile).performClick();
        AppHost.finishTasks();
        String pictureUrl = text(userRow(), "profile_image_url");
        assertNotEquals("", pictureUrl);

        profile = openProfile();
        // The reopened profile loads the stored picture from its URL instead of showing the
        // default avatar.
        assertTrue(showsLoadedPicture((ImageView) profile.findViewById(R.id.imgProfilePic)));
        ((EditText) profile.findViewById(R.id.edttxt_my_profile_scr_mobilenumber)).setText("9123456780");
        profile.findViewById(R.id.txtUpdateProfile).performClick();
        AppHost.finishTasks();
        // The backend refuses the number, and its message is shown as is.
        assertEquals("This mobile number is already registered", AppHost.alertMessage());
        assertEquals(MOBILE, text(userRow(), "mobile_number"));
        // A refused update leaves both the number and the picture URL in the row as they were.
        assertEquals(pictureUrl, text(userRow(), "profile_image_url"));
    }

    @Test
    public void changePasswordFromProfileReplacesThePassword() throws Exception {
        ChangePasswordActivity screen = openChangePassword();
        passwords(screen, "secret12", "fresh456", "fresh456");
        // Lets the change request finish; the screen closes only after a successful answer.
        AppHost.finishTasks();
        assertTrue(screen.isFinishing());

        // Logging in again shows that the backend now rejects the old password and accepts the new
        // one.
        AppHost.login(MOBILE, "secret12", "42");
        assertEquals("Invalid mobile number or password", AppHost.alertMessage());
        assertNull(AppHost.nextStarted());
        AppHost.login(MOBILE, "fresh456", "42");
        assertEquals(HomeActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void changePasswordAlertsAndWrongCurrentPassword() throws Exception {
        ChangePasswordActivity screen = openChangePassword();
        passwords(screen, "", "", "");
        // These checks run on the tap before any request, so no finishTasks is needed;
        // alertMessage reads the newest alert, so earlier ones are left open.
        assertEquals("Please enter your current password.", AppHost.alertMessage());
        passwords(screen, "secr", "", "");
        assertEquals("Current password must have at least 6 characters.", AppHost.alertMessage());
        passwords(screen, "secret12", "", "");
        assertEquals("Please enter a new password.", AppHost.alertMessage());
        passwords(screen, "secret12", "fresh", "");
        assertEquals("New password must have at least 6 characters.", AppHost.alertMessage());
        passwords(screen, "secret12", "fresh456", "");
        assertEquals("Please confirm the new password.", AppHost.alertMessage());
        passwords(screen, "secret12", "fresh456", "fresh457");
        assertEquals("Passwords do not match.", AppHost.alertMessage());

        // Passes every local check, so the request is sent and the backend's refusal is what is
        // shown.
        passwords(screen, "wrong123", "fresh456", "fresh456");
        AppHost.finishTasks();
        assertEquals("Old password is incorrect", AppHost.alertMessage());
        // After a refusal the screen stays open for another try.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void signOutClearsTheUserAndLaterLaunchesGoToLogin() throws Exception {
        MyProfileActivity profile = openProfile();
        profile.findViewById(R.id.txtSignOut).performClick();
        // Lets sign-out finish before checking its toast, the Login intent and the cleared state.
        AppHost.finishTasks();
        assertEquals("Logged out successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        // The user table must be empty after sign-out.
        assertEquals(0, app.getContentResolver().query(MyProvider.CONTENT_URI_USERTABLE, null, null, null, null).getCount());
        // The default of true means a missing key would fail the check: the flag must be stored as
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(ConfigShared_Pref.STRING_IS_USER_LOGGED_IN, true));

        Robolectric.buildActivity(SplashActivity.class).setup();
        // Passes the splash delay; with the flag false, the splash routes to Login and not Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.INTEGER_FOR_SPLASH_TIMEOUT_COUNTER));
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
