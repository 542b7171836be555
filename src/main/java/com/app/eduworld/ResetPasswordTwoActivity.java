/*
 * Handles the second step of a password reset. The user id and phone number arrive from the
 * previous screen. The user types the OTP sent to that number and a new password twice; these are
 * checked locally and then posted to the server in a background task. A resend link stays disabled
 * while a countdown runs, and a successful resend starts the countdown again. Both tasks share one
 * wait dialog and the alert helper, treat a server status of 0 as failure, and a successful reset
 * opens the login screen.
 */
package com.app.eduworld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.eduworld.model.AppConstants;
import com.app.eduworld.utilities.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordTwoActivity extends AppCompatActivity {
    // Global variable declaration
    Typeface customFontRegular, customFontBold ;
    TextView txtPasswordTop, txtPhoneNumber, txtTimer, txtResendOTP, txtReset;
    EditText editOtp, editNewPassword, editConfirmNewPassword ;
    Toolbar toolbar ;

    /**
     * Both are set only from the launching intent's extras and stay null if the extras are absent.
     * The submit handler checks them before sending; the resend handler passes them on as they
     * are.
     */
    String userid_Global = null, phoneNumber_Global = null ;

    /**
     * Created once in setUpWaitingDialog and then shown and dismissed by both tasks around each
     * request, so the screen only ever holds this one progress dialog.
     */
    ProgressDialog waitProgressDialog ;
    /**
     * Holds the countdown that is currently running. A successful resend replaces it with a new
     * timer, and onDestroy cancels whichever one the field holds at that moment.
     */
    CountDownTimer countDownTimer ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_two);
        // Keeps the soft keyboard hidden when the screen first appears, even though the layout has
        // editable fields that can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before any task starts, because each task's onPreExecute only shows the dialog
        // when this field is non-null.
        setUpWaitingDialog();

        /***********************************************Toolbar****************************************/
        // Application Toolbar (ActionBar)
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Up Action Button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the Up arrow; a press on it reaches onOptionsItemSelected as
            // android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.str_reset_password_scr_two_actionBarTitle));
        }

        /******************************************Retrieving data from previous activity************************************************/
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            phoneNumber_Global = extras.getString("phone_number");
            userid_Global = extras.getString("user_id");
        }

        /****************************************************Loading Fonts**********************************************/
        customFontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");//Loading Custom Font Roboto-Light
        customFontBold    = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");//Loading Custom Font Roboto-Bold

        /****************************************************set up the References of Resources **********************************************/
        txtResendOTP = (TextView) findViewById(R.id.txtResendOTP);
        // Resend starts disabled, and only a countdown's onFinish enables it.
        txtResendOTP.setEnabled(false);
        txtTimer = (TextView) findViewById(R.id.txtTimer);
        txtPasswordTop = (TextView) findViewById(R.id.txtPasswordTop);
        txtPhoneNumber = (TextView) findViewById(R.id.txtPhoneNumber);
        if(phoneNumber_Global != null)
        {
            // The phone number is appended directly after the resource text, with no separator
            // added here.
            txtPhoneNumber.setText(getResources().getString(R.string.str_reset_password_scr_two_code_sent_text)+phoneNumber_Global);
        }
        editOtp = (EditText) findViewById(R.id.editOtp);
        editNewPassword = (EditText) findViewById(R.id.editNewPassword);
        editConfirmNewPassword = (EditText) findViewById(R.id.editConfirmNewPassword);
        txtReset =  (TextView) findViewById(R.id.txtReset);

        /******************************************Assigning Custom Font to References *******************************************/
        txtResendOTP.setTypeface(customFontRegular);
        txtTimer.setTypeface(customFontRegular);
        txtPasswordTop.setTypeface(customFontBold);
        txtPhoneNumber.setTypeface(customFontRegular);
        editOtp.setTypeface(customFontRegular);
        editNewPassword.setTypeface(customFontRegular);
        editConfirmNewPassword.setTypeface(customFontRegular);
        txtReset.setTypeface(customFontBold);

        //*******************************************onClickListeners**************************************************************************
        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Hides the keyboard using the OTP field's window token; every field on this
                // screen shares that window, so the keyboard closes whichever field had focus.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editOtp.getWindowToken(), 0);

                // The checks run in a fixed order and stop at the first failure, each with its own
                // alert: OTP present, OTP at least 4 characters, new password present, at least 6
                // characters, confirmation present, and confirmation equal to the new password.
                // For example, OTP "123" stops at the OTP length check even if the passwords are
                // also wrong.
                if ((editOtp.getText().toString() != null) && (editOtp.getText().toString().length() != 0)) //The OTP field should not be empty
                {
                    if ((editOtp.getText().toString() != null) && (editOtp.getText().toString().length() >= 4)) //If otp length is less than 4 then showing an alert on the screen
                    {
                        if ((editNewPassword.getText().toString() != null) && (editNewPassword.getText().toString().length() != 0)) //The New Password field should not be empty
                        {
                            if ((editNewPassword.getText().toString() != null) && (editNewPassword.getText().toString().length() >= 6)) //If password length is less than 6 then showing an alert on the screen
                            {
                                if ((editConfirmNewPassword.getText().toString() != null) && (editConfirmNewPassword.getText().toString().length() != 0)) //The Confirm Password field should not be empty
                                {
                                    // String.equals compares exactly, so case and trailing spaces
                                    // count: "secret1" and "secret1 " do not match and show the
                                    // mismatch alert.
                                    if (editNewPassword.getText().toString().equals(editConfirmNewPassword.getText().toString())) //New Password and Confirm Password must match
                                    {
                                        // If either value is null, the tap ends here with no alert
                                        // and no request.
                                        if((userid_Global != null) && (phoneNumber_Global != null))//Checking that user id and phone number were received
                                        {
                                            if (isConnectedToInternet()) //If there is internet connection work happens here
                                            {
                                                // The field texts are read at tap time and stored in
                                                // the task's final fields, so edits made while the
                                                // request runs don't change what is sent.
                                                ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask(userid_Global, editOtp.getText().toString(), editNewPassword.getText().toString(), phoneNumber_Global, ResetPasswordTwoActivity.this); // If Password and Confirm password match and internet exists then launching AsyncTask for forgot password service call
                                                forgotPasswordTask.execute();
                                            } else // If there is no internet connection then AlertDialog will appear on the screen
                                            {
                                                showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                                            }
                                        }
                                    }
                                    else  //If confirm password and new Password do not match then showing an alert on the screen
                                    {
                                        showAlertView(getResources().getString(R.string.str_reset_password_two_scr_dialog_title), getResources().getString(R.string.str_forgot_password_scr_two_toast_notmatchedpassword_text),getResources().getString(R.string.str_reset_password_two_scr_dialog_positive_button_text), "", false);
                                    }
                                }
                                else  //If the Confirm Password field is empty then showing an alert on the screen
                                {
                                    showAlertView(getResources().getString(R.string.str_reset_password_two_scr_dialog_title), getResources().getString(R.string.str_forgot_password_scr_two_toast_emptypasswordconform_text),getResources().getString(R.string.str_reset_password_two_scr_dialog_positive_button_text), "", false);
                                }
                            }
                            else //If password length is less than 6 then showing an alert on the screen
                            {
                                showAlertView(getResources().getString(R.string.str_reset_password_two_scr_dialog_title), getResources().getString(R.string.str_forgot_password_scr_two_toast_sixdigitpassword_text),getResources().getString(R.string.str_reset_password_two_scr_dialog_positive_button_text), "", false);
                            }
                        }
                        else //The New Password field should not be empty
                        {
                            showAlertView(getResources().getString(R.string.str_reset_password_two_scr_dialog_title), getResources().getString(R.string.str_forgot_password_scr_two_toast_emptypassword_text),getResources().getString(R.string.str_reset_password_two_scr_dialog_positive_button_text), "", false);
                        }
                    }
                    else //If otp length is less than 4 then showing an alert on the screen
                    {
                        showAlertView(getResources().getString(R.string.str_reset_password_two_scr_dialog_title), getResources().getString(R.string.str_forgot_password_scr_two_otp_enter_sixdigitotp),getResources().getString(R.string.str_reset_password_two_scr_dialog_positive_button_text), "", false);
                    }
                }
                else //The OTP field should not be empty
                {
                    showAlertView(getResources().getString(R.string.str_reset_password_two_scr_dialog_title), getResources().getString(R.string.str_forgot_password_scr_two_toast_emptyotp_text),getResources().getString(R.string.str_reset_password_two_scr_dialog_positive_button_text), "", false);
                }
            }
        });

        txtResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editOtp.getWindowToken(), 0);

                if (isConnectedToInternet()) //If there is internet connection work happens here
                {
                    // Clears the OTP and both password fields before the new code is requested, so
                    // the form starts empty for the new code.
                    editOtp.setText("");
                    editNewPassword.setText("");
                    editConfirmNewPassword.setText("");

                    //Lanuching Asynctask for resend otp service call
                    ResendOTPTask resendOTPTask = new ResendOTPTask(userid_Global, phoneNumber_Global, ResetPasswordTwoActivity.this);
                    // The wait dialog is shown in the task's onPreExecute before the request
                    // leaves the main thread.
                    resendOTPTask.execute();
                }
                else // If there is no internet connection then AlertDialog will appear on the screen
                {
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }
            }
        });

        // Countdown before the OTP can be resent
        countDownTimer = new CountDownTimer(AppConstants.INTEGER_FOR_RESEND_OTP_TIME_COUNTER, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                // Shows whole seconds left in the form 00:ss, with the minutes always 00. Values
                // of 10 or more print as they are, and smaller ones get a leading zero: 45000 ms
                // gives "00:45" and 7000 ms gives "00:07". Integer division drops the fraction, so
                // 7999 ms also shows "00:07".
                if (millisUntilFinished / 1000 > 9)
                {
                    String strTimer = "00:" + (millisUntilFinished / 1000);
                    txtTimer.setText(strTimer);
                }
                else
                {
                    String strTimer = "00:0" + (millisUntilFinished / 1000);
                    txtTimer.setText(strTimer);
                }
            }

            @Override
            public void onFinish()
            {
                // When the countdown ends, resend becomes usable and the timer text disappears; a
                // successful resend reverses both.
                txtResendOTP.setEnabled(true);
                txtTimer.setVisibility(View.GONE);
            }
        }.start();

    }

    // The countdown holds this screen until it ends, so it stops with the screen.
    @Override
    protected void onDestroy()
    {
        // Cancels only the timer in the field: the one from onCreate, or the one started by the
        // latest successful resend.
        countDownTimer.cancel();
        super.onDestroy();
    }

    //Method for Showing AlertDialog
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton)
    {
        // Callback Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Every caller in this class passes false, so only the single-button branch runs. The
        // listeners are empty because an AlertDialog button dismisses its dialog on its own.
        if (showNegativeButton)
        {
            // With setCancelable(false), Back and taps outside the dialog don't close it; only a
            // button does.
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
        }
        else
        {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
        }

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        // The title is applied to the built dialog just before it is shown.
        alert.show();
    }

    //method for Checking Internet Connection at runtime
    public Boolean isConnectedToInternet() {

        Boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no active network, which gives false. A
        // network that is still connecting already counts as connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            isConnected = true;
        } else {
            isConnected = false;
        }
        return isConnected;
    }

    //method for setting up the wait dialog
    public void setUpWaitingDialog()
    {
        // ProgressDialog.show creates and displays the dialog, and it is dismissed at once. It
        // then exists but stays hidden until a task calls show() on it. Because it is not
        // cancelable, Back can't close it while a request runs.
        waitProgressDialog = ProgressDialog.show(this, "Loading...", "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The Up arrow just finishes this screen, returning to whatever screen launched it.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /***********************************************ResendOTPTask Started Here*************************************************************************/
    private class ResendOTPTask extends AsyncTask<Void, Void, Integer>
    {
        /**
         * The user id, phone number and context are fixed at construction, so the background
         * thread reads these copies and never the activity's fields.
         */
        private final String user_id;
        private final String mobile_number;
        private final Context context ;
        /**
         * Written on the background thread from the server's "message" and read in onPostExecute.
         * It stays null if parsing fails before that key is read.
         */
        private String toast_message = null ;

        ResendOTPTask(String userid, String phoneNumber, Context appContext)
        {
            user_id = userid;
            mobile_number = phoneNumber;
            context = appContext;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if(waitProgressDialog != null)
            {
                // The shared dialog stays on screen for the whole request and is dismissed in
                // onPostExecute.
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            String WebServiceURL = null;
            Integer response_status = 0; //Response status for the web service is set to initially 0
            // Calling the resend OTP service at the server
            WebServiceURL = context.getResources().getString(R.string.str_web_service_url_resendOTPAtForgotPasswordTwo);
            System.out.println("web service url - resendOTPAtForgotPasswordTwo ---" + WebServiceURL);
            RestClient restClient = new RestClient(WebServiceURL);
            // Prefixing with an empty string turns the id into text, so a null id is sent as the
            // text "null".
            restClient.AddParam("user_id", "" + user_id);
            restClient.AddParam("mobile_number", mobile_number);

            try {
                // A failed request is only printed, and the code goes on to read whatever response
                // the client holds.
                restClient.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = restClient.getResponse();
            System.out.println("response - resendOTPAtForgotPasswordTwo ---"+response);

            try {
                // If the body isn't JSON or lacks "status", response_status stays 0, which
                // onPostExecute treats as failure. If "status" parses but "message" is missing,
                // the status is kept and toast_message stays null.
                JSONObject json = new JSONObject(response);

                response_status = json.getInt("status");
                toast_message = json.getString("message");
                switch (response_status)
                {
                    case 0:
                        break;
                    case 1:
                        break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return response_status;
        }

        @Override
        protected void onPostExecute(Integer response_status)
        {
            super.onPostExecute(response_status);
            // Skips every UI step once the activity's fragment manager reports it destroyed, so no
            // dialog, toast or timer is started for a closed screen.
            if (getSupportFragmentManager().isDestroyed()) return;

            if(waitProgressDialog != null)
            {
                waitProgressDialog.dismiss();
            }

            // Status 0 means failure: the server's message is shown in an alert, or a generic
            // toast appears if there is no message. Any other status is taken as success.
            if(response_status == 0)
            {
                if (toast_message != null)
                {
                    showAlertView(getResources().getString(R.string.str_reset_password_two_scr_dialog_title), toast_message,  getResources().getString(R.string.str_reset_password_two_scr_dialog_positive_button_text), "", false);
                }
                else
                {
                    Toast toast = Toast.makeText(ResetPasswordTwoActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG); // If the server fails to run and returns null then this toast will work
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else
            {
                // On success, the server's message is shown as a short centered toast. The timer
                // is then shown again and resend is disabled until the new countdown ends.
                Toast toast = Toast.makeText(ResetPasswordTwoActivity.this, toast_message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                txtTimer.setVisibility(View.VISIBLE);
                txtResendOTP.setEnabled(false);

                // Restart the countdown before the OTP can be resent again
                countDownTimer = new CountDownTimer(AppConstants.INTEGER_FOR_RESEND_OTP_TIME_COUNTER, 1000)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        // Same 00:ss formatting as the countdown in onCreate, so a change to
                        // either copy must be made in both places.
                        if (millisUntilFinished / 1000 > 9)
                        {
                            String strTimer = "00:" + (millisUntilFinished / 1000);
                            txtTimer.setText(strTimer);
                        }
                        else
                        {
                            String strTimer = "00:0" + (millisUntilFinished / 1000);
                            txtTimer.setText(strTimer);
                        }
                    }

                    @Override
                    public void onFinish()
                    {
                        // As in onCreate, resend becomes usable again only when this countdown
                        // finishes.
                        txtResendOTP.setEnabled(true);
                        txtTimer.setVisibility(View.GONE);
                    }
                }.start();
            }
        }
    }
    /********************************************************ResendOTPTask Ended Here********************************************************************/

    /***********************************************ForgotPasswordTask Started Here*************************************************************************/
    private class ForgotPasswordTask extends AsyncTask<Void, Void, Integer>
    {
        /**
         * The OTP and password come from the fields at tap time, and the ids come from the intent
         * extras that were already checked for null.
         */
        private final String user_id;
        private final String otp;
        private final String password;
        private final String mobile_number;
        private final Context context ;
        /**
         * Filled from the server's "message" in doInBackground and shown to the user in
         * onPostExecute.
         */
        private String toast_message = null ;

        ForgotPasswordTask(String userid, String otpvalue, String passwordvalue, String phoneNumber, Context appContext)
        {
            user_id = userid;
            otp = otpvalue;
            password = passwordvalue;
            mobile_number = phoneNumber;
            context = appContext;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if(waitProgressDialog != null)
            {
                // The wait dialog stays up while the reset request runs and is dismissed in
                // onPostExecute.
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            String WebServiceURL = null;
            Integer response_status = 0; //Response status for the web service is set to initially 0
            // Calling the forgot password service at the server
            WebServiceURL = context.getResources().getString(R.string.str_web_service_url_forgotPasswordOutsideTwo);
            System.out.println("web service url - forgotPasswordOutsideTwo ---" + WebServiceURL);
            RestClient restClient = new RestClient(WebServiceURL);
            // Each value is prefixed with an empty string, so every parameter is sent as text and
            // a null becomes "null".
            restClient.AddParam("user_id", "" + user_id);
            restClient.AddParam("otp", "" + otp);
            restClient.AddParam("password", "" + password);
            restClient.AddParam("mobile_number", "" + mobile_number);

            try {
                // Any exception from the request is only printed; the response is still read
                // below.
                restClient.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = restClient.getResponse();
            System.out.println("response - forgotPasswordOutsideTwo ---"+response);

            try {
                // A body that can't be parsed, or that has no "status", leaves response_status at
                // 0 and so counts as a failed reset.
                JSONObject json = new JSONObject(response);

                response_status = json.getInt("status");
                toast_message = json.getString("message");
                switch (response_status)
                {
                    case 0:
                        break;
                    case 1:
                        break;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return response_status;
        }

        @Override
        protected void onPostExecute(Integer response_status)
        {
            super.onPostExecute(response_status);
            // Returns before touching the dialog or views if the activity has already been
            // destroyed.
            if (getSupportFragmentManager().isDestroyed()) return;

            if(waitProgressDialog != null)
            {
                waitProgressDialog.dismiss();
            }

            // Status 0 keeps the user on this form with the server's message or the generic
            // null-response toast, so the fields can be corrected and sent again.
            if(response_status == 0)
            {
                if (toast_message != null)
                {
                    showAlertView(getResources().getString(R.string.str_reset_password_two_scr_dialog_title), toast_message,  getResources().getString(R.string.str_reset_password_two_scr_dialog_positive_button_text), "", false);
                }
                else
                {
                    Toast toast = Toast.makeText(ResetPasswordTwoActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG); // If the server fails to run and returns null then this toast will work
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else
            {
                Toast toast = Toast.makeText(ResetPasswordTwoActivity.this, toast_message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // On success, the login screen opens. FLAG_ACTIVITY_CLEAR_TOP removes the
                // activities above an existing login instance in the task, this one included.
                Intent intent = new Intent(ResetPasswordTwoActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//clear activities above the login screen
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
    /********************************************************ForgotPasswordTask Ended Here********************************************************************/
}
