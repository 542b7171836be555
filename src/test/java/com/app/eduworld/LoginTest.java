package com.app.eduworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.app.eduworld.utilities.ConfigShared_Pref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

/**
 * The login job through LoginActivity against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    BackendStub backend;

    @Before
    public void setUp() {
        backend = AppHost.backend();
        AppHost.device();
    }

    @Test
    public void verifiedUserLandsHomeWithStoredRow() throws Exception {
        int userId = AppHost.verifiedUser(backend, "Asha Rao", "9876543210", "secret12");
        LoginActivity login = AppHost.login("9876543210", "secret12", "42");

        Intent next = AppHost.nextStarted();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean(ConfigShared_Pref.STRING_IS_USER_LOGGED_N, false));
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MyProvider.CONTENT_URI_USERTABLE, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(userId, row.getInt(row.getColumnIndex("user_id")));
        assertEquals(42, row.getInt(row.getColumnIndex("batch_id")));
        assertEquals("Asha Rao", row.getString(row.getColumnIndex("user_name")));
    }
}
