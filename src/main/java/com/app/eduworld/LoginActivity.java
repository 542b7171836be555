/*
 * Runs the login screen: it checks the mobile number, batch id and password fields, asks the user
 * to confirm they are at the training center, reads a GPS position, and posts the credentials,
 * coordinates and device details to a login web service on a background task. The JSON reply
 * decides the next screen. A verified user is saved as the only row in the user table, flagged as
 * logged in, and sent to the home screen. An unverified user goes to OTP verification. The
 * activity and its task share the waiting dialog and the confirmation dialog, which onCreate and
 * userLogin must set up before the task runs.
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
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.eduworld.model.UserInfo;
import com.app.eduworld.sendlocation.GPSTracker;
import com.app.eduworld.utilities.ConfigShared_Pref;
import com.app.eduworld.utilities.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Screen
 */
public class LoginActivity extends AppCompatActivity {
    TextView txtLoginTop;
    TextView txtLoginMid;
    TextView textViewCreateAccount;
    TextView textViewForgotPassword;
    TextView txtLogin;
    EditText edttxt_login_scr_mobilenumber;
    EditText edttxt_login_scr_password;
    EditText edttxt_login_scr_batchid;

    /**
     * Created once in setUpWaitingDialog and then only shown and dismissed by UserLoginTask, so it
     * must exist before any login task starts.
     */
    ProgressDialog waitProgressDialog;

    Typeface customFontRegular;
    Typeface customFontBold;

    /**
     * Matched against the request code in onRequestPermissionsResult to tell this location request
     * apart from others.
     */
    int REQUEST_LOCATION_CODE = 1001;
    /**
     * Zero on either axis means no usable fix; both are reset at the start of each login attempt
     * and after a failed GPS lookup.
     */
    double latitude = 0,longitude = 0;

    /**
     * Holds the "Are You At Training Center?" dialog so its own button handlers can cancel it;
     * showAlertView uses a local variable of the same name and never touches this field.
     */
    AlertDialog alert = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before any UserLoginTask, because onPreExecute only shows the dialog when this
        // field is non-null.
        setUpWaitingDialog();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // Asks for fine location only when it is not already granted; the answer comes back in
            // onRequestPermissionsResult with REQUEST_LOCATION_CODE.
            int permissionCheck = ContextCompat.checkSelfPermission(LoginActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION);

            if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_CODE);
            }
        }

        // Every time the login screen is created, all rows are removed from the user table, so no
        // earlier user's data survives into a new login; any failure is ignored so the screen
        // still opens.
        try {
            getContentResolver().delete(MyProvider.CONTENT_URI_USERTABLE, null, null);
        } catch (Exception e) {

        }


        // Loaded from the app's assets folder; a missing font file makes createFromAsset throw and
        // onCreate fail.
        customFontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        txtLoginTop = (TextView)findViewById(R.id.txtLoginTop);
        txtLoginMid = (TextView)findViewById(R.id.txtLoginMid);
        edttxt_login_scr_mobilenumber = (EditText) findViewById(R.id.edttxt_login_scr_mobilenumber);
        edttxt_login_scr_password = (EditText) findViewById(R.id.edttxt_login_scr_password);
        edttxt_login_scr_batchid = (EditText) findViewById(R.id.edttxt_login_scr_batchid);
        textViewCreateAccount = (TextView) findViewById(R.id.textViewCreateAccount);
        textViewForgotPassword = (TextView) findViewById(R.id.textViewForgotPassword);
        txtLogin = (TextView) findViewById(R.id.txtLogin);

        txtLoginTop.setTypeface(customFontBold);
        txtLoginMid.setTypeface(customFontRegular);
        edttxt_login_scr_mobilenumber.setTypeface(customFontRegular);
        edttxt_login_scr_password.setTypeface(customFontRegular);
        edttxt_login_scr_batchid.setTypeface(customFontRegular);
        textViewCreateAccount.setTypeface(customFontBold);
        textViewForgotPassword.setTypeface(customFontBold);
        txtLogin.setTypeface(customFontBold);

    }

    //sign in button click method
    public void userLogin(View v){

        //hide keyboard on clicking the login button.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token works here; the mobile number field is used only to reach the
        // window's keyboard.
        imm.hideSoftInputFromWindow(edttxt_login_scr_mobilenumber.getWindowToken(), 0);

        //validate mobile number entered by the user
        if (edttxt_login_scr_mobilenumber.getText().toString() == null || edttxt_login_scr_mobilenumber.getText().toString().length() == 0) {
            //mobile number field is empty, throw error.
            showAlertView(getResources().getString(R.string.str_login_scr_dialog_title), getResources().getString(R.string.str_login_scr_toast_emptymobilenumber_text), getResources().getString(R.string.str_login_scr_dialog_positive_button_text), "", false);

        } else if (edttxt_login_scr_mobilenumber.getText().toString() != null && edttxt_login_scr_mobilenumber.getText().toString().length() < 10) {
            //mobile number must have at least 10 digits
            showAlertView(getResources().getString(R.string.str_login_scr_dialog_title), getResources().getString(R.string.str_login_scr_toast_sixdigitmobilenumber_text), getResources().getString(R.string.str_login_scr_dialog_positive_button_text), "", false);

        } else if (edttxt_login_scr_batchid.getText().toString() == null || edttxt_login_scr_batchid.getText().toString().length() == 0) {
            //batch id entered by the user is empty
            showAlertView(getResources().getString(R.string.str_login_scr_dialog_title), getResources().getString(R.string.str_login_scr_toast_emptybatchid_text), getResources().getString(R.string.str_login_scr_dialog_positive_button_text), "", false);

        } else if (edttxt_login_scr_password.getText().toString() == null || edttxt_login_scr_password.getText().toString().length() == 0) {
            //password field is empty
            showAlertView(getResources().getString(R.string.str_login_scr_dialog_title), getResources().getString(R.string.str_login_scr_toast_emptypassword_text), getResources().getString(R.string.str_login_scr_dialog_positive_button_text), "", false);

        } else if (edttxt_login_scr_password.getText().toString() != null && edttxt_login_scr_password.getText().toString().length() < 6) {
            //password must have at least 6 characters
            showAlertView(getResources().getString(R.string.str_login_scr_dialog_title), getResources().getString(R.string.str_login_scr_toast_sixdigitpassword_text), getResources().getString(R.string.str_login_scr_dialog_positive_button_text), "", false);

        } else {

            // Clears coordinates from an earlier attempt so a stale position is never sent if this
            // attempt cannot get a fix.
            latitude = 0;
            longitude = 0;
            // Connectivity is checked before the confirmation dialog, so with no network the user
            // sees only the no-internet alert and no location is requested.
            if (isConnectedToInternet()) {

                // The dialog cannot be dismissed by back or outside touches, so the user must pick
                // Confirm or Not.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setMessage("Are You At Training Center?");
                builder1.setCancelable(false);

                builder1.setPositiveButton(
                        "Confirm",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                GPSTracker gps = new GPSTracker(LoginActivity.this);
                                // Location is read only after the user confirms; if the tracker
                                // reports it cannot get a location, its settings alert is shown
                                // instead and no request is sent.
                                if (gps.canGetLocation()) {

                                    latitude = gps.getLatitude();
                                    longitude = gps.getLongitude();
                                    // A fix with either coordinate exactly 0 is rejected, e.g.
                                    // latitude 12.97 with longitude 0 shows "Unable To Get Your
                                    // Location." and returns without starting the task.
                                    if(latitude == 0 || longitude == 0){
                                        if (alert != null){
                                            alert.cancel();
                                        }
                                        showAlertView(getResources().getString(R.string.str_login_scr_dialog_title), "Unable To Get Your Location.", getResources().getString(R.string.str_login_scr_dialog_positive_button_text), "", false);
                                        return;
                                    }
                                    if (alert != null){
                                        alert.cancel();
                                    }

                                    // Field text is captured now, so later edits do not affect
                                    // this request; coordinates become text by concatenation, e.g.
                                    // 12.97 becomes "12.97".
                                    UserLoginTask userLoginTask = new UserLoginTask(edttxt_login_scr_mobilenumber.getText().toString(), edttxt_login_scr_password.getText().toString(), edttxt_login_scr_batchid.getText().toString(), "" + latitude, "" + longitude, LoginActivity.this);
                                    userLoginTask.execute();

                                } else {
                                    gps.showSettingsAlert();
                                    latitude = 0;
                                    longitude = 0;
                                }
                            }
                        });

                builder1.setNegativeButton(
                        "Not",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if (alert != null){
                                    alert.cancel();
                                }
                            }
                        });

                // Stored in the field rather than a local so the Confirm and Not handlers above
                // can cancel it.
                alert = builder1.create();
                alert.setTitle("");
                alert.show();
            } else {
                showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
            }
        }

    }

    /**
     * showAlertView()
     * shows an alert message
     */
    private void showAlertView(String title,String message,String positiveButtonTitle,String negativeButtonTitle,Boolean showNegativeButton) {
        // Builds a one-off, non-cancelable dialog; only the positive button, or the negative one
        // when showNegativeButton is true, closes it. Every call in this class passes false and an
        // empty negative title, so only the single-button branch runs.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

        if(showNegativeButton){

            builder1.setMessage(message);
            builder1.setCancelable(false);

            builder1.setPositiveButton(
                    positiveButtonTitle,
                    new DialogInterface.OnClickListener() {
                        // Empty on purpose: an AlertDialog button click already dismisses the
                        // dialog, so nothing more is needed.
                        public void onClick(DialogInterface dialog, int id) {}
                    });

            builder1.setNegativeButton(
                    negativeButtonTitle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }else{

            builder1.setMessage(message);
            builder1.setCancelable(false);

            builder1.setPositiveButton(
                    positiveButtonTitle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {}
                    });
        }

        // This local shadows the alert field, so these message dialogs never replace or cancel the
        // stored confirmation dialog.
        AlertDialog alert = builder1.create();
        alert.setTitle(title);
        alert.show();

    }


    /**
     * checks whether device have internet connection or not
     */
    public Boolean isConnectedToInternet(){
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when the device has no active network, which gives false; a network that is still
        // connecting counts as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }


    /**
     * set up a waiting dialog which appears while performing user login
     */
    public void setUpWaitingDialog(){
        // ProgressDialog.show builds and shows the dialog at once; it is dismissed right away so
        // it exists hidden, ready for UserLoginTask to show and dismiss.
        waitProgressDialog = ProgressDialog.show(this,getResources().getString(R.string.waiting_dialog_title_text),
                getResources().getString(R.string.waiting_dialog_message_text),false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }


    /**
     * async task class for performing user login operation
     */
    private class UserLoginTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Copies of the user's input and coordinates taken when the task is built; toast_message
         * and userinfo stay null until a reply is parsed.
         */
        private String password = null;
        private String mobile_number = null;
        private String batch_id= null;
        private String latitude = null;
        private String longitude = null;
        private String toast_message = null;
        private Context context = null;
        private UserInfo userinfo = null;

        UserLoginTask(String mobile_number_f,String password_f,String batch_id_f,String latitude_f,String longitude_f,Context context_f) {
            password = password_f;
            batch_id = batch_id_f;
            latitude = latitude_f;
            longitude = longitude_f;
            mobile_number = mobile_number_f;
            context = context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared waiting dialog on the main thread before the request; onPostExecute
            // dismisses it.
            if(waitProgressDialog != null){
                waitProgressDialog.show();
            }

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // 0 means failure; it stays 0 when the request or the JSON parsing fails before a
            // status is read.
            Integer status = 0;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Falls back to "0" when no device token has been saved under this key yet.
            String device_token = sharedPreferences.getString(ConfigShared_Pref.STRING_DEVICE_TOKEN, "0");

            String WebServiceURL = context.getResources().getString(R.string.str_web_service_url_loginUser);
            System.out.println("web service url - loginUser ---" + WebServiceURL);

            RestClient client = new RestClient(WebServiceURL);
            client.AddParam("password", password);
            client.AddParam("mobile_number", mobile_number);
            client.AddParam("batch_id", batch_id);
            client.AddParam("lat", latitude);
            client.AddParam("long", longitude);
            // The device's Settings.Secure.ANDROID_ID is sent as the device identifier.
            client.AddParam("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            client.AddParam("device_type", "android");
            client.AddParam("device_token", device_token);

            // Request failures are only printed; the code still reads whatever response the client
            // holds and leaves it to the JSON parsing to fail.
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = client.getResponse();
            System.out.println("response - loginUser ---" + response);


            try {
                // The reply must hold an int "status" and a string "message"; a missing key throws
                // JSONException, which is caught below, and any status already read is still
                // returned.
                JSONObject obj = new JSONObject(response);
                status = obj.getInt("status");
                toast_message = obj.getString("message");
                // Any non-zero status counts as success and requires a "user_info" object; a
                // missing field throws after status is already set.
                if(status != 0){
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

                    // Clears the user table before any insert, so after a successful login it
                    // holds at most this one user's row.
                    getContentResolver().delete(MyProvider.CONTENT_URI_USERTABLE, null, null);

                    // Only verified users are stored, and batch_id is read from the reply only in
                    // that case; unverified users leave the table empty.
                    if(userinfo.is_verified == 1){
                        userinfo.batch_id = user_info.getInt("batch_id");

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
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return status;

        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // Stops when the activity has been destroyed during the request, so no dialog or
            // screen change is attempted on a dead activity.
            if (getSupportFragmentManager().isDestroyed()) return;

            if(waitProgressDialog != null){
                waitProgressDialog.dismiss();
            }


            // On failure the server's message is shown if one was parsed; otherwise, as when the
            // reply could not be read, a centered toast shows the null-response text.
            if(status == 0){
                if(toast_message!= null){
                    showAlertView(getResources().getString(R.string.str_login_scr_dialog_title), toast_message,
                            getResources().getString(R.string.str_login_scr_dialog_positive_button_text), "",
                            false);
                }else{
                    Toast toast = Toast.makeText(LoginActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }else{
                // Success with is_verified equal to 1 goes home; any other value goes to OTP
                // verification.
                if(userinfo.is_verified == 1){
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Records the logged-in state in default preferences; apply writes it
                    // asynchronously.
                    editor.putBoolean(ConfigShared_Pref.STRING_IS_USER_LOGGED_IN, true);
                    editor.apply();

                    Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                    // CLEAR_TOP with NEW_TASK plus finish() removes the login screen, so back from
                    // home does not return here.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();


                }else {

                    // Unverified users keep the login screen in the back stack; the OTP screen
                    // gets the phone number and the user id, both as string extras.
                    Intent i = new Intent(LoginActivity.this, OtpVerificationAtLoginActivity.class);
                    Bundle b = new Bundle();
                    b.putString("phone_number", userinfo.mobile_number);
                    b.putString("user_id", "" + userinfo.user_id);
                    i.putExtras(b);
                    startActivity(i);
                }
            }

        }
    }


    /**
     * on Clicking create account button
     */
    public void goToRegisterScreen(View v){
        // Opens registration on top of the login screen without finishing it, so back returns
        // here.
        Intent i = new Intent(this, RegisterActivity.class);
        startActivity(i);
    }

    /**
     * on Clicking Forgot Password button
     */
    public void goToPasswordResetScreen(View v) {
        // Opens the first password reset screen on top of the login screen, which stays in the
        // back stack.
        Intent i = new Intent(this, ResetPasswordOneActivity.class);
        startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // For the location request, any denied result shows a toast and returns before super is
        // called; an empty result array, as when the request is interrupted, passes the loop and
        // reaches super.
        if(requestCode == REQUEST_LOCATION_CODE){
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(LoginActivity.this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



}
