/*
 * Screen for changing the signed-in user's password. onCreate reads the user id from the launching
 * intent, sets up the toolbar and attaches a click listener to the submit text. That listener
 * checks the three fields in a fixed order and shows one alert for the first failure; if every
 * check passes, a user id is present and the device has a network, it starts ChangePasswordTask.
 * The task shows the shared wait dialog, posts the old and new password with the user id, and
 * parses the JSON reply. Its status decides whether an alert is shown or a toast appears and the
 * screen closes.
 */
package com.app.eduworld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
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

public class ChangePasswordActivity extends ActionBarActivity {
    Toolbar toolbar;
    /**
     * Stays null when the intent has no extras or no "user_id" key, and then a fully valid form
     * sends nothing and shows no alert.
     */
    String userid_Global = null;
    /**
     * Built once by setUpWaitingDialog and then reused: ChangePasswordTask shows it before the
     * request and dismisses it afterwards.
     */
    ProgressDialog waitProgressDialog;

    EditText edttxt_changepwdinside_scr_currentpassword, edttxt_changepwdinside_scr_password,
            edttxt_changepwdinside_scr_passwordconform;
    TextView txtChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_inside);
        // Keeps the soft keyboard closed when the screen opens, even though it starts with
        // editable fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs before the click listener exists, so the dialog is already built by the time any
        // task can start.
        setUpWaitingDialog();

        //prepare action bar
        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            actionBar.setTitle(getResources().getString(R.string.str_change_password_scr_inside_actionBar_title));
        }

        // getting intent data
        Bundle bundleObject = getIntent().getExtras();
        if (bundleObject != null) {
            userid_Global = bundleObject.getString("user_id");
        }

        edttxt_changepwdinside_scr_currentpassword = (EditText) findViewById(R.id.edttxt_changepwdinside_scr_currentpassword);
        edttxt_changepwdinside_scr_password = (EditText) findViewById(R.id.edttxt_changepwdinside_scr_password);
        edttxt_changepwdinside_scr_passwordconform = (EditText) findViewById(R.id.edttxt_changepwdinside_scr_passwordconform);

        txtChangePassword = (TextView)findViewById(R.id.txtChangePassword);
        txtChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //hiding keyboard on clicking button
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from the current-password field, so the keyboard is
                // hidden no matter which field has focus.
                imm.hideSoftInputFromWindow(edttxt_changepwdinside_scr_currentpassword.getWindowToken(), 0);

                //validating edt text's empty states
                if (edttxt_changepwdinside_scr_currentpassword.getText().toString() == null
                        || edttxt_changepwdinside_scr_currentpassword.getText().toString().length() == 0) {
                    showAlertView(getResources().getString(R.string.str_change_password_scr_inside_alert_title_text),
                            getResources().getString(R.string.str_change_password_scr_inside_toast_emptyoldpassword_text),
                            getResources().getString(R.string.str_change_password_scr_inside_alert_positive_button_text), "", false);
                } else {
                    // A length of 5 or less fails here. Exactly 6 characters passes.
                    if (edttxt_changepwdinside_scr_currentpassword.getText().toString() != null
                            && edttxt_changepwdinside_scr_currentpassword.getText().toString().length() < 6) {
                        showAlertView(getResources().getString(R.string.str_change_password_scr_inside_alert_title_text),
                                getResources().getString(R.string.str_change_password_scr_inside_toast_sixdigitspassword_text),
                                getResources().getString(R.string.str_change_password_scr_inside_alert_positive_button_text), "", false);
                    } else if (edttxt_changepwdinside_scr_password.getText().toString() == null
                            || edttxt_changepwdinside_scr_password.getText().toString().length() == 0) {
                        showAlertView(getResources().getString(R.string.str_change_password_scr_inside_alert_title_text),
                                getResources().getString(R.string.str_change_password_scr_inside_toast_emptynewpassword_text),
                                getResources().getString(R.string.str_change_password_scr_inside_alert_positive_button_text), "", false);
                    } else {
                        // Same six-character minimum as the current password, checked only after
                        // the new field is known to be non-empty.
                        if (edttxt_changepwdinside_scr_password.getText().toString() != null
                                && edttxt_changepwdinside_scr_password.getText().toString().length() < 6) {
                            showAlertView(getResources().getString(R.string.str_change_password_scr_inside_alert_title_text),
                                    getResources().getString(R.string.str_change_password_scr_inside_toast_sixdigitsnewpassword_text),
                                    getResources().getString(R.string.str_change_password_scr_inside_alert_positive_button_text), "", false);
                        } else if (edttxt_changepwdinside_scr_passwordconform.getText().toString() == null
                                || edttxt_changepwdinside_scr_passwordconform.getText().toString().length() == 0) {
                            showAlertView(getResources().getString(R.string.str_change_password_scr_inside_alert_title_text),
                                    getResources().getString(R.string.str_change_password_scr_inside_toast_emptynewpasswordconform_text),
                                    getResources().getString(R.string.str_change_password_scr_inside_alert_positive_button_text), "", false);
                        } else {
                            // The comparison is exact and case-sensitive, so "Secret1" and
                            // "secret1" count as a mismatch.
                            if (!edttxt_changepwdinside_scr_password.getText().toString().equals(edttxt_changepwdinside_scr_passwordconform.getText().toString())) {
                                showAlertView(getResources().getString(R.string.str_change_password_scr_inside_alert_title_text),
                                        getResources().getString(R.string.str_change_password_scr_inside_toast_notmatchedpassword_text),
                                        getResources().getString(R.string.str_change_password_scr_inside_alert_positive_button_text), "", false);
                            } else {
                                //calling change password webservice
                                if (userid_Global != null) {
                                    if (isConnectedToInternet()) {
                                        // The confirmation text goes in as the new password. It is
                                        // identical to the new-password field because the equality
                                        // check above has passed.
                                        ChangePasswordTask changePasswordTask = new ChangePasswordTask(userid_Global, edttxt_changepwdinside_scr_currentpassword.getText().toString(),
                                                edttxt_changepwdinside_scr_passwordconform.getText().toString(), ChangePasswordActivity.this);
                                        changePasswordTask.execute();
                                    } else {
                                        showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title),
                                                getResources().getString(R.string.str_no_internet_connection_dialog_message),
                                                getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    // to create alert message for user
    private void showAlertView(String str_alertTitle, String str_alertMessage, String str_positiveButtonTitle,
                               String str_negativeButtonTitle, Boolean isNegativeRequired) {
        AlertDialog.Builder alertDialog_Builder = new AlertDialog.Builder(ChangePasswordActivity.this);
        // Every call in this activity passes false, so only the single-button branch is reached
        // here. Neither button listener does anything itself; the dialog closes through
        // AlertDialog's own button handling.
        if (isNegativeRequired) {
            // setCancelable(false) means the back key and touches outside the dialog do not close
            // it, so the user must press a button.
            alertDialog_Builder.setMessage(str_alertMessage)
                    .setCancelable(false)
                    .setPositiveButton(str_positiveButtonTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton(str_negativeButtonTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        } else {
            alertDialog_Builder.setMessage(str_alertMessage)
                    .setCancelable(false)
                    .setPositiveButton(str_positiveButtonTitle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }
        AlertDialog alertDialog = alertDialog_Builder.create();
        // The title is set on the built dialog rather than on the builder, so it applies to both
        // branches.
        alertDialog.setTitle(str_alertTitle);
        alertDialog.show();
    }

    //to check whether internet is connected or not
    public Boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the null test handles
        // that case.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected, so the task may start before the
        // link is usable.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public void setUpWaitingDialog() {
        // The dialog is created and then dismissed at once, so it exists but is hidden.
        // ChangePasswordTask can then show and dismiss the same instance.
        waitProgressDialog = ProgressDialog.show(this, getResources().getString(R.string.waiting_dialog_title_text),
                getResources().getString(R.string.waiting_dialog_message_text), false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }

    // handling toolbar back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's up arrow, enabled in onCreate. Finishing returns to
        // the previous screen instead of navigating up a parent hierarchy.
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs the password-change request off the main thread. The values are copied in through the
     * constructor, so editing the fields after submitting does not change the request.
     */
    private class ChangePasswordTask extends AsyncTask<Void, Void, Integer> {
        private final String user_id;
        private final String old_pass;
        private final String new_pass;
        private final Context context;
        /**
         * Filled from the reply's "message" field. It stays null when the reply cannot be parsed
         * or has no message, and onPostExecute uses that null to choose the fallback toast.
         */
        private String toast_message = null;
        //constructor
        ChangePasswordTask(String user_id_f, String old_pass_f, String new_pass_f, Context context_f) {
            user_id = user_id_f;
            old_pass = old_pass_f;
            new_pass = new_pass_f;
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
        protected Integer doInBackground(Void... param) {
            // Starts at 0 so that any request or parsing failure below returns the same value as a
            // failure status from the server.
            Integer response_int = 0;
            // Building Parameters
            String WebServiceURL = context.getResources().getString(
                    R.string.str_web_service_url_changePassword);
            // The URL and, further down, the raw response are printed to standard output for
            // debugging.
            System.out.println("web service url - changePassword ---"
                    + WebServiceURL);
            RestClient client = new RestClient(WebServiceURL);
            // The three parameter names must match what the server expects for the change-password
            // call.
            client.AddParam("user_id", user_id);
            client.AddParam("old_password", old_pass);
            client.AddParam("new_password", new_pass);
            try {
                // Any exception is printed and then ignored, so the code goes on to read and parse
                // whatever response the client holds.
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // reading the server response
            String response = client.getResponse();
            System.out.println("response - changePassword ---"
                    + response);

            //parsing the JSON response
            JSONObject jsonObject;
            try {
                // Invalid JSON throws JSONException, which is caught, so response_int stays 0 and
                // toast_message stays null.
                jsonObject = new JSONObject(response);
                // If "status" is read but "message" is missing, the server's status is kept while
                // toast_message stays null. For example, {"status":1} returns 1 with no message.
                response_int = jsonObject.getInt("status");
                toast_message = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response_int;
        }

        @Override
        protected void onPostExecute(final Integer response_int) {
            super.onPostExecute(response_int);
            // Stops before touching any dialog or toast when the activity's fragment manager is
            // already destroyed, for example after the user left the screen during the request.
            if (getSupportFragmentManager().isDestroyed()) return;
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }

            //displaying text
            switch (response_int) {
                // Status 0 covers both a failure reported by the server and a local request or
                // parse failure. The server's message decides which of the two outputs is shown.
                case 0:
                    // failure: show server message, or empty response toast
                    if (toast_message != null) {
                        showAlertView(getResources().getString(R.string.str_change_password_scr_inside_alert_title_text),toast_message,
                                getResources().getString(R.string.str_change_password_scr_inside_alert_positive_button_text), "", false);
                    } else {
                        // Reached when there is no message to show, which includes a failed
                        // request or unreadable JSON.
                        Toast toast = Toast.makeText(ChangePasswordActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;
                // Any non-zero status counts as success: the server message is shown as a toast
                // and the screen closes.
                default:
                    Toast toast = Toast.makeText(ChangePasswordActivity.this, toast_message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    finish();
                    break;
            }
        }
    }
}
