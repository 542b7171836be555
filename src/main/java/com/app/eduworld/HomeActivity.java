/*
 * Gives the three menu entries one shared bold typeface and starts a different activity from each.
 * No handler finishes the home screen, so Back from any of the three screens returns here.
 */
package com.app.eduworld;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Home screen of a logged-in trainer: opens a new form, the uploaded forms and the profile.
 */
public class HomeActivity extends AppCompatActivity {

    TextView txtFillNewForm;
    TextView txtUploadedForms;
    TextView txtMyProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The font is created once and shared by all three views, so the asset is not read three
        // times.
        Typeface customFontBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        // These ids must exist in activity_home, or the casts give null and setTypeface below
        // throws.
        txtFillNewForm = (TextView) findViewById(R.id.txtFillNewForm);
        txtUploadedForms = (TextView) findViewById(R.id.txtUploadedForms);
        txtMyProfile = (TextView) findViewById(R.id.txtMyProfile);
        txtFillNewForm.setTypeface(customFontBold);
        txtUploadedForms.setTypeface(customFontBold);
        txtMyProfile.setTypeface(customFontBold);

        // Each handler only starts its activity, with no extras and no saved state.
        txtFillNewForm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, FillNewFormActivity.class));
            }
        });
        txtUploadedForms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, UploadedFormHistoryLIstingActivity.class));
            }
        });
        txtMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MyProfileActivity.class));
            }
        });
    }
}
