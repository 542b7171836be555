/*
 * Drives RegisterActivity against a BackendStub after firstLaunch has seeded the sector and
 * job-role tables. The tests check spinner contents, picture picking and removal, the order of
 * validation alerts and the backend's refusal of a registered number. The success path goes on
 * through the sign-up OTP screen and a login, then reads the stored row to prove that the form and
 * picture reached the backend. The static helpers select, shown, type, pictureFrom and submit are
 * also called from ProfileTest.
 */
package com.app.eduworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.eduworld.filechooser.FilechooserActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStub;

/**
 * The register job through RegisterActivity against the backend stand-in, after a first launch
 * has seeded the skill and job-role tables.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    BackendStub backend;

    @Before
    public void setUp() {
        // Spinners select as on a device: the listener runs after layout with the selected row.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        backend = AppHost.backend();
        AppHost.device();
        AppHost.firstLaunch();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * Builds the row view with a null convertView and reads its text, so the test checks what the
     * spinner actually displays.
     */
    static String shown(Spinner spinner, int position) {
        return ((TextView) spinner.getAdapter().getView(position, null, spinner)).getText().toString();
    }

    static void select(Spinner spinner, int position) {
        // setSelection alone does not run the listener: idling the looper lets it run, which
        // refills the job roles before the test reads them.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Opens the picture dialog and taps "Take Photo" (0) or "Choose from Gallery" (1). */
    static void pictureFrom(Activity activity, int viewId, int item) {
        activity.findViewById(viewId).performClick();
        // Taps the list entry at that index in the newest dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Taps Register and answers the alert it shows, returning its message. */
    static String submit(RegisterActivity register) {
        register.findViewById(R.id.txtRegister).performClick();
        String message = AppHost.alertMessage();
        // Always clicks the positive button, so submit is used only where a validation alert is
        // expected.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return message;
    }

    /**
     * Fills every text field with valid values; the spinners and the picture are left to each
     * test.
     */
    private void fill(RegisterActivity register, String mobile) {
        type(register, R.id.edttxt_login_scr_name, "Asha Rao");
        type(register, R.id.edttxt_login_scr_email, "asha@example.org");
        type(register, R.id.edttxt_login_scr_password, "secret12");
        type(register, R.id.edttxt_login_scr_mobilenumber, mobile);
        type(register, R.id.edttxt_login_scr_address, "Training Center Road 1");
    }

    @Test
    public void validFormWithPickedPictureRegistersAndOpensOtpScreen() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
        // A non-image file is placed beside the photo so the test can check the picker leaves it
        // out.
        Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), "notes".getBytes());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        Spinner sectors = (Spinner) register.findViewById(R.id.spinnerSkill);
        Spinner roles = (Spinner) register.findViewById(R.id.spinnerSector);
        // Eight entries: the "Select Sector" placeholder plus the seven seeded sectors at
        // positions 1 to 7.
        assertEquals(8, sectors.getCount());
        assertEquals("Select Sector", shown(sectors, 0));
        assertEquals("LOGISTICS SKILLS COUNCIL OF INDIA (LSC)", shown(sectors, 1));
        assertEquals("BEAUTY & WELLNESS SECTOR SKILL COUNCIL (BWSSC)", shown(sectors, 7));
        select(sectors, 3);
        // Seventeen entries: the placeholder plus sixteen job roles, and the loop checks that
        // every role belongs to skill 3.
        assertEquals(17, roles.getCount());
        assertEquals("Select Jobrole", shown(roles, 0));
        for (int i = 1; i < roles.getCount(); i++) {
            assertEquals(3, ((SectorObject) roles.getItemAtPosition(i)).skill_id);
        }
        select(roles, 2);
        // The role id is read from position 2 and later matched against the stored sector_id.
        int roleId = ((SectorObject) roles.getItemAtPosition(2)).id;
        fill(register, "9876543210");

        pictureFrom(register, R.id.txtSelectProfilePic, 1);
        // pickFile returns the picker it used, so its class and file list can be checked.
        Activity picker = AppHost.pickFile(register, "photo.png");
        assertEquals(FilechooserActivity.class, picker.getClass());
        Adapter listed = ((ListView) picker.findViewById(R.id.listFiles)).getAdapter();
        for (int i = 0; i < listed.getCount(); i++) {
            assertNotEquals("notes.txt", listed.getItem(i));
        }
        // Once a picture is picked, Remove shows and Select hides.
        assertEquals(View.VISIBLE, register.findViewById(R.id.txtRemoveProfilePic).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.txtSelectProfilePic).getVisibility());

        register.findViewById(R.id.txtRegister).performClick();
        AppHost.finishTasks();
        Intent otpScreen = AppHost.nextStarted();
        assertEquals(OtpVerificationAtSignInActivity.class.getName(), otpScreen.getComponent().getClassName());
        assertEquals("9876543210", otpScreen.getStringExtra("phone_number"));
        // The first registration on a fresh backend gets user id "1".
        assertEquals("1", otpScreen.getStringExtra("user_id"));

        // The stand-in got the form and the picture: verify the number, log in, read the stored row.
        OtpVerificationAtSignInActivity otp = Robolectric.buildActivity(OtpVerificationAtSignInActivity.class, otpScreen).setup().get();
        // Enters the code the backend sent, confirms it, then takes the LoginActivity intent off
        // the queue before logging in.
        type(otp, R.id.editOtp, backend.lastOtp("9876543210"));
        otp.findViewById(R.id.txtConfirmNumber).performClick();
        AppHost.finishTasks();
        AppHost.nextStarted();
        // This login fills the local user row with what the backend stored.
        AppHost.login("9876543210", "secret12", "5");
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MyProvider.CONTENT_URI_USERTABLE, null, null, null, null);
        row.moveToFirst();
        assertEquals("Asha Rao", row.getString(row.getColumnIndex("user_name")));
        assertEquals("asha@example.org", row.getString(row.getColumnIndex("email")));
        assertEquals("Training Center Road 1", row.getString(row.getColumnIndex("address")));
        assertEquals(3, row.getInt(row.getColumnIndex("skill_id")));
        assertEquals(roleId, row.getInt(row.getColumnIndex("sector_id")));
        // The stored picture URL must serve the same bytes as photo.png.
        try (InputStream in = new URL(row.getString(row.getColumnIndex("profile_image_url"))).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void alertsComeInOrderAndRemovedPictureIsMissing() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Submitting an empty form raises the name alert first; each later line fixes one field
        // and expects the next alert in order.
        assertEquals("Please enter your name.", submit(register));
        type(register, R.id.edttxt_login_scr_name, "Asha Rao");
        assertEquals("Please enter your e-mail.", submit(register));
        type(register, R.id.edttxt_login_scr_email, "asha@example.org");
        assertEquals("Please enter a password.", submit(register));
        // Five characters fail the 6-character minimum.
        type(register, R.id.edttxt_login_scr_password, "abc12");
        assertEquals("Password must have at least 6 characters.", submit(register));
        type(register, R.id.edttxt_login_scr_password, "secret12");
        assertEquals("Please enter your mobile number.", submit(register));
        // Nine digits fail the 10-digit rule.
        type(register, R.id.edttxt_login_scr_mobilenumber, "987654321");
        assertEquals("Mobile number must have 10 digits.", submit(register));
        type(register, R.id.edttxt_login_scr_mobilenumber, "9876543210");
        assertEquals("Please enter your address.", submit(register));
        type(register, R.id.edttxt_login_scr_address, "Training Center Road 1");
        assertEquals("Please select a sector.", submit(register));
        select((Spinner) register.findViewById(R.id.spinnerSkill), 1);
        assertEquals("Please select a job role.", submit(register));
        select((Spinner) register.findViewById(R.id.spinnerSector), 1);
        assertEquals("Please add a profile picture.", submit(register));

        pictureFrom(register, R.id.txtSelectProfilePic, 0);
        // A photo is taken, so Remove appears.
        AppHost.takePhoto(register);
        assertEquals(View.VISIBLE, register.findViewById(R.id.txtRemoveProfilePic).getVisibility());
        // Removing the photo swaps the buttons back and leaves the form without a picture, so the
        // picture alert returns.
        register.findViewById(R.id.txtRemoveProfilePic).performClick();
        assertEquals(View.VISIBLE, register.findViewById(R.id.txtSelectProfilePic).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.txtRemoveProfilePic).getVisibility());
        assertEquals("Please add a profile picture.", submit(register));
        assertNull(AppHost.nextStarted());
        // Nothing was submitted, so no screen started and no code was sent to the number.
        assertNull(backend.lastOtp("9876543210"));
    }

    @Test
    public void registeredMobileGetsTheServerMessage() throws Exception {
        // Registers 9123456780 in the backend first, so the form below uses a taken number.
        AppHost.verifiedUser(backend, "Ravi Kumar", "9123456780", "secret34");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, "9123456780");
        select((Spinner) register.findViewById(R.id.spinnerSkill), 1);
        select((Spinner) register.findViewById(R.id.spinnerSector), 1);
        pictureFrom(register, R.id.txtSelectProfilePic, 0);
        AppHost.takePhoto(register);

        register.findViewById(R.id.txtRegister).performClick();
        AppHost.finishTasks();
        // Only the server answer rejects the number, which is why finishTasks runs before the
        // alert is read; no OTP screen opens.
        assertEquals("This mobile number is already registered", AppHost.alertMessage());
        assertNull(AppHost.nextStarted());
    }
}
