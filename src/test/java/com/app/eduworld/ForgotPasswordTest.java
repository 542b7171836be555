/*
 * Drives the forgot-password flow end to end against the BackendStub under Robolectric. Each test
 * builds a fresh ResetPasswordOneActivity, requests an OTP for the seeded user's number, and
 * rebuilds ResetPasswordTwoActivity from the Intent that screen starts, so the phone number and
 * user id always come from the first screen. The helpers type into fields, tap a button, let
 * pending work finish, then read and dismiss any alert. That returns the alert text, or null on
 * success. The tests then check the outcome through the next started Intent, the backend's last
 * OTP, or a later login.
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;

/**
 * The forgot-password job: ResetPasswordOneActivity asks the stand-in for an OTP for the mobile
 * number, ResetPasswordTwoActivity sets the new password with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * Seeded number for the user created in setUp; every OTP lookup on the BackendStub is keyed by
     * it.
     */
    static final String MOBILE = "9876543210";
    /**
     * Password the user starts with; later logins with it show whether a reset took effect.
     */
    static final String OLD_PASSWORD = "secret12";
    static final String NEW_PASSWORD = "fresh789";

    BackendStub backend;
    int userId;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.backend();
        AppHost.device();
        // Each test starts from one verified user, so login and reset reach the server path rather
        // than the OTP-at-login path.
        userId = AppHost.verifiedUser(backend, "Asha Rao", MOBILE, OLD_PASSWORD);
    }

    @Test
    public void resetWithOtpSetsNewPassword() throws Exception {
        // resetTwoScreen has already asserted that the first screen issued a new OTP and passed
        // the number and id along.
        ResetPasswordTwoActivity two = resetTwoScreen();
        assertEquals("A verification code has been sent to " + MOBILE,
                ((TextView) two.findViewById(R.id.txtPhoneNumber)).getText().toString());

        // A null result means no alert appeared, which this flow treats as success.
        assertNull(reset(two, backend.lastOtp(MOBILE), NEW_PASSWORD, NEW_PASSWORD));
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

        // Batch id "42" is arbitrary here; the old password must now be rejected with the server's
        // message and no screen started.
        AppHost.login(MOBILE, OLD_PASSWORD, "42");
        assertEquals("Invalid mobile number or password", AppHost.alertMessage());
        assertNull(AppHost.nextStarted());
        AppHost.login(MOBILE, NEW_PASSWORD, "42");
        assertEquals(HomeActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void resetOneChecksMobileAndUnknownMobileShowsServerMessage() throws Exception {
        ResetPasswordOneActivity one = Robolectric.buildActivity(ResetPasswordOneActivity.class).setup().get();
        assertEquals("Please enter your mobile number.", requestOtp(one, ""));
        assertEquals("Mobile number must have 10 digits.", requestOtp(one, "987654321"));
        // Captured before the unregistered-number request, so the final comparison shows that
        // request left this number's last OTP unchanged.
        String otp = backend.lastOtp(MOBILE);
        assertEquals("This mobile number is not registered", requestOtp(one, "9000000001"));
        assertNull(AppHost.nextStarted());
        // no OTP was sent for these
        assertEquals(otp, backend.lastOtp(MOBILE));
    }

    @Test
    public void resetTwoChecksFieldsAndWrongOtpShowsServerMessage() throws Exception {
        ResetPasswordTwoActivity two = resetTwoScreen();
        String otp = backend.lastOtp(MOBILE);
        // Picks a code guaranteed to differ from the real one: if the OTP is "0000" use "1111",
        // otherwise "0000".
        String wrong = otp.equals("0000") ? "1111" : "0000";

        // Each case breaks one field only, so each alert shows that field's own check.
        assertEquals("Please enter the OTP.", reset(two, "", NEW_PASSWORD, NEW_PASSWORD));
        assertEquals("OTP must have 4 digits.", reset(two, "123", NEW_PASSWORD, NEW_PASSWORD));
        assertEquals("Please enter a new password.", reset(two, otp, "", NEW_PASSWORD));
        assertEquals("Password must have at least 6 characters.", reset(two, otp, "fresh", "fresh"));
        assertEquals("Please confirm the new password.", reset(two, otp, NEW_PASSWORD, ""));
        assertEquals("Passwords do not match.", reset(two, otp, NEW_PASSWORD, "fresh788"));
        // Only this case passes the local checks, so its message comes back from the server.
        assertEquals("Invalid or expired OTP", reset(two, wrong, NEW_PASSWORD, NEW_PASSWORD));
        assertNull(AppHost.nextStarted());

        // the password is unchanged
        AppHost.login(MOBILE, OLD_PASSWORD, "42");
        assertEquals(HomeActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void resendAfterCountdownReplacesOtp() throws Exception {
        ResetPasswordTwoActivity two = resetTwoScreen();
        TextView resend = (TextView) two.findViewById(R.id.txtResendOTP);
        TextView timer = (TextView) two.findViewById(R.id.txtTimer);
        String old = backend.lastOtp(MOBILE);

        assertFalse(resend.isEnabled());
        // Advances the clock to 1.5 s before the countdown ends; resend must still be disabled and
        // the timer must show a single-digit seconds value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.INTEGER_FOR_RESEND_OTP_TIME_COUNTER - 1500));
        assertFalse(resend.isEnabled());
        assertTrue(timer.getText().toString().matches("00:0[0-9]"));
        // Two more seconds carry the clock 0.5 s past the end, so the countdown must have
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(resend.isEnabled());
        assertEquals(View.GONE, timer.getVisibility());
        // Letting the countdown run out must not issue a new OTP on its own.
        assertEquals(old, backend.lastOtp(MOBILE));

        ((EditText) two.findViewById(R.id.editOtp)).setText(old);
        ((EditText) two.findViewById(R.id.editNewPassword)).setText(NEW_PASSWORD);
        // Both fields were filled just before this so the checks below can show that a resend
        // clears them.
        resend.performClick();
        AppHost.finishTasks();
        assertNull(AppHost.alertMessage());
        String fresh = backend.lastOtp(MOBILE);
        assertNotEquals(old, fresh);
        assertEquals("", ((EditText) two.findViewById(R.id.editOtp)).getText().toString());
        assertEquals("", ((EditText) two.findViewById(R.id.editNewPassword)).getText().toString());
        // A fresh countdown starts, so resend is locked again and the timer is shown.
        assertFalse(resend.isEnabled());
        assertEquals(View.VISIBLE, timer.getVisibility());

        // The replaced code must now be refused, and only the new one resets the password.
        assertEquals("Invalid or expired OTP", reset(two, old, NEW_PASSWORD, NEW_PASSWORD));
        assertNull(reset(two, fresh, NEW_PASSWORD, NEW_PASSWORD));
        assertEquals(LoginActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }

    @Test
    public void answerAfterTheScreenIsGoneShowsNoAlert() throws Exception {
        // The controller is kept, unlike in resetTwoScreen, so the test can drive the screen
        // through its lifecycle.
        ActivityController<ResetPasswordTwoActivity> screen = Robolectric.buildActivity(ResetPasswordTwoActivity.class, resetTwoIntent()).setup();
        String otp = backend.lastOtp(MOBILE);
        ResetPasswordTwoActivity two = screen.get();
        ((EditText) two.findViewById(R.id.editOtp)).setText(otp.equals("0000") ? "1111" : "0000");
        ((EditText) two.findViewById(R.id.editNewPassword)).setText(NEW_PASSWORD);
        ((EditText) two.findViewById(R.id.editConfirmNewPassword)).setText(NEW_PASSWORD);
        // The wrong code would normally come back as an "Invalid or expired OTP" alert.
        two.findViewById(R.id.txtReset).performClick();
        // Dialog count taken before teardown; an alert from the late answer would raise it.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // rotated or left while the request runs: the answer comes to a destroyed screen
        screen.pause().stop().destroy();
        // The answer arrives only after destroy, so the equal count shows no dialog was shown on
        // the dead screen.
        AppHost.finishTasks();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    // ---------------------------------------------------------------- helpers

    private ResetPasswordTwoActivity resetTwoScreen() throws Exception {
        return Robolectric.buildActivity(ResetPasswordTwoActivity.class, resetTwoIntent()).setup().get();
    }

    /** Through ResetPasswordOneActivity: the intent it starts must carry the number and the user id. */
    private Intent resetTwoIntent() throws Exception {
        // Compared after the request to prove this visit produced a new OTP.
        String before = backend.lastOtp(MOBILE);
        ResetPasswordOneActivity one = Robolectric.buildActivity(ResetPasswordOneActivity.class).setup().get();
        assertNull(requestOtp(one, MOBILE));
        assertNotEquals(before, backend.lastOtp(MOBILE));
        Intent next = AppHost.nextStarted();
        assertEquals(ResetPasswordTwoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MOBILE, next.getStringExtra("phone_number"));
        // The user id travels as a String extra, so the int is converted for the comparison.
        assertEquals("" + userId, next.getStringExtra("user_id"));
        return next;
    }

    private static String requestOtp(ResetPasswordOneActivity one, String mobile) throws Exception {
        ((EditText) one.findViewById(R.id.editMobileNumber)).setText(mobile);
        // Tapping with an empty or nine-digit number returns the local check's message.
        return tap(one, R.id.txtReset);
    }

    private static String reset(ResetPasswordTwoActivity two, String otp, String password, String confirmation) throws Exception {
        ((EditText) two.findViewById(R.id.editOtp)).setText(otp);
        ((EditText) two.findViewById(R.id.editNewPassword)).setText(password);
        ((EditText) two.findViewById(R.id.editConfirmNewPassword)).setText(confirmation);
        // All three fields are written every time, so nothing left over from the previous call
        // affects the next check.
        return tap(two, R.id.txtReset);
    }

    /** Taps the button, waits for the answer; the alert's message (closed), or null. */
    private static String tap(Activity activity, int button) throws Exception {
        // The click may start a background request; finishTasks lets it complete so the alert, if
        // any, is already showing.
        activity.findViewById(button).performClick();
        AppHost.finishTasks();
        String message = AppHost.alertMessage();
        if (message != null) {
            // The alert is dismissed with its positive button so the next call starts with no
            // dialog open.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return message;
    }
}
