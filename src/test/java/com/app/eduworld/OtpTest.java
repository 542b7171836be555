/*
 * Drives the two OTP screens with Robolectric against a BackendStub. The tests check that the
 * right code verifies, that empty, short and wrong codes raise alerts, and that resend waits for
 * its countdown before sending a new code. Each test registers a user through AppHost, then opens
 * a screen with signUpOtpScreen or loginOtpScreen, and reads the code the backend sent with
 * lastOtp. confirm types a code, taps Confirm and closes any alert. verifiesAndOpensLogin and
 * loginLandsHome finish the success path, and resendAfterCountdownReplacesOtp runs the same
 * countdown checks on either screen. setUp takes a fresh backend and device from AppHost before
 * each test.
 */
package com.app.eduworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.eduworld.model.AppConstants;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStub;

/**
 * The OTP jobs: OtpVerificationAtSignInActivity (after sign-up) and OtpVerificationAtLoginActivity
 * (after logging in unverified), against the backend stand-in, whose "SMS" is read with lastOtp.
 */
@RunWith(RobolectricTestRunner.class)
public class OtpTest {

    /**
     * Every test uses this number and password: lastOtp is keyed on the number, and both screens
     * echo it in txtPhoneNumber.
     */
    static final String MOBILE = "9123456780";
    static final String PASSWORD = "secret34";

    /**
     * Set in setUp and read only to learn which code the backend last sent.
     */
    BackendStub backend;

    @Before
    public void setUp() {
        backend = AppHost.backend();
        AppHost.device();
    }

    @Test
    public void signUpOtpVerifiesThenUserLogsIn() throws Exception {
        // The returned id is the value signUpOtpScreen passes as the user_id extra.
        int userId = AppHost.registeredUser("Ravi Kumar", MOBILE, PASSWORD);
        Activity otp = signUpOtpScreen(userId);
        assertEquals("A verification code has been sent to " + MOBILE,
                ((TextView) otp.findViewById(R.id.txtPhoneNumber)).getText().toString());

        // lastOtp returns the latest code sent to MOBILE, so this is the right code.
        verifiesAndOpensLogin(otp, backend.lastOtp(MOBILE));
        loginLandsHome();
    }

    @Test
    public void loginOtpVerifiesThenUserLogsIn() throws Exception {
        AppHost.registeredUser("Ravi Kumar", MOBILE, PASSWORD);
        Activity otp = loginOtpScreen();
        assertEquals("A verification code has been sent to " + MOBILE,
                ((TextView) otp.findViewById(R.id.txtPhoneNumber)).getText().toString());

        // the OTP sent when logging in, not the one sent at sign-up
        verifiesAndOpensLogin(otp, backend.lastOtp(MOBILE));
        loginLandsHome();
    }

    @Test
    public void confirmAlertsAndWrongOtpOnBothScreens() throws Exception {
        int userId = AppHost.registeredUser("Ravi Kumar", MOBILE, PASSWORD);
        Activity signUp = signUpOtpScreen(userId);
        Activity login = loginOtpScreen();
        // Both screens get the same checks, and the class's simple name labels any failing
        // assertion.
        for (Activity otp : new Activity[]{signUp, login}) {
            String name = otp.getClass().getSimpleName();
            assertEquals(name, "Please enter the OTP.", confirm(otp, ""));
            assertEquals(name, "OTP must have 4 digits.", confirm(otp, "123"));
            String right = backend.lastOtp(MOBILE);
            // Picks a 4-digit code that passes the length check but differs from the right one: if
            // right is "4821", wrong is "0000"; if right is "0000", wrong is "1111".
            String wrong = right.equals("0000") ? "1111" : "0000";
            assertEquals(name, "Invalid or expired OTP", confirm(otp, wrong));
            // A refused code must leave the verified panel hidden and the screen open.
            assertEquals(name, View.GONE, otp.findViewById(R.id.relPhoneVerified).getVisibility());
            assertFalse(name, otp.isFinishing());
        }
        // None of the refused confirmations may have started another screen.
        assertNull(AppHost.nextStarted());
        // still unverified: logging in leads to the OTP screen again, not Home
        AppHost.login(MOBILE, PASSWORD, "7");
        // The user was never verified, so the login routes to the login OTP screen again.
        assertEquals(OtpVerificationAtLoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void signUpResendAfterCountdownReplacesOtp() throws Exception {
        int userId = AppHost.registeredUser("Ravi Kumar", MOBILE, PASSWORD);
        resendAfterCountdownReplacesOtp(signUpOtpScreen(userId));
    }

    @Test
    public void loginResendAfterCountdownReplacesOtp() throws Exception {
        AppHost.registeredUser("Ravi Kumar", MOBILE, PASSWORD);
        resendAfterCountdownReplacesOtp(loginOtpScreen());
    }

    // ---------------------------------------------------------------- helpers

    /** The sign-up OTP screen, started with the extras RegisterActivity sends. */
    private static Activity signUpOtpScreen(int userId) {
        // The user id travels as a string, so "" + userId turns 1 into "1".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtpVerificationAtSignInActivity.class);
        Bundle b = new Bundle();
        b.putString("phone_number", MOBILE);
        b.putString("user_id", "" + userId);
        intent.putExtras(b);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out before the test touches them.
        return Robolectric.buildActivity(OtpVerificationAtSignInActivity.class, intent).setup().get();
    }

    /** The login OTP screen, started with the intent LoginActivity sends for the unverified user. */
    private static Activity loginOtpScreen() throws Exception {
        // This login must route the unverified user to the OTP screen; the assertion stops the
        // test early if it opened something else.
        AppHost.login(MOBILE, PASSWORD, "7");
        Intent intent = AppHost.nextStarted();
        assertEquals(OtpVerificationAtLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The screen is built from the captured intent, so it gets exactly the extras
        // LoginActivity put in it.
        return Robolectric.buildActivity(OtpVerificationAtLoginActivity.class, intent).setup().get();
    }

    /** Types the code, taps Confirm, waits for the answer; the alert's message (closed), or null. */
    private static String confirm(Activity otp, String code) throws Exception {
        ((EditText) otp.findViewById(R.id.editOtp)).setText(code);
        otp.findViewById(R.id.txtConfirmNumber).performClick();
        // Lets the verification request finish before the alert is read; without this, a server
        // answer would not be on screen yet.
        AppHost.finishTasks();
        String message = AppHost.alertMessage();
        if (message != null) {
            // The alert is closed so that the next confirm reads its own alert, not this one; when
            // no alert was shown, nothing is clicked.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return message;
    }

    /** The right code: the verified panel shows, and once it has faded in, LoginActivity opens. */
    private static void verifiesAndOpensLogin(Activity otp, String code) throws Exception {
        // A null message means the right code raised no alert.
        assertNull(confirm(otp, code));
        assertEquals(View.VISIBLE, otp.findViewById(R.id.relPhoneVerified).getVisibility());
        // Moves the main looper's clock 2 s ahead, so the delayed step that starts LoginActivity
        // runs; without it, nextStarted would find nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = AppHost.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(otp.isFinishing());
    }

    /**
     * After verification, logging in must raise no alert, open Home and finish LoginActivity.
     */
    private static void loginLandsHome() throws Exception {
        LoginActivity login = AppHost.login(MOBILE, PASSWORD, "7");
        assertNull(AppHost.alertMessage());
        assertEquals(HomeActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * Walks the resend countdown on a freshly opened screen. It checks that resend is locked
     * during the countdown and freed after it, and that tapping it sends a new code and locks it
     * again. The old code is then refused and the new one verifies.
     */
    private void resendAfterCountdownReplacesOtp(Activity otp) throws Exception {
        TextView resend = otp.findViewById(R.id.txtResendOTP);
        TextView timer = otp.findViewById(R.id.txtTimer);
        String old = backend.lastOtp(MOBILE);

        assertFalse(resend.isEnabled());
        // Stops 1.5 s before the counter ends, so the timer shows a seconds value under ten and
        // resend is still locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.INTEGER_FOR_RESEND_OTP_TIME_COUNTER - 1500));
        assertFalse(resend.isEnabled());
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertTrue(timer.getText().toString().matches("00:0[0-9]"));
        // Another 2 s goes 0.5 s past the end: resend unlocks and the timer hides, but no new code
        // is sent until the tap (checked below).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(resend.isEnabled());
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(old, backend.lastOtp(MOBILE));

        ((EditText) otp.findViewById(R.id.editOtp)).setText("12");
        resend.performClick();
        AppHost.finishTasks();
        assertNull(AppHost.alertMessage());
        String fresh = backend.lastOtp(MOBILE);
        assertNotEquals(old, fresh);
        assertEquals("", ((EditText) otp.findViewById(R.id.editOtp)).getText().toString());
        // locked again for a new countdown
        assertFalse(resend.isEnabled());
        assertEquals(View.VISIBLE, timer.getVisibility());

        // The code sent before the resend no longer verifies; only the fresh one does.
        assertEquals("Invalid or expired OTP", confirm(otp, old));
        verifiesAndOpensLogin(otp, fresh);
    }
}
