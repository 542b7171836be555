/*
 * Robolectric tests of the app's start. Each one builds SplashActivity, moves the main looper's
 * clock past the splash timeout, and checks which activity was started next and which rows
 * MyProvider then holds. Routing follows the default shared preferences: with none set the guide
 * opens, after the guide's get-started click login opens, and with the came-second-time and
 * logged-in flags both true home opens. The runner gives each test a fresh application, so the
 * database and preferences do not carry over between tests.
 */
package com.app.eduworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.app.eduworld.model.AppConstants;
import com.app.eduworld.utilities.ConfigShared_Pref;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start job: SplashActivity seeds the tables and routes to guide, login or home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    Application app = RuntimeEnvironment.getApplication();

    private Intent launch() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // idleFor runs the main-looper tasks due within the splash timeout, so an activity that
        // the splash starts after that delay is already queued when it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppConstants.INTEGER_FOR_SPLASH_TIMEOUT_COUNTER));
        // getNextStartedActivity removes the intent it returns, so each call sees only starts that
        // were not read before.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs a count query through the provider. The SQL goes as the only selection argument, with
     * no projection or selection, and the answer is column 0 of the first row.
     */
    private int count(android.net.Uri uri, String sql) {
        Cursor c = app.getContentResolver().query(uri, null, null, new String[]{sql}, null);
        c.moveToFirst();
        return c.getInt(0);
    }

    @Test
    public void firstLaunchSeedsTablesAndOpensGuide() {
        Intent next = launch();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The first launch is expected to seed 9 skills, 7 of them with status '1', and 83 job
        // roles.
        assertEquals(9, count(MyProvider.CONTENT_URI_SKILL, "SELECT count(*) FROM skill"));
        assertEquals(7, count(MyProvider.CONTENT_URI_SKILL, "SELECT count(*) FROM skill WHERE status = '1'"));
        assertEquals(83, count(MyProvider.CONTENT_URI_JOB_ROLE, "SELECT count(*) FROM jobrole"));
    }

    @Test
    public void leavingGuideOpensLoginAndLaterLaunchesGoToLogin() {
        launch();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.txtGetStarted).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // This is the same application, so the preferences written by the guide's click now route
        // the splash to login.
        Intent next = launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // seeding ran once: a second launch adds no rows
        assertEquals(9, count(MyProvider.CONTENT_URI_SKILL, "SELECT count(*) FROM skill"));
    }

    @Test
    public void loggedInUserGoesHome() {
        // commit writes synchronously, so both flags are stored before the splash reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(ConfigShared_Pref.STRING_USER_CAME_SECOND_TIME, true)
                .putBoolean(ConfigShared_Pref.STRING_IS_USER_LOGGED_IN, true).commit();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void singleRowUriDeletesAndUpdatesOnlyThatRow() {
        launch();
        ContentValues job = new ContentValues();
        job.put("id", 1);
        job.put("skill_id", 1);
        job.put("jobrole", "Loader");
        job.put("status", "1");
        // insert returns the new row's Uri. Update and delete through that Uri each report 1 row,
        // and the total then falls back to the seeded 83.
        Uri row = app.getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, job);
        job.put("jobrole", "Porter");
        assertEquals(1, app.getContentResolver().update(row, job, null, null));
        assertEquals(1, count(MyProvider.CONTENT_URI_JOB_ROLE, "SELECT count(*) FROM jobrole WHERE jobrole = 'Porter'"));
        assertEquals(1, app.getContentResolver().delete(row, null, null));
        assertEquals(83, count(MyProvider.CONTENT_URI_JOB_ROLE, "SELECT count(*) FROM jobrole"));
    }
}
