/*
 * Runs the one-time-code step of sign-in: the user types the code sent to a phone number, the
 * screen posts it to a web service, and on success fades in a verified mark and moves on to
 * LoginActivity. The phone number and user id come in as intent extras and are shared by the
 * confirm and resend tasks. Each click handler checks the network and then starts an AsyncTask
 * that shows the shared wait dialog, posts through RestClient, parses the JSON reply off the main
 * thread and updates the screen afterwards. A countdown keeps the resend link disabled and
 * restarts after each successful resend.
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

/**
 * Both background tasks are inner classes, so they read this activity's views, dialog and timer
 * fields directly instead of getting them passed in.
 */
public class OtpVerificationAtSignInActivity extends AppCompatActivity {

    Typeface customFontRegular, customFontBold;

    TextView txtTimer, txtResendOTP, txtOtpTop, txtPhoneNumber, txtConfirmNumber;
    EditText editOtp;

    RelativeLayout relPhoneVerified;
    ImageView imgPhoneVerified;

    /**
     * Built once in onCreate and reused by both tasks, which show it before their request and
     * dismiss it when it ends.
     */
    ProgressDialog waitProgressDialog;
    /**
     * Replaced by a fresh timer after each successful resend, so onDestroy always cancels the
     * latest one.
     */
    CountDownTimer countDownTimer;
    /**
     * Both stay null when the intent has no extras; the tasks then send them as they are, and "" +
     * null turns a null user id into the text "null".
     */
    String phoneNumber_Global = null;
    String userid_Global = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification_signin);
        // Keeps the keyboard closed when the screen opens, so the code field is not focused with
        // the keyboard up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run before any task starts, because onPreExecute only shows the dialog when this
        // field is not null.
        setUpWaitingDialog();
        Bundle b = getIntent().getExtras();
        if (b != null) {
            phoneNumber_Global = b.getString("phone_number");
            userid_Global = b.getString("user_id");

        }

        //initialize fonts
        customFontRegular = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf");

        //inflate gui widgets through their ids
        relPhoneVerified = (RelativeLayout) findViewById(R.id.relPhoneVerified);
        imgPhoneVerified = (ImageView) findViewById(R.id.imgPhoneVerified);
        // The verified banner stays hidden until the confirm task gets a non-zero status.
        relPhoneVerified.setVisibility(View.GONE);

        //initialize gui widgets
        txtResendOTP = (TextView) findViewById(R.id.txtResendOTP);
        txtResendOTP.setTypeface(customFontRegular);
        // Disabled while the countdown runs; a disabled view ignores clicks, so a resend cannot
        // start until onFinish enables it.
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
            public void onClick(View v) {
                // Closes the keyboard first so it does not cover the alert or the wait dialog that
                // follows.
                InputMethodManager imm = (InputMethodManager)  OtpVerificationAtSignInActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editOtp.getWindowToken(), 0);
                // An empty field shows the empty-code alert in the outer else branch, and no
                // request is sent.
                if (editOtp.getText().toString() != null && editOtp.getText().toString().length() != 0) {
                    // Codes shorter than 4 characters get an alert, so "123" stops here while
                    // "1234" or longer goes on to the network check.
                    if (editOtp.getText().toString() != null && editOtp.getText().toString().length() < 4) {
                        showAlertView(OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_otp_verifiction_at_signup_scr_dialog_title),
                                OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_otp_verifiction_at_signup_scr_sixdigitotp_text),
                                OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_otp_verifiction_at_signup_scr_dialog_positive_button_text), "", false);
                    } else {
                        if (isConnectedToInternet()) {
                            // The typed text is read again at this point and passed to the task,
                            // so edits made while the request runs do not change what is sent.
                            ConfirmOTPTask confirmOTPTask = new ConfirmOTPTask(userid_Global, editOtp.getText().toString(), phoneNumber_Global, OtpVerificationAtSignInActivity.this);
                            confirmOTPTask.execute();
                        } else {
                            showAlertView(OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_no_internet_connection_dialog_title),
                                    OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_no_internet_connection_dialog_message),
                                    OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                        }

                    }

                } else {
                    showAlertView(OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_otp_verifiction_at_signup_scr_dialog_title),
                            OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_otp_verifiction_at_signup_scr_emptyotp_text),
                            OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_otp_verifiction_at_signup_scr_dialog_positive_button_text), "", false);

                }
            }
        });

        txtPhoneNumber = (TextView) findViewById(R.id.txtPhoneNumber);
        txtPhoneNumber.setTypeface(customFontBold);

        // With no phone number extra, the line keeps whatever text the layout gives it.
        if (phoneNumber_Global != null) {
            txtPhoneNumber.setText(getResources().getString(R.string.str_otp_verifiction_at_signup_scr_code_sent_text) + phoneNumber_Global);
        }

        txtResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) OtpVerificationAtSignInActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editOtp.getWindowToken(), 0);
                // Clears the old code so the user types the new one into an empty field.
                editOtp.setText("");
                if (isConnectedToInternet()) {
                    ResendOTPTask resendOTPTask = new ResendOTPTask(userid_Global, phoneNumber_Global, OtpVerificationAtSignInActivity.this);
                    resendOTPTask.execute();
                } else {
                    showAlertView(OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_no_internet_connection_dialog_title),
                            OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_no_internet_connection_dialog_message),
                            OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }

            }
        });


        // Ticks every 1000 ms over AppConstants.INTEGER_FOR_RESEND_OTP_TIME_COUNTER milliseconds
        // and shows the seconds left in the timer view.
        countDownTimer = new CountDownTimer(AppConstants.INTEGER_FOR_RESEND_OTP_TIME_COUNTER, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pads single-digit seconds: 15000 ms left gives 15 and shows "00:15", while 7000
                // ms gives 7 and shows "00:07".
                if (millisUntilFinished / 1000 > 9) {
                    String text = "00:" + millisUntilFinished / 1000;
                    txtTimer.setText(text);
                } else {
                    String text = "00:0" + millisUntilFinished / 1000;
                    txtTimer.setText(text);
                }
            }

            @Override
            public void onFinish() {
                // Only at the end of the countdown is resending allowed again, and the timer text
                // is hidden.
                txtResendOTP.setEnabled(true);
                txtTimer.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }

    // The countdown holds this screen until it ends, so it stops with the screen.
    @Override
    protected void onDestroy() {
        // The resend link is only enabled after the previous timer has finished, so replacing the
        // field never leaves an older timer still running.
        countDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Every call in this file passes false for showNegativeButton, so only the positive button
     * appears. The dialog cannot be cancelled with back or an outside tap, only through its
     * buttons.
     */
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(OtpVerificationAtSignInActivity.this);
        if (showNegativeButton) {
            // The positive handler is empty because an AlertDialog button already closes the
            // dialog once its handler returns.
            builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            }).setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else {
            builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        }
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    /**
     * Posts the user id, typed code and phone number, and on a non-zero status replaces the stored
     * user row before the success animation starts.
     */
    private class ConfirmOTPTask extends AsyncTask<Void, Void, Integer> {

        private final String user_id;
        private final String otp;
        private final String mobile_number;
        /**
         * Stays null when the reply cannot be parsed, which makes onPostExecute show the
         * null-response toast instead of the server's message.
         */
        private String toast_message = null;
        private final Context context;
        private UserInfo userinfo = null;

        ConfirmOTPTask(String user_id_f, String otp_f, String mobile_number_f, Context context_f) {
            user_id = user_id_f;
            otp = otp_f;
            mobile_number = mobile_number_f;
            context = context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable, so the user cannot interact with the screen until
            // onPostExecute dismisses it.
            if(waitProgressDialog!=null){
                waitProgressDialog.show();
            }


        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Zero stands for failure and is returned whenever the request or the parsing fails
            // before a status is read.
            Integer status = 0;
            String WebServiceURL = context.getResources().getString(R.string.str_web_service_url_confirmOTPATLoginAndRegister);
            System.out.println("web service url - confirmOTPATLoginAndRegister ---" + WebServiceURL);
            //Post Parameters
            RestClient client = new RestClient(WebServiceURL);
            // Adding "" turns the user id into a string; a null id is sent as "null".
            client.AddParam("user_id", "" + user_id);
            client.AddParam("otp", otp);
            client.AddParam("mobile_number", mobile_number);
            // A failed request is only printed; the code then goes on to read whatever response
            // the client holds, and the parse below decides the result.
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String response = client.getResponse();
            System.out.println("response - confirmOTPATLoginAndRegister ---" + response);
            // A missing "status" or "message" key or a reply that is not JSON ends up in the catch
            // below, and status keeps its value of 0.
            try {
                JSONObject obj = new JSONObject(response);
                status = obj.getInt("status");
                toast_message = obj.getString("message");
                // Only a non-zero status carries a user_info object to read; a zero status leaves
                // userinfo null.
                if (status != 0) {
                    JSONObject user_info = obj.getJSONObject("user_info");
                    userinfo = new UserInfo();
                    userinfo.user_id = user_info.getInt("user_id");
                    userinfo.batch_id = user_info.getInt("batch_id");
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
                    // Every existing row in the user table is deleted first, so at most one
                    // signed-in user is stored after this step.
                    OtpVerificationAtSignInActivity.this.getContentResolver().delete(MyProvider.CONTENT_URI_USERTABLE, null, null);
                     // A user with is_verified other than 1 is not stored, so the table is left
                     // empty after the delete above.
                     if(userinfo.is_verified ==1){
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
                        OtpVerificationAtSignInActivity.this.getContentResolver().insert(MyProvider.CONTENT_URI_USERTABLE, values);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);
            // Returns early once the activity is gone, so neither the dialog nor the views of a
            // destroyed screen are touched.
            if (getSupportFragmentManager().isDestroyed()) return;
            if(waitProgressDialog!=null) {
                waitProgressDialog.dismiss();
            }
            // On failure the server's message is shown in an alert when it was parsed; without
            // one, a generic null-response toast appears instead.
            if (status == 0) {
                if (toast_message != null) {
                    showAlertView(OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_otp_verifiction_at_signup_scr_dialog_title),
                            toast_message,
                            OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_otp_verifiction_at_signup_scr_dialog_positive_button_text), "", false);

                } else {
                    Toast toast = Toast.makeText(OtpVerificationAtSignInActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // On success the verified banner appears, and the fade below must finish before
                // the screen moves on.
                relPhoneVerified.setVisibility(View.VISIBLE);
                // Fades the verified image from 20% to full opacity over 1500 ms; setFillAfter
                // keeps it opaque when the fade ends.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f,1.0f);
                alphaAnimation.setDuration(1500);
                alphaAnimation.setFillAfter(true);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // CLEAR_TOP together with NEW_TASK brings LoginActivity to the front and
                        // clears the activities above it, and finish removes this screen as well.
                        Intent i = new Intent(OtpVerificationAtSignInActivity.this, LoginActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                imgPhoneVerified.startAnimation(alphaAnimation);
            }
        }
    }

    /**
     * Calls ProgressDialog.show to build the dialog with its title and message, then dismisses it
     * right away, so the tasks can later show and dismiss the same instance.
     */
    public void setUpWaitingDialog() {
        waitProgressDialog = ProgressDialog.show(this,
                getResources().getString(R.string.waiting_dialog_title_text),
                getResources().getString(R.string.waiting_dialog_message_text), false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }

    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * connected.
     */
    public Boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }
    /**
     * Asks the server to send a new code for the same user and number; on success it restarts the
     * countdown so the resend link is disabled again.
     */
    private class ResendOTPTask extends AsyncTask<Void, Void, Integer> {

        private final String user_id;
        private final String mobile_number;
        private String toast_message = null;
        private final Context context;

        ResendOTPTask(String user_id_f, String mobile_number_f, Context context_f) {
            user_id = user_id_f;
            mobile_number = mobile_number_f;
            context = context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(waitProgressDialog!=null){
                waitProgressDialog.show();
            }


        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Zero means failure, as in ConfirmOTPTask, and stays the result if the reply cannot
            // be parsed.
            Integer status = 0;
            String WebServiceURL = context.getResources().getString(R.string.str_web_service_url_resendOTPATLoginAndRegister);
            System.out.println("web service url - resendOTPATLoginAndRegister ---" + WebServiceURL);
            //Post Parameters
            RestClient client = new RestClient(WebServiceURL);
            client.AddParam("user_id", "" + user_id);
            client.AddParam("mobile_number", mobile_number);
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String response = client.getResponse();
            System.out.println("response - resendOTPATLoginAndRegister ---" + response);
            try {
                JSONObject obj = new JSONObject(response);
                status = obj.getInt("status");
                toast_message = obj.getString("message");

                if (status != 0) {

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);
            if (getSupportFragmentManager().isDestroyed()) return;
            if(waitProgressDialog!=null) {
                waitProgressDialog.dismiss();
            }
            // Failure handling mirrors the confirm task, but the alert takes its title and button
            // text from the login resource strings.
            if (status == 0) {
                if (toast_message != null) {
                    showAlertView(OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_otp_verifiction_at_login_scr_dialog_title),
                            toast_message,
                            OtpVerificationAtSignInActivity.this.getResources().getString(R.string.str_otp_verifiction_at_login_scr_dialog_positive_button_text), "", false);

                } else {
                    Toast toast = Toast.makeText(OtpVerificationAtSignInActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // On success the server's message is shown as a short toast in the middle of the
                // screen.
                Toast toast = Toast.makeText(OtpVerificationAtSignInActivity.this, toast_message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Brings the timer back and disables resending before the new countdown starts,
                // which sets up the same state onCreate began with.
                txtTimer.setVisibility(View.VISIBLE);
                txtResendOTP.setEnabled(false);
                // Assigned to the field so that onDestroy cancels this new timer; it ticks and
                // finishes exactly like the first one.
                countDownTimer = new CountDownTimer(AppConstants.INTEGER_FOR_RESEND_OTP_TIME_COUNTER, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (millisUntilFinished / 1000 > 9) {
                            String text = "00:" + millisUntilFinished / 1000;
                            txtTimer.setText(text);
                        } else {
                            String text = "00:0" + millisUntilFinished / 1000;
                            txtTimer.setText(text);
                        }
                    }

                    @Override
                    public void onFinish() {
                        txtResendOTP.setEnabled(true);
                        txtTimer.setVisibility(View.GONE);
                    }
                };
                countDownTimer.start();
            }
        }
    }

}
