/*
 * Shows and edits the signed-in user's profile. onCreate fills the form from the first stored user
 * row and builds the skill spinner from the skill table, and each real skill selection reloads the
 * job role spinner from the jobrole table. The update label checks the fields and hands them to
 * ProfileUpdateTask, a multipart POST whose successful reply replaces the stored user row. The
 * sign-out label runs LogOutTask, which on success clears the user row and the login flag and
 * opens the login screen. A new picture comes from the camera or a pick intent after a chain of
 * permission requests, and ProfileUpdateTask reads the resulting flag and path from shared fields;
 * both tasks reuse one waiting dialog.
 */
package com.app.eduworld;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.eduworld.model.UserInfo;
import com.app.eduworld.utilities.ConfigShared_Pref;
import com.app.eduworld.utilities.RestClient;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfileActivity extends ActionBarActivity {
    private Toolbar toolbar;
    /**
     * txtSignOut and txtUpdateProfile act as buttons through the listeners set in onCreate;
     * txtChangeProfilePic is only styled and made visible here, since no listener is set on it in
     * this class.
     */
    TextView txtChangeProfilePic, txtSignOut, txtUpdateProfile;
    TextView txtMyProfileName, txtMyProfileEmail, txtMyProfilePassword, txtMyProfileMobileNumber, txtMyProfileAddress, txtMyProfileSector;
    /**
     * edttxt_login_scr_sector only gets a typeface in onCreate; nothing in this class reads or
     * writes its text.
     */
    EditText edttxt_my_profile_scr_name, edttxt_my_profile_scr_email, edttxt_my_profile_scr_mobilenumber, edttxt_my_profile_scr_address, edttxt_login_scr_sector;
    TextView txtChangePassword;
    Spinner spinnerSector, spinnerSkill;
    /**
     * Profile loaded from the stored user row in onCreate. Its user_id is sent by both tasks and
     * to the change-password screen, and ProfileUpdateTask copies its batch_id into the row it
     * stores.
     */
    UserInfo userinfo;
    Typeface customFontRegular, customFontBold;

    CircleImageViewHalf imgProfilePic;
    ImageLoader imageLoader;
    ProgressDialog waitProgressDialog;

    /**
     * Keyed by job role id and holding SectorObject entries for the job role spinner. It is
     * rebuilt on every skill selection with the placeholder at key 0 inserted first, and
     * LinkedHashMap keeps insertion order, so the placeholder stays at index 0 of sectorList.
     */
    Map<Integer, SectorObject> hashMapHavingAllJobroleObj = new LinkedHashMap<Integer, SectorObject>();
    /**
     * Keyed by skill id and holding SkillObject entries for the skill spinner, with the
     * placeholder put first at key 0. A row with id 0 would replace the placeholder's value but
     * keep its first position.
     */
    Map<Integer, SkillObject> hashMapHavingAllSectorObject = new LinkedHashMap<Integer, SkillObject>();
    /**
     * sectorList and skillList are the map values copied in order and are the data given to the
     * adapters, so a spinner position indexes straight into them when the update is sent.
     */
    ArrayList<SectorObject> sectorList = new ArrayList<SectorObject>();
    ArrayList<SkillObject> skillList = new ArrayList<SkillObject>();
    /**
     * True from onCreate until the first real skill selection; while it is set, the skill listener
     * preselects the saved sector in the freshly loaded job role list.
     */
    Boolean fromOnCreate = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);
        // keep the keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Creates the shared dialog before any task can run, since both tasks show it in
        // onPreExecute.
        setUpWaitingDialog();
        // The image loader must be set up before the saved profile picture is displayed further
        // down in onCreate.
        initImageLoader();
        // Camera and gallery
        isProfileImageChanged = false;
        selectedProfileImageFilePath = "";
        selectedProfileImageFilePathFromServer = "";
        // Arms the one-time preselection of the saved sector, which the skill listener performs.
        fromOnCreate = true;

        //================================================================================
        //creating toolabar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes
            // this activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().
                    getString(R.string.str_fill_my_profile_scr_two_actionBarTitle));
            //for removing shadow from the action bar :)
            actionBar.setElevation(0);
        }
        //================================================================================
        // setting custom fonts
        customFontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        //================================================================================
        //Views
        imgProfilePic = (CircleImageViewHalf) findViewById(R.id.imgProfilePic);
        txtChangeProfilePic = (TextView) findViewById(R.id.txtChangeProfilePic);
        txtChangeProfilePic.setTypeface(customFontBold);
        txtChangeProfilePic.setVisibility(View.VISIBLE);

        txtSignOut = (TextView) findViewById(R.id.txtSignOut);
        txtSignOut.setTypeface(customFontBold);
        txtSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userinfo is assigned later in onCreate, and clicks are only dispatched after
                // onCreate returns, so user_id is set by the time this runs.
                if (isConnectedToInternet()) {
                    LogOutTask newTask = new LogOutTask("" + userinfo.user_id, MyProfileActivity.this);
                    newTask.execute();
                } else {
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title),
                            getResources().getString(R.string.str_no_internet_connection_dialog_message),
                            getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }
            }
        });
        txtUpdateProfile = (TextView) findViewById(R.id.txtUpdateProfile);
        txtUpdateProfile.setTypeface(customFontBold);
        txtUpdateProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in this order and only the first failing one shows an alert; no
                // request is made until all of them pass.
                if (edttxt_my_profile_scr_name.getText().toString() == null || edttxt_my_profile_scr_name.getText().toString().length() == 0) {
                    showAlertView(getResources().getString(R.string.str_my_profile_scr_dialog_title),
                            getResources().getString(R.string.str_register_scr_toast_emptyusername_text),
                            getResources().getString(R.string.str_my_profile_scr_dialog_positive_button_text), "", false);
                } else if (edttxt_my_profile_scr_email.getText().toString() == null || edttxt_my_profile_scr_email.getText().toString().length() == 0) {
                    showAlertView(getResources().getString(R.string.str_my_profile_scr_dialog_title),
                            getResources().getString(R.string.str_register_scr_toast_emptyemail_text),
                            getResources().getString(R.string.str_my_profile_scr_dialog_positive_button_text), "", false);

                } else if (edttxt_my_profile_scr_mobilenumber.getText().toString() == null || edttxt_my_profile_scr_mobilenumber.getText().toString().length() == 0) {
                    showAlertView(getResources().getString(R.string.str_my_profile_scr_dialog_title),
                            getResources().getString(R.string.str_register_scr_toast_emptymobilenumber_text),
                            getResources().getString(R.string.str_my_profile_scr_dialog_positive_button_text), "", false);
                } else if (edttxt_my_profile_scr_mobilenumber.getText().toString() != null &&
                        edttxt_my_profile_scr_mobilenumber.getText().toString().length() < 10) {
                    // Reached for a non-empty number shorter than 10 characters: 987654321 (9
                    // characters) shows this alert, while 9876543210 (10) moves on to the address
                    // check.
                    showAlertView(getResources().getString(R.string.str_my_profile_scr_dialog_title),
                            getResources().getString(R.string.str_register_scr_toast_sixdigitmobilenumber_text),
                            getResources().getString(R.string.str_my_profile_scr_dialog_positive_button_text), "", false);
                } else if (edttxt_my_profile_scr_address.getText().toString() == null || edttxt_my_profile_scr_address.getText().toString().length() == 0) {
                    showAlertView(getResources().getString(R.string.str_my_profile_scr_dialog_title),
                            getResources().getString(R.string.str_register_scr_toast_emptyaddress_text),
                            getResources().getString(R.string.str_my_profile_scr_dialog_positive_button_text), "", false);
                } else if (spinnerSkill.getSelectedItemPosition() == 0) {
                    // Position 0 is the placeholder put first into the skill map, so it means no
                    // skill was chosen; position 0 of the job role spinner below means the same.
                    showAlertView(getResources().getString(R.string.str_my_profile_scr_dialog_title),
                            getResources().getString(R.string.str_register_scr_toast_emptyskill_text),
                            getResources().getString(R.string.str_my_profile_scr_dialog_positive_button_text), "", false);
                } else if (spinnerSector.getSelectedItemPosition() == 0) {
                    showAlertView(getResources().getString(R.string.str_my_profile_scr_dialog_title),
                            getResources().getString(R.string.str_register_scr_toast_emptysector_text),
                            getResources().getString(R.string.str_my_profile_scr_dialog_positive_button_text), "", false);

                }
                else if ((selectedProfileImageFilePathFromServer != null && selectedProfileImageFilePathFromServer.length() != 0)
                        || (isProfileImageChanged != null && isProfileImageChanged)) {
                    // The request goes ahead when a stored server picture URL exists or a new
                    // picture was chosen; a chosen picture must also have a non-empty local path.
                    if (isProfileImageChanged && (selectedProfileImageFilePath == null || selectedProfileImageFilePath.length() == 0)) {
                        showAlertView(getResources().getString(R.string.str_register_scr_dialog_title),
                                getResources().getString(R.string.str_register_scr_toast_emptyprofile_image_text),
                                getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
                    } else {
                        if (isConnectedToInternet()) {
                            // skillList and sectorList are replaced together with their adapters,
                            // so the selected positions index the entries on screen, and their id
                            // fields become the skill and sector that are sent.
                            ProfileUpdateTask newTask = new ProfileUpdateTask("" + userinfo.user_id, edttxt_my_profile_scr_name.getText().toString(),
                                    edttxt_my_profile_scr_email.getText().toString(), edttxt_my_profile_scr_mobilenumber.getText().toString(),
                                    edttxt_my_profile_scr_address.getText().toString(), skillList.get(spinnerSkill.getSelectedItemPosition()).id,
                                    sectorList.get(spinnerSector.getSelectedItemPosition()).id, MyProfileActivity.this);
                            newTask.execute();
                        } else {
                            showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title),
                                    getResources().getString(R.string.str_no_internet_connection_dialog_message),
                                    getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                        }


                    }

                } else {
                    // Reached when there is neither a stored picture URL nor a newly chosen
                    // picture, so this listener never sends an update without some profile image
                    // value.
                    showAlertView(getResources().getString(R.string.str_register_scr_dialog_title),
                            getResources().getString(R.string.str_register_scr_toast_emptyprofile_image_text),
                            getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
                }

            }
        });

        txtMyProfileName = (TextView) findViewById(R.id.txtMyProfileName);
        txtMyProfileEmail = (TextView) findViewById(R.id.txtMyProfileEmail);
        txtMyProfilePassword = (TextView) findViewById(R.id.txtMyProfilePassword);
        txtMyProfileMobileNumber = (TextView) findViewById(R.id.txtMyProfileMobileNumber);
        txtMyProfileAddress = (TextView) findViewById(R.id.txtMyProfileAddress);
        txtMyProfileSector = (TextView) findViewById(R.id.txtMyProfileSector);


        edttxt_my_profile_scr_name = (EditText) findViewById(R.id.edttxt_my_profile_scr_name);
        edttxt_my_profile_scr_email = (EditText) findViewById(R.id.edttxt_my_profile_scr_email);
        txtChangePassword = (TextView) findViewById(R.id.txtChangePassword);
        edttxt_my_profile_scr_mobilenumber = (EditText) findViewById(R.id.edttxt_my_profile_scr_mobilenumber);
        edttxt_my_profile_scr_address = (EditText) findViewById(R.id.edttxt_my_profile_scr_address);
        txtChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change-password label and the password label open the same screen, passing
                // the user id as a string extra.
                Intent intent = new Intent(MyProfileActivity.this, ChangePasswordActivity.class);
                intent.putExtra("user_id", "" + userinfo.user_id);
                startActivity(intent);
            }
        });
        txtMyProfilePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProfileActivity.this, ChangePasswordActivity.class);
                intent.putExtra("user_id", "" + userinfo.user_id);
                startActivity(intent);
            }
        });

        spinnerSector = (Spinner) findViewById(R.id.spinnerSector);
        spinnerSkill = (Spinner) findViewById(R.id.spinnerSkill);

        edttxt_login_scr_sector = (EditText) findViewById(R.id.edttxt_login_scr_sector);
        txtMyProfileName.setTypeface(customFontBold);
        txtMyProfileEmail.setTypeface(customFontBold);
        txtMyProfilePassword.setTypeface(customFontBold);
        txtMyProfileMobileNumber.setTypeface(customFontBold);
        txtMyProfileAddress.setTypeface(customFontBold);
        txtMyProfileSector.setTypeface(customFontBold);

        edttxt_my_profile_scr_name.setTypeface(customFontRegular);
        edttxt_my_profile_scr_email.setTypeface(customFontRegular);
        txtChangePassword.setTypeface(customFontRegular);
        edttxt_my_profile_scr_mobilenumber.setTypeface(customFontRegular);
        edttxt_my_profile_scr_address.setTypeface(customFontRegular);
        edttxt_login_scr_sector.setTypeface(customFontRegular);

        //================================================================================
        // get saved data from usertable for pre-population of values
        userinfo = new UserInfo();
        try {
            Cursor cursorUserTable = getContentResolver().query(
                    MyProvider.CONTENT_URI_USERTABLE, null, null, null, null);
            if (cursorUserTable != null) {
                // Only the first row is read; on an empty table the first getInt throws and the
                // catch below leaves userinfo as constructed.
                cursorUserTable.moveToFirst();
                userinfo.user_id = cursorUserTable.getInt(cursorUserTable.getColumnIndex("user_id"));
                userinfo.batch_id = cursorUserTable.getInt(cursorUserTable.getColumnIndex("batch_id"));
                userinfo.skill_id = cursorUserTable.getInt(cursorUserTable.getColumnIndex("skill_id"));
                userinfo.sector_id = cursorUserTable.getInt(cursorUserTable.getColumnIndex("sector_id"));
                userinfo.is_verified = cursorUserTable.getInt(cursorUserTable.getColumnIndex("is_verified"));
                userinfo.user_name = cursorUserTable.getString(cursorUserTable.getColumnIndex("user_name"));
                userinfo.email = cursorUserTable.getString(cursorUserTable.getColumnIndex("email"));
                userinfo.address = cursorUserTable.getString(cursorUserTable.getColumnIndex("address"));
                userinfo.mobile_number = cursorUserTable.getString(cursorUserTable.getColumnIndex("mobile_number"));
                userinfo.profile_image_url = cursorUserTable.getString(cursorUserTable.getColumnIndex("profile_image_url"));
                cursorUserTable.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //================================================================================
        hashMapHavingAllSectorObject = new LinkedHashMap<Integer, SkillObject>();
        //================================================================================
        SkillObject myObj = new SkillObject();
        // Id 0 marks the placeholder, and its text "Select Sector" is what the skill listener
        // compares against to take the placeholder branch.
        myObj.id = 0;
        myObj.skill = "Select Sector";
        myObj.status = "1";
        hashMapHavingAllSectorObject.put(myObj.id, myObj);
        //================================================================================
        hashMapHavingAllJobroleObj = new LinkedHashMap<Integer, SectorObject>();
        //================================================================================
        SectorObject myObjSector = new SectorObject();
        // The job role placeholder, likewise at key 0 and position 0; it is the only entry until a
        // real skill is selected.
        myObjSector.id = 0;
        myObjSector.skill_id = 0;
        myObjSector.jobrole = "Select Jobrole";
        myObjSector.status = "1";
        hashMapHavingAllJobroleObj.put(myObjSector.id, myObjSector);
        //================================================================================

        String rawQueryMain = "SELECT * from skill where status = '1' order by id asc";

        // The whole SQL text goes to the provider as the single selection argument, with a null
        // projection and selection; how it is run depends on MyProvider.
        String[] selectionArgsSkill = {rawQueryMain};

        try {
            Cursor cursorSkill = getContentResolver().query(
                    MyProvider.CONTENT_URI_SKILL, null, null, selectionArgsSkill, null);
            if (cursorSkill != null) {
                // The do-while reads the current row before moving on, so the first row is not
                // skipped, and it stops when moveToNext returns false after the last row.
                cursorSkill.moveToFirst();
                do {
                    SkillObject myObjSkill = new SkillObject();

                    myObjSkill.id = cursorSkill.getInt(cursorSkill
                            .getColumnIndex("id"));
                    myObjSkill.skill = cursorSkill.getString(cursorSkill
                            .getColumnIndex("skill"));
                    myObjSkill.status = cursorSkill.getString(cursorSkill
                            .getColumnIndex("status"));
                    System.out.println("skill----" + myObjSkill.skill);
                    // put keys by skill id, so a repeated id keeps only the last row read, at the
                    // position where that id was first inserted.
                    hashMapHavingAllSectorObject.put(myObjSkill.id, myObjSkill);

                } while (cursorSkill.moveToNext());
                cursorSkill.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        skillList = new ArrayList<SkillObject>();

        // Iterating the LinkedHashMap key set follows insertion order: the placeholder first, then
        // skills by ascending id.
        Set<Integer> keysSkill = hashMapHavingAllSectorObject.keySet();
        for (Integer key : keysSkill) {
            SkillObject skillObject = hashMapHavingAllSectorObject.get(key);
            skillList.add(skillObject);
        }

        SkillAdapter skillAdapter = new SkillAdapter(this, R.layout.spinner_rows_skills, skillList, customFontRegular);
        spinnerSkill.setAdapter(skillAdapter);

        // Every selection, the placeholder included, discards the job role list and rebuilds it,
        // so a job role chosen under a previous skill is dropped.
        spinnerSkill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long id) {
                // The skill id comes from the row view's tag rather than from skillList, and the
                // cast requires that tag to be an Integer.
                TextView textViewSkill = (TextView) v.findViewById(R.id.textViewSkill);
                String skill_name = textViewSkill.getText().toString();
                int skill_id = (Integer) textViewSkill.getTag();

                // Matching the placeholder text means no skill is chosen: the job role spinner
                // gets only its placeholder, and fromOnCreate is left set.
                if (skill_name.equalsIgnoreCase("Select Sector")) {
                    //================================================================================
                    hashMapHavingAllJobroleObj = new LinkedHashMap<Integer, SectorObject>();
                    //================================================================================
                    SectorObject myObjSector = new SectorObject();
                    myObjSector.id = 0;
                    myObjSector.skill_id = 0;
                    myObjSector.jobrole = "Select Jobrole";
                    myObjSector.status = "1";
                    hashMapHavingAllJobroleObj.put(myObjSector.id, myObjSector);
                    //================================================================================

                    sectorList = new ArrayList<SectorObject>();

                    Set<Integer> keysSector = hashMapHavingAllJobroleObj.keySet();
                    for (Integer key : keysSector) {
                        SectorObject sectorObject = hashMapHavingAllJobroleObj.get(key);
                        sectorList.add(sectorObject);
                    }

                    SectorAdapter sectorAdapter = new SectorAdapter(MyProfileActivity.this, R.layout.spinner_rows_sectors, sectorList, customFontRegular);
                    spinnerSector.setAdapter(sectorAdapter);
                } else {
                    //================================================================================
                    hashMapHavingAllJobroleObj = new LinkedHashMap<Integer, SectorObject>();
                    //================================================================================
                    SectorObject myObjSector = new SectorObject();
                    myObjSector.id = 0;
                    myObjSector.skill_id = 0;
                    myObjSector.jobrole = "Select Jobrole";
                    myObjSector.status = "1";
                    hashMapHavingAllJobroleObj.put(myObjSector.id, myObjSector);
                    //================================================================================
                    String rawQueryMain = "SELECT * from jobrole where skill_id = " + skill_id + " order by id asc";
                    String[] selectionArgsSector = {rawQueryMain};
                    Cursor cursorSector = getContentResolver().query(
                            MyProvider.CONTENT_URI_JOB_ROLE, null, null, selectionArgsSector, null);
                    // Here moveToFirst is checked, so a skill with no job roles leaves only the
                    // placeholder in the list.
                    if (cursorSector != null && cursorSector.moveToFirst()) {
                        do {
                            SectorObject myObjSector1 = new SectorObject();
                            myObjSector1.id = cursorSector.getInt(cursorSector
                                    .getColumnIndex("id"));
                            myObjSector1.skill_id = cursorSector.getInt(cursorSector
                                    .getColumnIndex("skill_id"));
                            myObjSector1.jobrole = cursorSector.getString(cursorSector
                                    .getColumnIndex("jobrole"));
                            myObjSector1.status = cursorSector.getString(cursorSector
                                    .getColumnIndex("status"));
                            System.out.println("jobrole----" + myObjSector1.jobrole);
                            hashMapHavingAllJobroleObj.put(myObjSector1.id, myObjSector1);

                        } while (cursorSector.moveToNext());
                    }
                    if (cursorSector != null) {
                        cursorSector.close();
                    }
                    // Rebuilt in map order and given to a new adapter, so sectorList always
                    // matches what the job role spinner shows.
                    sectorList = new ArrayList<SectorObject>();

                    Set<Integer> keysSector = hashMapHavingAllJobroleObj.keySet();
                    for (Integer key : keysSector) {
                        SectorObject sectorObject = hashMapHavingAllJobroleObj.get(key);
                        sectorList.add(sectorObject);
                    }

                    SectorAdapter sectorAdapter = new SectorAdapter(MyProfileActivity.this, R.layout.spinner_rows_sectors, sectorList, customFontRegular);
                    spinnerSector.setAdapter(sectorAdapter);
                    //================================================================================
                    // Preselect the saved sector only on the first load from onCreate
                    if (fromOnCreate) {
                        // For example, a saved sector_id of 7 selects the index whose entry has id
                        // 7. Ids are map keys, so at most one index matches, and 0 is skipped
                        // because it is the placeholder.
                        if (userinfo != null && userinfo.sector_id != 0) {
                            for (int j = 0; j < sectorList.size(); j++) {
                                if (sectorList.get(j).getid() == userinfo.sector_id) {
                                    spinnerSector.setSelection(j);
                                }
                            }
                        }
                        // Cleared after the first real skill load whether or not a match was
                        // found, so later skill changes do not preselect the saved sector.
                        fromOnCreate = false;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Until the skill listener runs, the job role spinner holds only the placeholder built
        // above.
        sectorList = new ArrayList<SectorObject>();
        Set<Integer> keysSector = hashMapHavingAllJobroleObj.keySet();
        for (Integer key : keysSector) {
            SectorObject sectorObject = hashMapHavingAllJobroleObj.get(key);
            sectorList.add(sectorObject);
        }

        SectorAdapter sectorAdapter = new SectorAdapter(this, R.layout.spinner_rows_sectors, sectorList, customFontRegular);
        spinnerSector.setAdapter(sectorAdapter);


        // userinfo was assigned above, so it is never null here; each field is copied into the
        // form only when its stored value is not null.
        if (userinfo != null) {
            if (userinfo.user_name != null) {
                edttxt_my_profile_scr_name.setText(userinfo.user_name);
            }
            if (userinfo.email != null) {
                edttxt_my_profile_scr_email.setText(userinfo.email);
            }

            if (userinfo.mobile_number != null) {
                edttxt_my_profile_scr_mobilenumber.setText(userinfo.mobile_number);
            }
            if (userinfo.profile_image_url != null) {
                // Holds the remote URL. Until a new picture is picked, Update sends it back as text
                // in place of a file.
                selectedProfileImageFilePathFromServer = userinfo.profile_image_url;
                // The profile drawable is shown while the picture loads and stays in place if
                // loading fails.
                imageLoader.displayImage(userinfo.profile_image_url, imgProfilePic, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imgProfilePic.setImageResource(R.drawable.profile);
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imgProfilePic.setImageResource(R.drawable.profile);
                        super.onLoadingFailed(imageUri, view, failReason);
                    }

                });

            }
            if (userinfo.address != null) {
                edttxt_my_profile_scr_address.setText(userinfo.address);
            }
            // Selecting the saved skill makes the skill listener load that skill's job roles,
            // where fromOnCreate triggers the sector preselection; a saved skill_id of 0 leaves
            // the placeholder selected.
            if (userinfo.skill_id != 0) {
                for (int j = 0; j < skillList.size(); j++) {
                    if (skillList.get(j).getid() == userinfo.skill_id) {
                        spinnerSkill.setSelection(j);
                    }
                }
            }
        }

    }
    /**
     * Disc caching keeps downloaded pictures between loads, EXACTLY_STRETCHED scales the image to
     * the target size, and RGB_565 uses 2 bytes per pixel instead of 4, so a 200×200 picture takes
     * 80,000 bytes instead of 160,000. WeakMemoryCache lets the garbage collector reclaim cached
     * bitmaps.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());

        ImageLoaderConfiguration config = builder.build();
        // ImageLoader is a process-wide singleton, so the loader used here is the same instance
        // that any other screen uses.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Returns false when there is no active network. A network that is still connecting counts as
     * connected, so a request can still fail and end up in the tasks' error paths.
     */
    public Boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * ProgressDialog.show builds and displays the dialog, and it is dismissed at once so that only
     * a ready, non-cancelable instance remains; the tasks show it in onPreExecute and dismiss it
     * in onPostExecute.
     */
    public void setUpWaitingDialog() {
        waitProgressDialog = ProgressDialog.show(this, "Loading...", "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }

    //==================================================================================
    // Asynctask to log the user out on the server
    private class LogOutTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Stays null unless the reply parses far enough to read message; onPostExecute then falls
         * back to a generic resource string on failure.
         */
        private String toast_message = null;
        private final String user_id;
        private final Context context;

        /**
         * The context is used only to read resource strings, in doInBackground and in
         * onPostExecute.
         */
        LogOutTask(String user_id_f, Context context_f) {
            user_id = user_id_f;
            context = context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitProgressDialog != null) {
                waitProgressDialog.show();
            }
        }

        /**
         * Posts user_id to the logout URL taken from resources and returns the reply's status. An
         * error during Execute is printed and the reply is still read; reply text that is not a
         * JSON object with an integer status throws JSONException, so status stays 0, which
         * onPostExecute treats as failure.
         */
        protected Integer doInBackground(Void... urls) {
            Integer status = 0;
            String WebServiceURL = "";

            WebServiceURL = context.getResources().getString(R.string.str_web_service_url_logout);
            System.out.println("web service url - logout ---" + WebServiceURL);

            String response = null;

            // RestClient gets the URL and one parameter, and the response is read below even if
            // Execute threw.
            RestClient client = new RestClient(WebServiceURL);
            client.AddParam("user_id", user_id);

            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            response = client.getResponse();
            System.out.println("response - logout ---" + response);

            // status is read before message, so a reply that has status but no message keeps its
            // status while toast_message stays null.
            try {
                JSONObject obj = new JSONObject(response);
                status = obj.getInt("status");
                toast_message = obj.getString("message");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return status;
        }

        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // Returns early once the activity's fragment manager is destroyed, so no dialog or
            // toast is handled for a finished activity.
            if (getSupportFragmentManager().isDestroyed()) return;

            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }

            // Only 0 counts as failure; any other status is treated as a successful logout.
            if (status == 0) {
                if (toast_message != null) {
                    Toast toast = Toast.makeText(MyProfileActivity.this, toast_message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(MyProfileActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } else {
                // Success............................................
                Toast toast = Toast.makeText(MyProfileActivity.this, toast_message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                try {
                    // Deletes every row of the user table; a failure here is ignored and sign-out
                    // carries on.
                    getContentResolver().delete(MyProvider.CONTENT_URI_USERTABLE, null, null);
                } catch (Exception ex) {
                }
                //Setting login status in shared preference
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyProfileActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(ConfigShared_Pref.STRING_IS_USER_LOGGED_IN, false);
                editor.apply();
                // CLEAR_TOP removes any activities stacked above an existing LoginActivity in its
                // task before it is shown.
                Intent i = new Intent(MyProfileActivity.this, LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);

            }
        }
    }


    //==================================================================================
    // Asynctask to send the updated profile to the server
    private class ProfileUpdateTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Set only from a reply that parses as JSON, and used by onPostExecute for the alert or
         * the toast.
         */
        private String toast_message = null;
        /**
         * Shadows the activity's userinfo inside this task, which is why batch_id is read through
         * MyProfileActivity.this below.
         */
        private UserInfo userinfo = null;
        private final String user_id;
        private final String user_name;
        private final String email;
        private final String mobile_number;
        private final String address;
        private final int skill_id;
        private final int sector_id;
        private final Context context;

        /**
         * These values are captured at click time, whereas the image flag and paths are read from
         * the activity fields when doInBackground runs.
         */
        ProfileUpdateTask(String user_id_f, String user_name_f, String email_f,
                            String mobile_number_f, String address_f,int skill_id_f, int sector_id_f,
                            Context context_f) {
            user_id = user_id_f;
            user_name = user_name_f;
            email = email_f;
            mobile_number = mobile_number_f;
            address = address_f;
            skill_id = skill_id_f;
            sector_id = sector_id_f;
            context = context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitProgressDialog != null) {
                waitProgressDialog.show();
            }
        }

        /**
         * Builds a multipart POST, reads the reply as text and, when its status is not 0, replaces
         * the stored user row with the reply's user_info. Any network error is logged and leaves
         * statusMain empty, so parsing fails and status stays 0.
         */
        protected Integer doInBackground(Void... urls) {
            Integer status = 0;
            String WebServiceURL = "";

            WebServiceURL = context.getResources().getString(R.string.str_web_service_url_updateProfile);


            String statusMain="";

            try
            {
                HttpClient client =  new DefaultHttpClient();
                HttpPost post = new HttpPost(WebServiceURL);

                MultipartEntity reqEntity = new MultipartEntity();

                // All fields go as string parts. password is sent empty, and the skill and sector
                // ids are sent as decimal text, so an id of 12 becomes "12".
                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("user_name", new StringBody(user_name));
                reqEntity.addPart("email", new StringBody(email));
                reqEntity.addPart("password", new StringBody(""));
                reqEntity.addPart("mobile_number", new StringBody(mobile_number));
                reqEntity.addPart("address", new StringBody(address));
                reqEntity.addPart("skill", new StringBody(""+skill_id));
                reqEntity.addPart("sector", new StringBody(""+sector_id));


                // profile_image takes one of three forms: the picked file when it exists, an empty
                // string part when the picked path no longer exists, or, with no new picture, the
                // stored server URL as text.
                if(isProfileImageChanged){
                    File file = new File(selectedProfileImageFilePath);
                    FileBody bin = new FileBody(file);
                    if(file.exists()){
                        reqEntity.addPart("profile_image",bin);
                        System.out.println("exists");
                    }else{
                        reqEntity.addPart("profile_image",new StringBody(""));
                        System.out.println("exists not");
                    }

                }else{
                    reqEntity.addPart("profile_image", new StringBody(selectedProfileImageFilePathFromServer));
                }


                post.setEntity(reqEntity);
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();

                statusMain = EntityUtils.toString(resEntity);
                // The connection manager is shut down once the reply body has been read into
                // statusMain.
                client.getConnectionManager().shutdown();
                if (resEntity != null) {
                    Log.i("RESPONSE",statusMain);
                }
            }
            catch (Exception ex)
            {
                Log.e("Debug", "error: " + ex.getMessage(), ex);


                Log.i("error","" + ex.getMessage());
            }


            System.out.println("response..."+statusMain);

            try {
                JSONObject obj = new JSONObject(statusMain);
                status = obj.getInt("status");
                toast_message = obj.getString("message");

                // Only a non-zero status is expected to carry user_info; a missing key throws
                // before the user table is touched, and the catch below skips the update.
                if (status != 0) {

                    JSONObject user_info = obj.getJSONObject("user_info");

                    userinfo = new UserInfo();
                    userinfo.user_id = user_info.getInt("user_id");
                    userinfo.user_name = user_info.getString("user_name");
                    userinfo.email = user_info.getString("email");
                    userinfo.mobile_number = user_info.getString("mobile_number");
                    userinfo.profile_image_url = user_info.getString("profile_image_url");
                    userinfo.address = user_info.getString("address");
                    userinfo.skill_id = user_info.getInt("skill");
                    userinfo.sector_id = user_info.getInt("sector");
                    userinfo.is_verified = user_info.getInt("is_verified");
                    // batch_id is not read from the reply, so it is kept from the row read in
                    // onCreate.
                    userinfo.batch_id = MyProfileActivity.this.userinfo.batch_id;

                    System.out.println("is_verified-----" + userinfo.is_verified);
                    System.out.println("user_id-----" + userinfo.user_id);
                    System.out.println("batch_id-----" + userinfo.batch_id);
                    System.out.println("user_name-----" + userinfo.user_name);
                    System.out.println("email-----" + userinfo.email);
                    System.out.println("mobile_number-----" + userinfo.mobile_number);
                    System.out.println("profile_image_url-----" + userinfo.profile_image_url);
                    System.out.println("address-----" + userinfo.address);
                    System.out.println("sector_id-----" + userinfo.sector_id);
                    System.out.println("skill_id-----" + userinfo.skill_id);


                    //update usertable................................................................
                    ContentValues values = new ContentValues();
                    // The table is emptied before the insert, so after this step it holds at most
                    // one user row, which matches onCreate reading only the first.
                    getContentResolver().delete(MyProvider.CONTENT_URI_USERTABLE, null, null);

                    // Only verified users are stored back. Otherwise the user table is left empty
                    // after a successful update. batch_id is kept from the stored row.
                    if (userinfo.is_verified == 1) {
                        values.put("user_id", userinfo.user_id);
                        values.put("batch_id", userinfo.batch_id);
                        values.put("skill_id", userinfo.skill_id);
                        values.put("sector_id", userinfo.sector_id);
                        values.put("is_verified", userinfo.is_verified);
                        values.put("user_name", userinfo.user_name);
                        values.put("email", userinfo.email);
                        values.put("address", userinfo.address);
                        values.put("mobile_number", userinfo.mobile_number);
                        values.put("profile_image_url", userinfo.profile_image_url);

                        getContentResolver().insert(MyProvider.CONTENT_URI_USERTABLE, values);
                        //update usertable...............................................................
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return status;
        }

        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            if (getSupportFragmentManager().isDestroyed()) return;

            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }

            // A failure with a server message shows an alert, and a failure without a parseable
            // reply shows a generic toast; success shows the server message as a long toast. The
            // form keeps the entered values, and the activity's own userinfo is not refreshed from
            // the reply.
            if (status == 0) {
                if (toast_message != null) {
                    showAlertView(getResources().getString(R.string.str_my_profile_scr_dialog_title),
                            toast_message,
                            getResources().getString(R.string.str_my_profile_scr_dialog_positive_button_text), "", false);
                } else {
                    Toast toast = Toast.makeText(MyProfileActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } else {
                // Success............................................
                Toast toast = Toast.makeText(MyProfileActivity.this, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
    }



    //==================================================================================

    //======================================================================
    ///  PROFILE PICTURE

    public void onChangeProfilePicture(View v) {
        // The click handler compares the tapped label, so the labels in items and those in the
        // comparisons must stay identical.
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Profile Image!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    cameraIntent();
                } else if (items[item].equals("Choose from Gallery")) {
                    galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    Boolean isProfileImageChanged = false;
    String selectedProfileImageFilePath = "";
    String selectedProfileImageFilePathFromServer = "";
    /**
     * REQUEST_CAMERA and REQUEST_GALLERY identify results in onActivityResult, while the three
     * constants below identify permission requests in onRequestPermissionsResult.
     */
    private int REQUEST_CAMERA = 10, REQUEST_GALLERY = 11;
    private static final int REQUEST_CAMERA_CODE = 200;
    private static final int REQUEST_GALLERY_CODE = 100;
    /**
     * Used when the camera permission is already granted but storage is not; granting it leads
     * straight to the camera.
     */
    private static final int REQUEST_GALLERY_CODE_WITH_CAMERA = 300;

    /**
     * Asks for the camera permission first, then storage, and launches the capture only when both
     * are granted. Each missing permission is requested on its own, and the chain continues in
     * onRequestPermissionsResult; storage is needed because onActivityResult writes the picture to
     * external storage.
     */
    private void cameraIntent() {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
        } else {
            int permissionCheckStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_GALLERY_CODE_WITH_CAMERA);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }

    }


    /**
     * Needs only the storage permission. The pick intent uses an app-specific action, and its
     * result carries the chosen path in the single_path extra.
     */
    private void galleryIntent() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_GALLERY_CODE);
        } else {
            // pick a single file with the app's own file chooser
            Intent i = new Intent("com.app.eduworld.ACTION_PICK");
            startActivityForResult(i, REQUEST_GALLERY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An interrupted request delivers no results: nothing was granted.
        if (grantResults.length == 0) {
            return;
        }
        // With the camera granted, the chain continues with the same storage check as
        // cameraIntent; any denied entry shows a toast and ends the chain.
        if (requestCode == REQUEST_CAMERA_CODE) {
            //external storage permission for camera
            for (int grantResult : grantResults) {
                if ((grantResult != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(MyProfileActivity.this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            int permissionCheckStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_GALLERY_CODE_WITH_CAMERA);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        } else if (requestCode == REQUEST_GALLERY_CODE_WITH_CAMERA) {
            // Storage is granted here after the camera already was, so the capture can start
            // directly.
            for (int grantResult : grantResults) {
                if ((grantResult != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(MyProfileActivity.this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else if (requestCode == REQUEST_GALLERY_CODE) {
            //external storage permission for gallery
            for (int grantResult : grantResults) {
                if ((grantResult != PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(MyProfileActivity.this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // The same pick intent as galleryIntent, sent once storage is granted.
            Intent i = new Intent("com.app.eduworld.ACTION_PICK");
            startActivityForResult(i, REQUEST_GALLERY);
        }
        // Reached only when no denial returned early, or for a request code this class does not
        // use.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles only RESULT_OK, so a cancelled capture or pick leaves the previous picture, flag and
     * path as they were. Both branches set isProfileImageChanged and selectedProfileImageFilePath
     * together, and ProfileUpdateTask uploads that file.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                try {
                    // Without an output URI the capture returns only a small bitmap in the data
                    // extra, and that bitmap is what gets saved and uploaded.
                    Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect on it.
                    thumbnail.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    // The file goes in the external storage root, named from the current time in
                    // milliseconds, so captures made in different milliseconds get different
                    // files.
                    File destination = new File(Environment.getExternalStorageDirectory(),
                            System.currentTimeMillis() + ".png");
                    destination.createNewFile();
                    FileOutputStream fo = new FileOutputStream(destination);
                    // finally closes the stream even when the write fails; the exception still
                    // reaches the outer catch, and the flag and path are then left unchanged.
                    try {
                        fo.write(bytes.toByteArray());
                    } finally {
                        fo.close();
                    }

                    String sdcardPath = destination.getPath();
                    if (sdcardPath != null && sdcardPath.length() > 0) {
                        isProfileImageChanged = true;
                        selectedProfileImageFilePath = sdcardPath;
                        imageLoader.displayImage("file://" + sdcardPath, imgProfilePic, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                imgProfilePic.setImageResource(R.drawable.profile);
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                imgProfilePic.setImageResource(R.drawable.profile);
                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                        });

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (requestCode == REQUEST_GALLERY) {
                // The chooser returns the path as a string extra, and a null or empty path changes
                // nothing.
                String sdcardPath = data.getStringExtra("single_path");
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    isProfileImageChanged = true;
                    selectedProfileImageFilePath = sdcardPath;
                    imageLoader.displayImage("file://" + sdcardPath, imgProfilePic, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            imgProfilePic.setImageResource(R.drawable.profile);
                            super.onLoadingStarted(imageUri, view);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            imgProfilePic.setImageResource(R.drawable.profile);
                            super.onLoadingFailed(imageUri, view, failReason);
                        }

                    });
                }
            }
        }
    }


    /**
     * Builds an alert that cannot be cancelled with back, whose positive button only closes it.
     * The negative button is added only when showNegativeButton is true, and every call in this
     * class passes false with an empty negative title.
     */
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        if (showNegativeButton) {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }
        // Each call creates and shows a new dialog, so alerts from repeated failures appear one
        // after another.
        android.app.AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }
    //=========================================================================
    // Action bar code

    /**
     * Here you check the value of getItemId() to determine
     * what action should be taken.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, and finishing returns to the
        // previous screen on the back stack.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();// close this activity and return to previous activity
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
