/*
 * Registers a new user: it collects name, email, password, mobile number, address, a skill and a
 * jobrole from two linked spinners, and a profile photo, then posts them as a multipart request
 * and opens OTP verification when the reply's status is nonzero. onCreate clears the local user
 * table, fills the skill spinner from the skill table behind MyProvider with a placeholder at key
 * 0, and the skill spinner's listener rebuilds the jobrole spinner for the chosen skill id. The
 * photo comes either from the camera, saved as a PNG on external storage, or from a custom pick
 * action, and runtime permission requests gate both; onRequestPermissionsResult resumes the same
 * flow once they are granted. userRegister checks the fields in a fixed order and starts
 * UserSignUpTask, which shows and dismisses the shared waitProgressDialog and stores a verified
 * user in the local table.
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
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.app.eduworld.model.UserInfo;
import com.app.eduworld.utilities.ConfigShared_Pref;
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
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Skill rows keyed by their id, with the "Select Sector" placeholder at key 0. LinkedHashMap
     * keeps insertion order, so the placeholder comes first and the rest follow the query's
     * ascending id order. A row whose id is 0 would take the placeholder's slot.
     */
    Map<Integer, SkillObject> hashMapHavingAllSectorObject = new LinkedHashMap<Integer, SkillObject>();
    /**
     * Jobrole rows for the skill currently chosen, keyed and ordered the same way with a "Select
     * Jobrole" placeholder at key 0. The skill listener replaces the whole map on every selection.
     */
    Map<Integer, SectorObject> hashMapHavingAllJobroleObj = new LinkedHashMap<Integer, SectorObject>();

    /**
     * These lists mirror the maps' values in order and back the spinner adapters. userRegister
     * reads ids from them by spinner position, so each list must be the one its adapter was built
     * from.
     */
    ArrayList<SectorObject> sectorList = new ArrayList<SectorObject>();
    ArrayList<SkillObject> skillList = new ArrayList<SkillObject>();

    CircleImageViewHalf imgProfilePic;

    TextView txtSelectProfilePic;
    TextView txtRemoveProfilePic;
    TextView txtRegisterTop;
    TextView txtRegisterWelcome;
    TextView txtRegisterMid;
    TextView textViewLogin;
    TextView txtRegister;

    EditText edttxt_login_scr_name;
    EditText edttxt_login_scr_email;
    EditText edttxt_login_scr_password;
    EditText edttxt_login_scr_mobilenumber;
    EditText edttxt_login_scr_address;
    EditText edttxt_login_scr_sector;

    Spinner spinnerSector;
    Spinner spinnerSkill;

    Typeface customFontRegular;
    Typeface customFontBold;

    /**
     * REQUEST_GALLERY and REQUEST_CAMERA are activity-result codes matched in onActivityResult.
     * The three static codes are permission request codes matched in onRequestPermissionsResult.
     */
    private int REQUEST_GALLERY = 11;
    private int REQUEST_CAMERA = 10;
    private static final int REQUEST_GALLERY_CODE = 100;
    private static final int REQUEST_CAMERA_CODE = 200;
    private static final int REQUEST_GALLERY_CODE_WITH_CAMERA = 300;

    /**
     * These two fields change together. onActivityResult sets both when an image is chosen, while
     * onRemoveProfilePicture and onCreate clear both. userRegister refuses to submit unless the
     * flag is true and the path is non-empty.
     */
    Boolean isProfileImageSelected = false;
    String selectedProfileImageFilePath = "";

    ImageLoader imageLoader;
    ProgressDialog waitProgressDialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Keeps the soft keyboard closed when the screen opens, even though it begins with text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The dialog must exist before any UserSignUpTask runs, because onPreExecute shows this
        // same instance.
        setUpWaitingDialog();
        initImageLoader();
        isProfileImageSelected = false;
        selectedProfileImageFilePath = "";
        try {
            // A null selection deletes every row of the local user table, so no earlier user
            // survives into a new registration. Any failure here is swallowed and setup continues.
            getContentResolver().delete(MyProvider.CONTENT_URI_USERTABLE, null, null);

        } catch (Exception e) {
        }
        customFontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        imgProfilePic = (CircleImageViewHalf) findViewById(R.id.imgProfilePic);
        txtSelectProfilePic = (TextView) findViewById(R.id.txtSelectProfilePic);
        txtRemoveProfilePic = (TextView) findViewById(R.id.txtRemoveProfilePic);

        txtSelectProfilePic.setTypeface(customFontBold);
        txtRemoveProfilePic.setTypeface(customFontBold);

        txtSelectProfilePic.setVisibility(View.VISIBLE);
        txtRemoveProfilePic.setVisibility(View.GONE);

        txtRegisterTop = (TextView) findViewById(R.id.txtRegisterTop);
        txtRegisterWelcome = (TextView) findViewById(R.id.txtRegisterWelcome);
        txtRegisterMid = (TextView) findViewById(R.id.txtRegisterMid);
        edttxt_login_scr_name = (EditText) findViewById(R.id.edttxt_login_scr_name);
        edttxt_login_scr_email = (EditText) findViewById(R.id.edttxt_login_scr_email);
        edttxt_login_scr_password = (EditText) findViewById(R.id.edttxt_login_scr_password);
        edttxt_login_scr_mobilenumber = (EditText) findViewById(R.id.edttxt_login_scr_mobilenumber);
        edttxt_login_scr_address = (EditText) findViewById(R.id.edttxt_login_scr_address);
        spinnerSector = (Spinner) findViewById(R.id.spinnerSector);
        spinnerSkill = (Spinner) findViewById(R.id.spinnerSkill);
        edttxt_login_scr_sector = (EditText) findViewById(R.id.edttxt_login_scr_sector);
        textViewLogin = (TextView) findViewById(R.id.textViewLogin);
        txtRegister = (TextView) findViewById(R.id.txtRegister);

        txtRegisterTop.setTypeface(customFontBold);
        txtRegisterWelcome.setTypeface(customFontBold);
        txtRegisterMid.setTypeface(customFontRegular);
        edttxt_login_scr_name.setTypeface(customFontRegular);
        edttxt_login_scr_email.setTypeface(customFontRegular);
        edttxt_login_scr_password.setTypeface(customFontRegular);
        edttxt_login_scr_mobilenumber.setTypeface(customFontRegular);
        edttxt_login_scr_address.setTypeface(customFontRegular);
        edttxt_login_scr_sector.setTypeface(customFontRegular);
        textViewLogin.setTypeface(customFontBold);
        txtRegister.setTypeface(customFontBold);

        // The placeholder goes in first so it lands at spinner position 0. userRegister treats
        // position 0 as "nothing chosen".
        hashMapHavingAllSectorObject = new LinkedHashMap<Integer, SkillObject>();
        SkillObject myObj = new SkillObject();
        myObj.id = 0;
        myObj.skill = "Select Sector";
        myObj.status = "1";
        hashMapHavingAllSectorObject.put(myObj.id, myObj);


        // Until a skill is chosen, the jobrole spinner holds only this placeholder.
        hashMapHavingAllJobroleObj = new LinkedHashMap<Integer, SectorObject>();
        SectorObject myObjSector = new SectorObject();
        myObjSector.id = 0;
        myObjSector.skill_id = 0;
        myObjSector.jobrole = "Select Jobrole";
        myObjSector.status = "1";

        hashMapHavingAllJobroleObj.put(myObjSector.id, myObjSector);

        // The full query text is passed as the only selection argument, with a null selection
        // clause. The rows that come back depend on how MyProvider reads that array.
        String rawQueryMain = "SELECT * from skill where status = '1' order by id asc";
        String[] selectionArgsSkill = {rawQueryMain};


        try {
            // moveToFirst's result is not checked. When the table is empty, the first getInt
            // throws, the catch below logs it, and the map keeps only the placeholder.
            Cursor cursorSkill = getContentResolver().query(MyProvider.CONTENT_URI_SKILL, null, null, selectionArgsSkill, null);
            if (cursorSkill != null) {
                cursorSkill.moveToFirst();

                do {
                    SkillObject myObjSkill = new SkillObject();
                    myObjSkill.id = cursorSkill.getInt(cursorSkill.getColumnIndex("id"));
                    myObjSkill.skill = cursorSkill.getString(cursorSkill.getColumnIndex("skill"));
                    myObjSkill.status = cursorSkill.getString(cursorSkill.getColumnIndex("status"));

                    System.out.println("skill----" + myObjSkill.skill);
                    // Putting by id means a repeated id overwrites the earlier row while keeping
                    // that row's original position.
                    hashMapHavingAllSectorObject.put(myObjSkill.id, myObjSkill);

                } while (cursorSkill.moveToNext());
                cursorSkill.close();


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

         // Copies the map's values in order, so the spinner position equals insertion order. For
         // example, with skills 3 and 7 the list is [placeholder, 3, 7], and position 2 maps to id
         // 7.
         skillList = new ArrayList<SkillObject>();
        Set<Integer> keysSkill = hashMapHavingAllSectorObject.keySet();
        for (Integer key : keysSkill) {
            SkillObject skillObject = hashMapHavingAllSectorObject.get(key);
            skillList.add(skillObject);
        }
        SkillAdapter skillAdapter = new SkillAdapter(RegisterActivity.this, R.layout.spinner_rows_skills, skillList,customFontRegular);
        spinnerSkill.setAdapter(skillAdapter);

        spinnerSkill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View v, int position, long rowId) {


               // The skill id comes from the tag on the row's textViewSkill view, not from
               // skillList. The placeholder is recognised by its text, not by its id.
               TextView textViewSkill = (TextView) v.findViewById(R.id.textViewSkill);
               String text = textViewSkill.getText().toString();
               int id =(int) textViewSkill.getTag();

                // Choosing the placeholder resets the jobrole spinner to just "Select Jobrole".
                // userRegister then blocks submission at the jobrole check.
                if(text.equalsIgnoreCase("Select Sector")) {

                    hashMapHavingAllJobroleObj = new LinkedHashMap<Integer, SectorObject>();
                    SectorObject myObjSector = new SectorObject();
                    myObjSector.id = 0;
                    myObjSector.skill_id = 0;
                    myObjSector.jobrole = "Select Jobrole";
                    myObjSector.status = "1";

                    hashMapHavingAllJobroleObj.put(myObjSector.id, myObjSector);

                    sectorList = new ArrayList<SectorObject>();
                    Set<Integer> keysSector = hashMapHavingAllJobroleObj.keySet();
                    for (Integer key : keysSector) {
                        SectorObject sectorObject = hashMapHavingAllJobroleObj.get(key);
                        sectorList.add(sectorObject);
                    }
                    SectorAdapter sectorAdapter = new SectorAdapter(RegisterActivity.this, R.layout.spinner_rows_sectors,sectorList,customFontRegular);
                    spinnerSector.setAdapter(sectorAdapter);

                }else{

                    // A fresh map for each selection stops jobroles of the previously chosen skill
                    // from carrying over.
                    hashMapHavingAllJobroleObj = new LinkedHashMap<Integer, SectorObject>();
                    SectorObject myObjSector = new SectorObject();
                    myObjSector.id = 0;
                    myObjSector.skill_id = 0;
                    myObjSector.jobrole = "Select Jobrole";
                    myObjSector.status = "1";

                    hashMapHavingAllJobroleObj.put(myObjSector.id, myObjSector);

                    // The skill id is concatenated into the query text, which is again sent as the
                    // lone selection argument.
                    String rawQueryMain = "SELECT * from jobrole where skill_id = " +id + " order by id asc";
                    String[] selectionArgsSector = {rawQueryMain};

                    Cursor cursorSector = getContentResolver().query(MyProvider.CONTENT_URI_JOB_ROLE, null, null, selectionArgsSector, null);
                    // Unlike the skill query, this loop runs only when moveToFirst succeeds. An
                    // empty result leaves just the placeholder.
                    if (cursorSector != null && cursorSector.moveToFirst()) {

                        do {
                            SectorObject sectorObject = new SectorObject();
                            sectorObject.id = cursorSector.getInt(cursorSector.getColumnIndex("id"));
                            sectorObject.skill_id = cursorSector.getInt(cursorSector.getColumnIndex("skill_id"));
                            sectorObject.jobrole = cursorSector.getString(cursorSector.getColumnIndex("jobrole"));
                            sectorObject.status = cursorSector.getString(cursorSector.getColumnIndex("status"));

                            System.out.println("jobrole----" + sectorObject.jobrole);
                            hashMapHavingAllJobroleObj.put(sectorObject.id, sectorObject);
                        } while (cursorSector.moveToNext());

                    }
                    if (cursorSector != null) {
                        cursorSector.close();
                    }

                    // The list and adapter are rebuilt so that the jobrole spinner's positions
                    // match the new sectorList, which userRegister indexes.
                    sectorList = new ArrayList<SectorObject>();
                    Set<Integer> keysSector = hashMapHavingAllJobroleObj.keySet();
                    for (Integer key : keysSector) {
                        SectorObject sectorObject = hashMapHavingAllJobroleObj.get(key);
                        sectorList.add(sectorObject);
                    }
                    SectorAdapter sectorAdapter = new SectorAdapter(RegisterActivity.this, R.layout.spinner_rows_sectors,sectorList,customFontRegular);
                    spinnerSector.setAdapter(sectorAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // The initial jobrole spinner shows only the placeholder until the skill listener fills
        // it.
        sectorList = new ArrayList<SectorObject>();
        Set<Integer> keysSector = hashMapHavingAllJobroleObj.keySet();
        for (Integer key : keysSector) {
            SectorObject sectorObject = hashMapHavingAllJobroleObj.get(key);
            sectorList.add(sectorObject);
        }
        SectorAdapter sectorAdapter = new SectorAdapter(RegisterActivity.this, R.layout.spinner_rows_sectors, sectorList,customFontRegular);
        spinnerSector.setAdapter(sectorAdapter);
    }

    /**
     * Configures the shared ImageLoader singleton that previews the chosen photo. It enables disc
     * caching and stretches images exactly to the view. It uses RGB_565, 2 bytes per pixel instead
     * of 4 for ARGB_8888, and a weak-reference memory cache.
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
        ImageLoaderConfiguration config = builder.

                build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Counts a network that is still connecting as available, so a request may start before the
     * link is fully up. It returns false when no active network exists.
     */
    public Boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    /**
     * Builds the non-cancellable wait dialog once, by showing it and dismissing it at once.
     * UserSignUpTask later calls show and dismiss on this same instance.
     */
    public void setUpWaitingDialog() {
        waitProgressDialog = ProgressDialog.show(RegisterActivity.this, getResources().getString(R.string.waiting_dialog_title_text), getResources().getString(R.string.waiting_dialog_message_text), false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }

    /**
     * Closes this activity, so the screen that started it shows again.
     */
    public void geToLoginScreen(View v) {
        finish();
    }

    /**
     * The choices are told apart by their label text, so any change to a label must also change
     * the matching comparison. "Cancel" only dismisses the chooser.
     */
    public void onSelectProfilePicture(View v) {

        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(
                RegisterActivity.this);
        builder.setTitle("Select Profile Image!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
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

    /**
     * Taking a photo needs both CAMERA and WRITE_EXTERNAL_STORAGE, because onActivityResult writes
     * the shot to external storage. They are requested one at a time. For example, with neither
     * granted, CAMERA is requested with code 200. On grant, onRequestPermissionsResult checks
     * storage and requests it with code 300. On that grant it launches the camera.
     */
    private void cameraIntent() {

        int permissionCheck = ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(RegisterActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_CODE);
        } else {

            int permissionCheckStorage = ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(RegisterActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_GALLERY_CODE_WITH_CAMERA);
            } else {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    }

    /**
     * The gallery path needs only storage permission. The custom pick action is expected to return
     * the file path in the "single_path" extra that onActivityResult reads.
     */
    private void galleryIntent() {

        int permissionCheck = ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(RegisterActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_GALLERY_CODE);
        } else {
            Intent i = new Intent("com.app.eduworld.ACTION_PICK");
            startActivityForResult(i, REQUEST_GALLERY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An interrupted request delivers no results: nothing was granted.
        if (grantResults.length == 0) {
            return;
        }
        // In each branch every result must be granted. The first denial shows a toast and returns
        // without launching anything.
        if (requestCode == REQUEST_CAMERA_CODE) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(RegisterActivity.this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The camera was just granted, but storage may still be missing. This repeats the
            // second half of cameraIntent so the request chain continues.
            int permissionCheckStorage = ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheckStorage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(RegisterActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_GALLERY_CODE_WITH_CAMERA);
            } else {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        } else if (requestCode == REQUEST_GALLERY_CODE_WITH_CAMERA) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(RegisterActivity.this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else if (requestCode == REQUEST_GALLERY_CODE) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(RegisterActivity.this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Intent i = new Intent("com.app.eduworld.ACTION_PICK");
            startActivityForResult(i, REQUEST_GALLERY);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results fall through, and any earlier selection stays as it was.
        if (resultCode == RegisterActivity.this.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {

                try {
                    // The capture intent carries no output URI, so the camera returns only a small
                    // bitmap in the "data" extra. That thumbnail is what gets saved and uploaded.
                    Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    thumbnail.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    // The file is named after the current time in milliseconds, which gives each
                    // capture its own file. Any exception in this chain, such as storage being
                    // unavailable, is caught below and leaves the selection unchanged.
                    File destination = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".png");
                    destination.createNewFile();
                    FileOutputStream fo = new FileOutputStream(destination);
                    // The finally block closes the stream even when the write throws.
                    try {
                        fo.write(bytes.toByteArray());
                    } finally {
                        fo.close();
                    }
                    final String sdcardPath = destination.getPath();
                    if (sdcardPath != null && sdcardPath.length() > 0) {
                        // The selection is recorded before the preview loads, so a failed preview
                        // still counts as a chosen image.
                        isProfileImageSelected = true;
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

                        // Swaps the select label for the remove label, so only the action that
                        // applies is offered.
                        txtRemoveProfilePic.setVisibility(View.VISIBLE);
                        txtSelectProfilePic.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_GALLERY) {

               // A null or empty path from the pick action is ignored, and the previous state
               // stays.
               final  String sdcardPath = data.getStringExtra("single_path");
                if (sdcardPath != null && sdcardPath.length() > 0) {
                    isProfileImageSelected = true;
                    selectedProfileImageFilePath = sdcardPath;
                    imageLoader.displayImage("file://" + sdcardPath, imgProfilePic,new SimpleImageLoadingListener() {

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

                    txtRemoveProfilePic.setVisibility(View.VISIBLE);
                    txtSelectProfilePic.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the selection state and restores the default image. The saved file on storage is not
     * deleted.
     */
    public void onRemoveProfilePicture(View v) {
        isProfileImageSelected = false;
        selectedProfileImageFilePath = "";
        imgProfilePic.setImageResource(R.drawable.profile);
        txtRemoveProfilePic.setVisibility(View.GONE);
        txtSelectProfilePic.setVisibility(View.VISIBLE);
    }

    public void userRegister(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The mobile number field's window token is used only to close the keyboard before any
        // alert appears.
        imm.hideSoftInputFromWindow(edttxt_login_scr_mobilenumber.getWindowToken(), 0);


        // The checks run in order, and only the first failing one shows its alert. For example,
        // with both the email and the address empty, only the email message appears.
        if (edttxt_login_scr_name.getText().toString() == null || edttxt_login_scr_name.getText().toString().length() == 0) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_emptyusername_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        } else if (edttxt_login_scr_email.getText().toString() == null || edttxt_login_scr_email.getText().toString().length() == 0) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_emptyemail_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        } else if (edttxt_login_scr_password.getText().toString() == null || edttxt_login_scr_password.getText().toString().length() == 0) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_emptypassword_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        }else if (edttxt_login_scr_password.getText().toString() != null && edttxt_login_scr_password.getText().toString().length() < 6) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_sixdigitpassword_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        } else if (edttxt_login_scr_mobilenumber.getText().toString() == null || edttxt_login_scr_mobilenumber.getText().toString().length() == 0) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_emptymobilenumber_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        } else if (edttxt_login_scr_mobilenumber.getText().toString() != null && edttxt_login_scr_mobilenumber.getText().toString().length() < 10) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_sixdigitmobilenumber_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        }else if (edttxt_login_scr_address.getText().toString() == null || edttxt_login_scr_address.getText().toString().length() == 0) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_emptyaddress_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        } else if (spinnerSkill.getSelectedItemPosition() == 0) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_emptyskill_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        } else if (spinnerSector.getSelectedItemPosition() == 0) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_emptysector_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        } else if (isProfileImageSelected == null || isProfileImageSelected != true) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_emptyprofile_image_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        } else if (selectedProfileImageFilePath == null || selectedProfileImageFilePath.length() == 0) {
            showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), getResources().getString(R.string.str_register_scr_toast_emptyprofile_image_text), getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);
        } else {
            // The ids come from skillList and sectorList at the selected positions. For example,
            // if skill position 2 holds id 7, then 7 is sent as "skill".
            if (isConnectedToInternet()) {
                UserSignUpTask userSignUpTask = new UserSignUpTask(edttxt_login_scr_name.getText().toString(), edttxt_login_scr_email.getText().toString(), edttxt_login_scr_password.getText().toString(), edttxt_login_scr_mobilenumber.getText().toString(), edttxt_login_scr_address.getText().toString(), skillList.get(spinnerSkill.getSelectedItemPosition()).id, sectorList.get(spinnerSector.getSelectedItemPosition()).id, selectedProfileImageFilePath, RegisterActivity.this);
                userSignUpTask.execute();
            } else {
                showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
            }
        }
    }


    /**
     * showNegativeButton picks between one button and two. The positive button's handler is empty
     * and relies on the dialog closing itself when a button is pressed. Every caller here passes
     * false.
     */
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this);

        if (showNegativeButton) {

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {


                        }
                    })
                    .setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });

        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {


                        }
                    });
        }

        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    /**
     * onPreExecute runs on the UI thread and shows the wait dialog. doInBackground posts the form,
     * parses the JSON reply and updates the local user table. onPostExecute returns to the UI
     * thread, dismisses the dialog and either reports the server message or opens OTP
     * verification. toast_message and userinfo carry results from the background step to
     * onPostExecute.
     */
    private class UserSignUpTask extends AsyncTask<Void, Void, Integer> {

        private final String user_name;
        private final String email;
        private final String password;
        private final String mobile_number;
        private final String address;
        private final int skill_id;
        private final int sector_id;
        private final String profile_image_path;
        private final Context context;
        private String toast_message = null;
        private UserInfo userinfo = null;



        UserSignUpTask(String user_name_f, String email_f, String password_f, String mobile_number_f, String address_f, int skill_id_f, int sector_id_f, String profile_image_path_f, Context context_f) {

            user_name = user_name_f;
            email = email_f;
            password = password_f;
            mobile_number = mobile_number_f;
            address = address_f;
            skill_id = skill_id_f;
            sector_id = sector_id_f;
            profile_image_path = profile_image_path_f;
            context = context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitProgressDialog != null) {
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            String statusMain = "";

            // Stays 0 unless the reply parses, so any network or parse failure is reported as a
            // failed sign-up.
            Integer status = 0;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // When no device token has been stored, "0" is sent in its place.
            String device_token = sharedPreferences.getString(ConfigShared_Pref.STRING_DEVICE_TOKEN, "0");

            String urlString = context.getResources().getString(R.string.str_web_service_url_registerUserAtSignUp);

            try {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);
                MultipartEntity reqEntity = new MultipartEntity();

                // Every field goes as a text part. The ids are turned into decimal strings with ""
                // + id, for example 7 becomes "7".
                reqEntity.addPart("user_name", new StringBody(user_name));
                reqEntity.addPart("email", new StringBody(email));
                reqEntity.addPart("password", new StringBody(password));
                reqEntity.addPart("mobile_number", new StringBody(mobile_number));
                reqEntity.addPart("address", new StringBody(address));
                reqEntity.addPart("skill", new StringBody("" + skill_id));
                reqEntity.addPart("sector", new StringBody("" + sector_id));
                // Identifies the device by Settings.Secure.ANDROID_ID alongside the fixed
                // "android" type.
                reqEntity.addPart("device_id", new StringBody(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
                reqEntity.addPart("device_type", new StringBody("android"));
                reqEntity.addPart("device_token", new StringBody(device_token));

                File file = new File(profile_image_path);
                FileBody bin = new FileBody(file);
                // When the image file no longer exists, an empty text part named profile_image is
                // sent instead of the file.
                if (file.exists()) {

                    reqEntity.addPart("profile_image", bin);
                    System.out.println("exists");
                } else {
                    reqEntity.addPart("profile_image", new StringBody(""));
                    System.out.println("exists not");
                }
                post.setEntity(reqEntity);
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();

                // The body is read before the connection manager shuts down. If the response has
                // no entity, EntityUtils.toString throws IllegalArgumentException. The catch below
                // then leaves statusMain as "".
                statusMain = EntityUtils.toString(resEntity);
                client.getConnectionManager().shutdown();
                if (resEntity != null) {
                    Log.i("RESPONSE", statusMain);

                }
            } catch (Exception ex) {
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error", "" + ex.getMessage());

            }

            System.out.println("response..." + statusMain);





            // An empty or non-JSON reply makes the JSONObject constructor throw. The catch then
            // leaves status at 0 and toast_message null, and onPostExecute shows the generic
            // null-response toast.
            try {
                JSONObject obj = new JSONObject(statusMain);
                status = obj.getInt("status");
                toast_message = obj.getString("message");

                // A nonzero status requires a user_info object. If a key inside it is missing, the
                // exception is caught and the status already read is still returned.
                if (status.intValue() != 0) {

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

                    ContentValues values = new ContentValues();

                    // The table is cleared on every successful reply. A row is written back only
                    // when is_verified is 1, so an unverified user leaves the table empty.
                    getContentResolver().delete(MyProvider.CONTENT_URI_USERTABLE, null, null);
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

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;

        }

        @Override
        protected void onPostExecute(final Integer status) {

            super.onPostExecute(status);
            // When the activity's fragment manager is destroyed, the activity is gone, so no
            // dialog or navigation is attempted.
            if (getSupportFragmentManager().isDestroyed()) return;
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }
            // Status 0 shows the server's message in an alert when the JSON carried one. Otherwise
            // a centred toast with the generic null-response text appears.
            if (status.intValue() == 0) {

                if(toast_message!=null){

                    showAlertView(getResources().getString(R.string.str_register_scr_dialog_title), toast_message, getResources().getString(R.string.str_register_scr_dialog_positive_button_text), "", false);

                }else{
                    Toast toast = Toast.makeText(RegisterActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // The OTP screen gets the phone number and the user id as a string. This activity
                // is not finished, so it stays underneath.
                Intent intent = new Intent(RegisterActivity.this, OtpVerificationAtSignInActivity.class);
                Bundle b = new Bundle();
                b.putString("phone_number", userinfo.mobile_number);
                b.putString("user_id", ""+userinfo.user_id);

                intent.putExtras(b);
                startActivity(intent);

            }
        }
    }
}
