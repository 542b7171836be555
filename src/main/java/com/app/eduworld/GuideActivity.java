/*
 * Shows the guide text with its fonts. Get Started records the first-visit flag and then replaces
 * this screen with the login screen.
 */
package com.app.eduworld;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.app.eduworld.utilities.ConfigShared_Pref;

/**
 * First-launch guide. Leaving it marks that the user has been here, so SplashActivity routes later
 * launches to login or home, and opens the login screen.
 */
public class GuideActivity extends AppCompatActivity {

    TextView txtGuide;
    TextView txtGetStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // Light is used for the body text and Bold for the Get Started action.
        txtGuide = (TextView) findViewById(R.id.txtGuide);
        txtGetStarted = (TextView) findViewById(R.id.txtGetStarted);
        txtGuide.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
        txtGetStarted.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));

        txtGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GuideActivity.this);
                // commit() writes synchronously, so the flag is stored before the login screen
                // starts and before this activity finishes.
                sharedPreferences.edit().putBoolean(ConfigShared_Pref.STRING_USER_CAME_SECOND_TIME, true).commit();
                startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                // finish() drops the guide from the back stack, so Back on the login screen does
                // not come back here.
                finish();
            }
        });
    }
}
