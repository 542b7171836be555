/*
 * Tests LoginActivity against the BackendStub under Robolectric. Each test first seeds a verified
 * or unverified user, then logs in through AppHost or types into the fields directly. Results are
 * checked in four places: the next started Intent, whether the login screen is finishing, the
 * logged-in flag in the default shared preferences, and the rows in MyProvider's user table. On
 * success exactly one user row is stored and the flag is set. On every failure no row is stored
 * and no screen is started.
 */
package com.app.eduworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.app.eduworld.utilities.ConfigShared_Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStub;

/**
 * The login job through LoginActivity against the backend stand-in: a verified user lands on Home,
 * and the error paths (field checks, unverified user, wrong password, no GPS fix).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    BackendStub backend;

    @Before
    public void setUp() {
        backend = AppHost.backend();
        // Every test starts from a fresh backend and device through AppHost.
        AppHost.device();
    }

    @Test
    public void verifiedUserLandsHomeWithStoredRow() throws Exception {
        int userId = AppHost.verifiedUser(backend, "Asha Rao", "9876543210", "secret12");
        // Batch id "42" is typed as text and must come back as the integer 42 in the stored row.
        LoginActivity login = AppHost.login("9876543210", "secret12", "42");

        Intent next = AppHost.nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The login screen closes itself once Home is started.
        assertTrue(login.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(ConfigShared_Pref.STRING_IS_USER_LOGGED_IN, false));
        // The row is read back through the content resolver, so the check covers the provider as
        // well as the database.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MyProvider.CONTENT_URI_USERTABLE, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(userId, row.getInt(row.getColumnIndex("user_id")));
        assertEquals(42, row.getInt(row.getColumnIndex("batch_id")));
        assertEquals("Asha Rao", row.getString(row.getColumnIndex("user_name")));
    }

    @Test
    public void validationAlertsForMissingOrShortFields() throws Exception {
        AppHost.verifiedUser(backend, "Asha Rao", "9876543210", "secret12");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // Each case breaks one field only; all are rejected locally, before any request.
        assertEquals("Please enter your mobile number.", tapLogin(login, "", "secret12", "42"));
        assertEquals("Mobile number must have 10 digits.", tapLogin(login, "987654321", "secret12", "42"));
        assertEquals("Please enter the batch id.", tapLogin(login, "9876543210", "secret12", ""));
        assertEquals("Please enter your password.", tapLogin(login, "9876543210", "", "42"));
        assertEquals("Password must have at least 6 characters.", tapLogin(login, "9876543210", "secre", "42"));

        // none of these asked for the training center or reached the stand-in
        assertNull(AppHost.nextStarted());
        assertFalse(login.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(ConfigShared_Pref.STRING_IS_USER_LOGGED_IN, false));
    }

    @Test
    public void unverifiedUserGoesToOtpAtLogin() throws Exception {
        // This user is registered but not verified, which sends the login down the OTP path.
        int userId = AppHost.registeredUser("Ravi Kumar", "9123456780", "secret34");
        // The sign-up OTP is kept so the last check can show that the login issued a new one.
        String signUpOtp = backend.lastOtp("9123456780");
        LoginActivity login = AppHost.login("9123456780", "secret34", "7");

        Intent next = AppHost.nextStarted();
        assertEquals(OtpVerificationAtLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9123456780", next.getStringExtra("phone_number"));
        // The user id is passed as a String extra, so the int is converted for the comparison.
        assertEquals("" + userId, next.getStringExtra("user_id"));
        // the login screen stays under the OTP screen; nothing is stored and nobody is logged in
        assertFalse(login.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(ConfigShared_Pref.STRING_IS_USER_LOGGED_IN, false));
        assertEquals(0, userRows());
        // the stand-in sent a fresh OTP for the login
        assertFalse(signUpOtp.equals(backend.lastOtp("9123456780")));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        AppHost.verifiedUser(backend, "Asha Rao", "9876543210", "secret12");
        LoginActivity login = AppHost.login("9876543210", "secret99", "42");

        // The credentials pass the local checks, so this message comes back from the server.
        assertEquals("Invalid mobile number or password", AppHost.alertMessage());
        assertNull(AppHost.nextStarted());
        assertFalse(login.isFinishing());
        // A failed login leaves the user table empty.
        assertEquals(0, userRows());
    }

    @Test
    public void noGpsFixShowsUnableToGetLocation() throws Exception {
        AppHost.verifiedUser(backend, "Asha Rao", "9876543210", "secret12");
        // Sets a fix whose first coordinate is 0, which this test uses as the case where no
        // location is available.
        AppHost.fix(0, 77.59);
        LoginActivity login = AppHost.login("9876543210", "secret12", "42");

        // The location alert stops the login before anything is stored or started.
        assertEquals("Unable To Get Your Location.", AppHost.alertMessage());
        assertNull(AppHost.nextStarted());
        assertFalse(login.isFinishing());
        assertEquals(0, userRows());
    }

    /** Types the fields, taps Login and answers the alert shown; its message, or null when none. */
    private static String tapLogin(LoginActivity login, String mobile, String password, String batchId) {
        ((EditText) login.findViewById(R.id.edttxt_login_scr_mobilenumber)).setText(mobile);
        ((EditText) login.findViewById(R.id.edttxt_login_scr_password)).setText(password);
        ((EditText) login.findViewById(R.id.edttxt_login_scr_batchid)).setText(batchId);
        // No finishTasks here: validation alerts appear straight from the click, so the message
        // can be read at once.
        login.findViewById(R.id.txtLogin).performClick();
        String message = AppHost.alertMessage();
        if (message != null) {
            // The alert is dismissed so the next call starts with no dialog open.
            ShadowAlertDialog.getLatestAlertDialog()
                    .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return message;
    }

    private static int userRows() {
        // The query has no filter, so the count covers every row in the user table.
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(MyProvider.CONTENT_URI_USERTABLE, null, null, null, null);
        return rows.getCount();
    }
}
