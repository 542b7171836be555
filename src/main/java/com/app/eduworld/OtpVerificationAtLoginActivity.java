/*
 * Runs the one-time-code step of login. It reads a phone number and user id from the launching
 * intent, takes the code the user types, and posts it to a web service. A countdown keeps the
 * resend link disabled until it runs out. Two AsyncTasks send their requests through RestClient
 * off the main thread and report back on it, sharing one progress dialog and the activity's views.
 * Both tasks treat a nonzero "status" in the JSON reply as success. A confirmed code stores the
 * returned user in the provider's user table and, after a fade-in of a verified mark, returns to
 * LoginActivity; a resent code restarts the countdown.
 */
package com.app.eduworld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.eduworld.model.AppConstants;
import com.app.eduworld.model.UserInfo;
import com.app.eduworld.utilities.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerificationAtLoginActivity extends AppCompatActivity
{
    TextView txtTimer, txtOtpTop, txtConfirmNumber, txtResendOTP, txtPhoneNumber;
    EditText editOtp;
    Typeface customFontRegular, customFontBold;

    /**
     * A single dialog, built in setUpWaitingDialog and shared by both tasks. Each task shows it
     * before its request and dismisses it when results arrive, so if two tasks overlap, the first
     * to finish hides it for both.
     */
    ProgressDialog waitProgressDialog;
    /**
     * Holds the running countdown. The resend task replaces it only after the earlier countdown
     * has finished, because resend is enabled in onFinish, so onDestroy cancelling this field
     * reaches the one still ticking.
     */
    CountDownTimer countDownTimer;

    /**
     * Both stay null when the intent carries no extras. Both are sent as request parameters, and
     * the phone number is also shown on screen.
     */
    String phoneNumber_Global = null;
    String userid_Global = null;

    RelativeLayout relPhoneVerified;
    ImageView imgPhoneVerified;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification_login);
        // Keeps the keyboard closed when the screen opens; it appears only once the user taps the
        // code field.
        getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run before any click can start a task, so that waitProgressDialog already exists
        // when onPreExecute shows it.
        setUpWaitingDialog();

        Bundle b = getIntent().getExtras();
        if(b!=null)
        {
            phoneNumber_Global = b.getString("phone_number");
            userid_Global = b.getString("user_id");
        }

        customFontRegular=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold=Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        relPhoneVerified = (RelativeLayout) findViewById(R.id.relPhoneVerified);
        imgPhoneVerified = (ImageView) findViewById(R.id.imgPhoneVerified);

        // The verified overlay stays hidden until ConfirmOTPTask reports success.
        relPhoneVerified.setVisibility(View.GONE);

        txtResendOTP = (TextView) findViewById(R.id.txtResendOTP);
        txtResendOTP.setTypeface(customFontRegular);
        // Resend stays disabled until the countdown's onFinish enables it.
        txtResendOTP.setEnabled(false);

        txtTimer = (TextView) findViewById(R.id.txtTimer);
        txtTimer.setVisibility(View.VISIBLE);
        txtTimer.setTypeface(customFontRegular);

        txtOtpTop = (TextView) findViewById(R.id.txtOtpTop);
        txtOtpTop.setTypeface(customFontBold);

        editOtp = (EditText) findViewById(R.id.editOtp);
        editOtp.setTypeface(customFontRegular);

        txtConfirmNumber = (TextView) findViewById(R.id.txtConfirmNumber);
        txtConfirmNumber.setTypeface(customFontRegular);
        txtConfirmNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Hides the keyboard first so it does not cover the alert or the progress dialog
                // that follows.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editOtp.getWindowToken(), 0);

                // Empty input gets the empty-code alert, one to three characters get the other
                // alert, and four or more are sent. For example, "123" is rejected and "1234" is
                // sent. This check has no upper length limit and no digit check.
                if(editOtp.getText().toString() == null || editOtp.getText().toString().length() == 0)
                {
                    showAlertView(getResources().getString(R.string.str_otp_verifiction_at_login_scr_dialog_title), getResources().getString(R.string.str_otp_verifiction_at_login_scr_emptyotp_text), getResources().getString(R.string.str_otp_verifiction_at_login_scr_dialog_positive_button_text), "", false);
                }
                else if(editOtp.getText().toString() != null && editOtp.getText().toString().length() < 4)
                {
                    showAlertView(getResources().getString(R.string.str_otp_verifiction_at_login_scr_dialog_title), getResources().getString(R.string.str_otp_verifiction_at_login_scr_sixdigitotp_text), getResources().getString(R.string.str_otp_verifiction_at_login_scr_dialog_positive_button_text), "", false);
                }
                else
                {
                    // Connectivity is checked before a task is created. When offline, only the
                    // alert is shown and nothing is sent.
                    if(isConnectedToInternet())
                    {
                        // A fresh task is built on every tap because an AsyncTask instance can
                        // execute only once.
                        ConfirmOTPTask confirmOTPTask = new ConfirmOTPTask(userid_Global, editOtp.getText().toString(), phoneNumber_Global, OtpVerificationAtLoginActivity.this);
                        confirmOTPTask.execute();
                    }
                    else
                    {
                        showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                    }
                }
            }
        });

        txtPhoneNumber = (TextView) findViewById(R.id.txtPhoneNumber);
        txtPhoneNumber.setTypeface(customFontBold);
        // Without a phone number, the label keeps whatever text the layout gives it.
        if(phoneNumber_Global != null)
        {
            txtPhoneNumber.setText(getResources().getString(R.string.str_otp_verifiction_at_login_scr_code_sent_text) + phoneNumber_Global);
        }

        txtResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editOtp.getWindowToken(), 0);
                // Clears the code typed earlier, since a new code is about to be requested.
                editOtp.setText("");

                if(isConnectedToInternet())
                {
                    ResendOTPTask resendOTPTask = new ResendOTPTask(userid_Global, phoneNumber_Global, OtpVerificationAtLoginActivity.this);
                    resendOTPTask.execute();
                }
                else
                {
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }
            }
        });

        // The total length comes from AppConstants, with a tick every 1000 ms. The timer starts as
        // the screen is created.
        countDownTimer = new CountDownTimer(AppConstants.INTEGER_FOR_RESEND_OTP_TIME_COUNTER, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                // Whole seconds left are zero-padded to two digits. For example, 45300 ms gives
                // 45, shown as "00:45", and 7800 ms gives 7, shown as "00:07".
                if((millisUntilFinished/1000) > 9)
                {
                    String text = "00:"+millisUntilFinished / 1000;
                    txtTimer.setText(text);
                }
                else
                {
                    String text = "00:0"+millisUntilFinished / 1000;
                    txtTimer.setText(text);
                }
            }

            public void onFinish()
            {
                // When time runs out, resend becomes available and the timer text disappears.
                txtResendOTP.setEnabled(true);
                txtTimer.setVisibility(View.GONE);
            }
        }.start();
    }

    // The countdown holds this screen until it ends, so it stops with the screen.
    @Override
    protected void onDestroy()
    {
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Builds a dialog that cannot be dismissed by back or an outside tap. Every call in this
     * activity passes false for showNegativeButton, so only the single positive button appears.
     * Its empty listener still closes the dialog, because AlertDialog buttons dismiss by default.
     */
    private void showAlertView(String title,String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if(showNegativeButton)
        {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();

                        }
                    });
        }
        else
        {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }

        AlertDialog alert = builder.create();
        // The title is set on the built dialog rather than through the builder.
        alert.setTitle(title);

        alert.show();
    }

    /**
     * Creates the dialog through ProgressDialog.show and dismisses it at once, leaving one
     * ready-made instance that the tasks show and dismiss around each request. Making it
     * non-cancelable stops the back button from closing it while a request runs.
     */
    public void setUpWaitingDialog()
    {
        waitProgressDialog = ProgressDialog.show(OtpVerificationAtLoginActivity.this, getResources().getString(R.string.waiting_dialog_title_text),getResources().getString(R.string.waiting_dialog_message_text), false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }

    /**
     * Asks the server to send a new code for the stored user id and phone number. It returns the
     * server's status and keeps the server's message for onPostExecute.
     */
    private class ResendOTPTask extends AsyncTask<Void, Void, Integer>
    {
        private String toast_message = null;
        private final String user_id;
        private final String mobile_number;
        private final Context context;

        ResendOTPTask(String user_id_f, String mobile_number_f, Context context_f)
        {
            this.user_id = user_id_f;
            this.mobile_number = mobile_number_f;
            this.context = context_f;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if(waitProgressDialog != null)
            {
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Starts at 0, which means failure, so a request or parse error that never reaches the
            // status field reports failure.
            Integer status = 0;

            String WebServiceURL = context.getResources().getString(R.string.str_web_service_url_resendOTPATLoginAndRegister);
            System.out.println("web service url - resendOTPATLoginAndRegister ---"+WebServiceURL);
            RestClient client = new RestClient(WebServiceURL);
            client.AddParam("user_id", ""+user_id);
            client.AddParam("mobile_number",mobile_number);

            try
            {
                // Network errors are printed and swallowed. Execution goes on to read whatever
                // response the client holds.
                client.Execute(RestClient.RequestMethod.POST);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            String response = client.getResponse();
            System.out.println("response - resendOTPATLoginAndRegister ---" +response);
            try
            {
                JSONObject obj = new JSONObject(response);
                status = obj.getInt("status");
                // The message is read after the status and is shown on both the failure and the
                // success path.
                toast_message = obj.getString("message");

                if(status != 0)
                {

                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer status)
        {
            super.onPostExecute(status);
            // Stops early once the activity's fragment manager is destroyed, so no dialog, view or
            // toast is touched after the screen has gone.
            if (getSupportFragmentManager().isDestroyed()) return;

            if(waitProgressDialog != null)
            {
                waitProgressDialog.dismiss();
            }

            // On failure, the server's message is shown in an alert when one was parsed; otherwise
            // a generic null-response toast appears.
            if(status == 0)
            {
                if(toast_message != null)
                {
                    showAlertView(getResources().getString(R.string.str_otp_verifiction_at_login_scr_dialog_title), toast_message, getResources().getString(R.string.str_otp_verifiction_at_login_scr_dialog_positive_button_text), "", false);
                }
                else
                {
                    Toast toast = Toast.makeText(OtpVerificationAtLoginActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else
            {
                Toast toast = Toast.makeText(OtpVerificationAtLoginActivity.this, toast_message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // On success, the countdown cycle restarts: the timer shows again, resend is
                // disabled, and a new timer replaces the finished one in countDownTimer.
                txtTimer.setVisibility(View.VISIBLE);
                txtResendOTP.setEnabled(false);
                countDownTimer = new CountDownTimer(AppConstants.INTEGER_FOR_RESEND_OTP_TIME_COUNTER, 1000)
                {
                    public void onTick(long millisUntilFinished)
                    {
                        if((millisUntilFinished/1000) > 9)
                        {
                            String text = "00:"+millisUntilFinished / 1000;
                            txtTimer.setText(text);
                        }
                        else
                        {
                            String text = "00:0"+millisUntilFinished / 1000;
                            txtTimer.setText(text);
                        }
                    }

                    public void onFinish()
                    {
                        txtResendOTP.setEnabled(true);
                        txtTimer.setVisibility(View.GONE);
                    }
                }.start();
            }
        }
    }

    /**
     * Sends the typed code with the user id and phone number. On success, it saves the returned
     * profile locally before reporting the server's status back to the main thread.
     */
    private class ConfirmOTPTask extends AsyncTask<Void, Void, Integer>
    {
        private String toast_message = null;
        private UserInfo userinfo = null;
        private final String user_id;
        private final String otp;
        private final String mobile_number;
        private final Context context;

        ConfirmOTPTask(String user_id_f, String otp_f, String mobile_number_f, Context context_f)
        {
            this.user_id = user_id_f;
            this.otp = otp_f;
            this.mobile_number = mobile_number_f;
            this.context = context_f;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            if(waitProgressDialog != null)
            {
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            // Same failure default as in ResendOTPTask: 0 unless the reply's status is parsed.
            Integer status = 0;

            String WebServiceURL = context.getResources().getString(R.string.str_web_service_url_confirmOTPATLoginAndRegister);
            System.out.println("web service url - confirmOTPATLoginAndRegister ---"+WebServiceURL);
            RestClient client = new RestClient(WebServiceURL);
            client.AddParam("user_id", ""+user_id);
            client.AddParam("otp", otp);
            client.AddParam("mobile_number",mobile_number);

            try
            {
                client.Execute(RestClient.RequestMethod.POST);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            String response = client.getResponse();
            System.out.println("response - confirmOTPATLoginAndRegister ---" +response);
            try
            {
                JSONObject obj = new JSONObject(response);
                status = obj.getInt("status");
                toast_message = obj.getString("message");

                if(status != 0)
                {
                    // A successful reply must carry a user_info object. Any missing key makes
                    // getInt or getString throw JSONException, which the catch below prints,
                    // skipping the database writes that follow.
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

                    System.out.println("is_verified-----"+userinfo.is_verified);
                    System.out.println("user_id-----"+userinfo.user_id);
                    System.out.println("batch_id-----"+userinfo.batch_id);
                    System.out.println("user_name-----"+userinfo.user_name);
                    System.out.println("email-----"+userinfo.email);
                    System.out.println("mobile_number-----"+userinfo.mobile_number);
                    System.out.println("profile_image_url-----"+userinfo.profile_image_url);
                    System.out.println("address-----"+userinfo.address);
                    System.out.println("sector_id-----"+userinfo.sector_id);
                    System.out.println("skill_id-----"+userinfo.skill_id);

                    ContentValues values = new ContentValues();

                    // Every successful reply clears the whole user table before anything is
                    // written. Both the delete and the insert run here on the background thread.
                    getContentResolver().delete(MyProvider.CONTENT_URI_USERTABLE, null, null);

                    // Only a user with is_verified equal to 1 is stored. Any other value leaves
                    // the table empty after the delete.
                    if(userinfo.is_verified == 1)
                    {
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
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer status)
        {
            super.onPostExecute(status);
            // Same guard as in ResendOTPTask, so a screen closed during the request is left alone.
            if (getSupportFragmentManager().isDestroyed()) return;

            if(waitProgressDialog != null)
            {
                waitProgressDialog.dismiss();
            }

            if(status == 0)
            {
                if(toast_message != null)
                {
                    showAlertView(getResources().getString(R.string.str_otp_verifiction_at_login_scr_dialog_title), toast_message, getResources().getString(R.string.str_otp_verifiction_at_login_scr_dialog_positive_button_text), "", false);
                }
                else
                {
                    Toast toast = Toast.makeText(OtpVerificationAtLoginActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else
            {
                // Shows the verified overlay and fades its image from 20% to full opacity over
                // 1500 ms. setFillAfter keeps it opaque after the animation ends.
                relPhoneVerified.setVisibility(View.VISIBLE);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
                alphaAnimation.setDuration(1500);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Navigation waits for the fade to end. CLEAR_TOP removes any activities
                        // stacked above an existing LoginActivity, and finish closes this screen
                        // even if none was there.
                        Intent i = new Intent(OtpVerificationAtLoginActivity.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });

                imgPhoneVerified.startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active. isConnectedOrConnecting is also
     * true while a link is still coming up, so a request started after this check can still fail
     * and end on the status-0 path.
     */
    public Boolean isConnectedToInternet()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

}
