/*
 * Lets a user start a password reset by entering a mobile number. The number is checked on this
 * screen, network access is confirmed, and the number is posted to a web service in a background
 * task. On success the user moves to ResetPasswordTwoActivity with the user id and phone number
 * the service returned. The click handler in onCreate either shows an alert or starts
 * RequestOTPTask. The task shows the shared wait dialog, parses the JSON reply off the main
 * thread, then dismisses the dialog and reports the result on the main thread.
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

import com.app.eduworld.utilities.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordOneActivity extends AppCompatActivity {

    private Toolbar toolbar;
    TextView txtPasswordTop, txtInstructions, txtReset;
    EditText editMobileNumber;
    Typeface customFontRegular, customFontBold;
    /**
     * Created once by setUpWaitingDialog in onCreate, then shown and dismissed by each
     * RequestOTPTask run.
     */
    ProgressDialog waitProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_one);

        // Keeps the keyboard from opening on entry, so the instructions stay visible until the
        // user taps the field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run before any task can start, because onPreExecute and onPostExecute use this
        // dialog.
        setUpWaitingDialog();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Enables the up arrow that onOptionsItemSelected handles by finishing this screen.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        if (actionBar != null) {
            actionBar.setTitle(getResources().getString(R.string.str_reset_password_scr_one_actionBarTitle));
        }

        customFontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        txtPasswordTop = (TextView) findViewById(R.id.txtPasswordTop);
        txtInstructions = (TextView) findViewById(R.id.txtInstructions);
        editMobileNumber = (EditText) findViewById(R.id.editMobileNumber);
        txtReset = (TextView) findViewById(R.id.txtReset);

        txtPasswordTop.setTypeface(customFontBold);
        txtInstructions.setTypeface(customFontRegular);
        editMobileNumber.setTypeface(customFontRegular);
        txtReset.setTypeface(customFontBold);

        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, so the alert or the progress dialog is not covered by
                // it.
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(
                                ResetPasswordOneActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editMobileNumber.getWindowToken(), 0);
                // Checks are tried in order: empty input shows its own message before the length
                // check. For example, "" gets the empty-number alert, while "98765" (length 5)
                // gets the ten-digit alert.
                if(editMobileNumber.getText().toString() == null || editMobileNumber.getText().toString().length() == 0) {
                    showAlertView(getResources().getString(R.string.str_reset_password_one_scr_dialog_title),
                            getResources().getString(R.string.str_reset_password_scr_one_toast_emptymobile_text),
                            getResources().getString(R.string.str_reset_password_one_scr_dialog_positive_button_text), "", false);
                } else if(editMobileNumber.getText().toString() == null || editMobileNumber.getText().toString().length() < 10) {
                    showAlertView(getResources().getString(R.string.str_reset_password_one_scr_dialog_title),
                            getResources().getString(R.string.str_reset_password_scr_one_toast_tendigitphonenumber_text),
                            getResources().getString(R.string.str_reset_password_one_scr_dialog_positive_button_text), "", false);
                } else {
                    // The request is sent only when a network is connected or connecting.
                    // Otherwise the no-connection alert is shown and nothing is posted.
                    if(isConnectedToInternet()){
                        RequestOTPTask requestOTPTask = new RequestOTPTask(editMobileNumber.getText().toString(), ResetPasswordOneActivity.this);
                        requestOTPTask.execute();
                    } else {
                        showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title),
                                getResources().getString(R.string.str_no_internet_connection_dialog_message),
                                getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                    }
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog, so it closes only through a button. The positive handlers
     * are empty because a dialog button press already dismisses the dialog. Every call in this
     * class passes false, so only the single-button branch is reached.
     */
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if(showNegativeButton){
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    /**
     * An inner class, so it uses the outer activity's wait dialog and showAlertView. Its fields
     * are written in doInBackground and read in onPostExecute, and AsyncTask makes those writes
     * visible to the main thread.
     */
    private class RequestOTPTask extends AsyncTask<Void, Void, Integer> {
        private final Context context;
        private final String mobile_number;
        private String toast_message = null;
        private String ph_no_sendFurtherActivity = null;
        private String user_id_sendFurtherActivity = null;

        RequestOTPTask(String mobile_number_f, Context context_f) {
            this.mobile_number = mobile_number_f;
            this.context = context_f;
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
            JSONObject user_info;
            // Starts at 0, so a parse failure before getInt leaves the result treated as a
            // failure.
            Integer status = 0;
            String WebServiceURL;

            WebServiceURL = context.getResources().getString(R.string.str_web_service_url_forgotPasswordOutsideOne);
            System.out.println("web service url - forgotPasswordOutsideOne ---" + WebServiceURL);

            RestClient client = new RestClient(WebServiceURL);
            client.AddParam("mobile_number", mobile_number);

            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Read even when Execute threw, because the exception is only logged. The JSON parse
            // below then decides the outcome.
            String response = client.getResponse();
            System.out.println("response - forgotPasswordOutsideOne ---" + response);

            try {
                JSONObject obj = new JSONObject(response);
                // For a reply such as
                // {"status":1,"message":"...","user_info":{"user_id":"...","mobile_number":"..."}},
                // this returns 1 and fills both forwarding fields. With "status":0, user_info is
                // never read, so both fields stay null.
                status = obj.getInt("status");
                toast_message = obj.getString("message");
                if (status != 0) {
                    user_info = obj.getJSONObject("user_info");
                    user_id_sendFurtherActivity = user_info.getString("user_id");
                    ph_no_sendFurtherActivity = user_info.getString("mobile_number");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // Skips all UI work once the activity's fragment manager is destroyed, so no dialog or
            // toast is raised on a finished screen.
            if (getSupportFragmentManager().isDestroyed()) return;
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }
            // A status of 0 is failure. The server's message is shown in an alert when one was
            // parsed; otherwise a generic null-response toast is shown.
            if (status == 0) {
                if(toast_message != null) {
                    showAlertView(getResources().getString(R.string.str_reset_password_one_scr_dialog_title),
                            toast_message,
                            getResources().getString(R.string.str_reset_password_one_scr_dialog_positive_button_text), "", false);
                } else {
                    Toast toast = Toast.makeText(ResetPasswordOneActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // Any nonzero status counts as success: the server message is shown briefly, then
                // the next screen opens.
                Toast toast = Toast.makeText(ResetPasswordOneActivity.this, toast_message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Navigation happens only if both values were parsed from user_info. If either is
                // missing, the user sees the toast and stays on this screen.
                if (user_id_sendFurtherActivity != null && ph_no_sendFurtherActivity != null) {
                    Intent intent = new Intent(ResetPasswordOneActivity.this, ResetPasswordTwoActivity.class);
                    Bundle b = new Bundle();
                    // The next screen receives the phone number and user id under these two keys.
                    b.putString("phone_number", ph_no_sendFurtherActivity);
                    b.putString("user_id", user_id_sendFurtherActivity);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        }
    }

    public Boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, as in airplane mode, counts as offline. A connection still being
        // set up counts as online.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public void setUpWaitingDialog() {
        // Shows and then at once dismisses the dialog, leaving a ready, non-cancelable instance
        // that the task can show again. Setting it non-cancelable stops the back button from
        // closing it while a request runs.
        waitProgressDialog = ProgressDialog.show(this, "Loading...", "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value;
        switch(item.getItemId())
        {
            // The toolbar's up arrow closes this screen and returns to the previous one. Other
            // items fall through to the default handling.
            case android.R.id.home:
                finish();
                return_value = true;
                break;
            default:
                return_value = super.onOptionsItemSelected(item);
        }

        return return_value;
    }

}
