/*
 * Lists the signed-in user's uploaded form history and opens the details of the entry that is
 * tapped. onCreate reads the user and batch ids from the first row of the provider's user table,
 * then FileHistoryListingTask posts the user id to the history service and turns the JSON
 * "file_info" array into UploadedFormObject rows for the RecyclerView. Tapping a row with a
 * non-zero file id runs FileDetailsTask, which posts that id to the details service and starts
 * FillNewFormActivity with a flag and a path extra for every file slot. Both tasks share one
 * progress dialog, which is shown before the request and dismissed when the result comes back.
 */
package com.app.eduworld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.eduworld.model.UserInfo;
import com.app.eduworld.utilities.RestClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call first checks isConnectedToInternet and shows the no-connection alert instead
 * of starting a task when there is no active network.
 */
public class UploadedFormHistoryLIstingActivity extends ActionBarActivity {

    /**
     * Vertical list of history rows, hidden and replaced by textViewNoItem when the service
     * returns an empty array.
     */
    RecyclerView recyclerView;
    /**
     * Rows shown in the list. FileHistoryListingTask assigns a new list to this field on its
     * background thread, so the adapter has to be rebuilt before the new rows appear.
     */
    ArrayList<UploadedFormObject> arrHavingAllUploadedFormsHistory = new ArrayList<>();
    /**
     * Adapter bound to the list that was current when it was built; it is replaced after each
     * successful listing.
     */
    UploadedFormsHistoryAdapter mAdapter;

    /**
     * Holds the ids read from the provider's user table; only user_id decides whether the listing
     * is requested.
     */
    UserInfo userinfo = null;

    /**
     * Message shown in place of the list when the listing succeeds but has no rows; it starts out
     * GONE.
     */
    TextView textViewNoItem;
    /**
     * Light and bold Roboto faces loaded from assets in onCreate; only the bold face is used, for
     * the empty-list text and by the adapter.
     */
    Typeface customFontRegular, customFontBold;

    /**
     * Single dialog shared by both tasks. It is created hidden in setUpWaitingDialog, shown in
     * onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog waitProgressDialog;

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uloaded_form_history_listing);

        // Builds the waiting dialog before any task can run, because both onPreExecute methods
        // show it.
        setUpWaitingDialog();

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getResources().getString(R.string.str_uploaded__form_history_listing_scr_two_actionBarTitle));
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Draws a divider between rows.
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        customFontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        textViewNoItem = (TextView) findViewById(R.id.textViewNoItem);
        textViewNoItem.setTypeface(customFontBold);
        textViewNoItem.setVisibility(View.GONE);


        // Starts with an empty list so the adapter has something to bind to while the request is
        // running.
        arrHavingAllUploadedFormsHistory = new ArrayList<>();

        // itemListener is a field initializer, so it is already set here even though it is
        // declared below onCreate.
        mAdapter = new UploadedFormsHistoryAdapter(arrHavingAllUploadedFormsHistory, itemListener, customFontBold);
        // The list is empty at this point, so nothing is drawn until FileHistoryListingTask
        // finishes.
        recyclerView.setAdapter(mAdapter);

        // Reads only the first row of the user table. If the query or a column lookup throws, the
        // exception is printed and userinfo keeps the values it was created with, which usually
        // means no listing request is made.
        userinfo = new UserInfo();
        try {

            Cursor cursor;
            cursor = getContentResolver().query(
                    MyProvider.CONTENT_URI_USERTABLE,
                    null, null, null, null);

            if (cursor != null) {

                // The id columns are read from the first row only, and the cursor is closed after
                // both values have been read.
                cursor.moveToFirst();

                userinfo.user_id = cursor.getInt(cursor
                        .getColumnIndex("user_id"));

                userinfo.batch_id = cursor.getInt(cursor
                        .getColumnIndex("batch_id"));
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A user id of zero means no usable user row, so the screen stays empty with no request
        // and no message.
        if (userinfo.user_id != 0) {

            if (isConnectedToInternet()) {
                // The numeric id is sent as its decimal text; for example, user_id 42 is posted as
                // "42".
                FileHistoryListingTask fileHistoryListingTask = new FileHistoryListingTask("" + userinfo.user_id, UploadedFormHistoryLIstingActivity.this);
                fileHistoryListingTask.execute();

            } else {
                // The empty negative title and false flag give a dialog with only an OK-style
                // button.
                showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
            }
        }
    }

    /**
     * Click callback handed to the adapter. It is a field initializer, so it already holds this
     * listener when onCreate runs.
     */
    UploadedFormsHistoryAdapter.ItemListener itemListener = new UploadedFormsHistoryAdapter.ItemListener() {
        @Override
        public void onItemClick(final UploadedFormObject item) {

            // Rows whose file_id is zero are ignored, so nothing is requested or shown for them.
            if (item.file_id != 0) {

                if (isConnectedToInternet()) {
                    // The file id is posted as a string; for example, 7 becomes "7".
                    FileDetailsTask fileDetailsTask = new FileDetailsTask("" + item.file_id, UploadedFormHistoryLIstingActivity.this);
                    fileDetailsTask.execute();

                } else {
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }

            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen instead of going to a parent activity.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Posts user_id to the history-listing service, fills arrHavingAllUploadedFormsHistory from
     * the reply and updates the list on the UI thread.
     */
    private class FileHistoryListingTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Holds the server's "message" text. It stays null when the reply could not be parsed far
         * enough to read it, and onPostExecute uses that to tell a server message apart from an
         * unusable response.
         */
        private String toast_message = null;
        private final String user_id;
        /**
         * Used only to read the service URL and error string resources.
         */
        private final Context context;

        FileHistoryListingTask(String user_id_f, Context context_f) {
            user_id = user_id_f;
            context = context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is non-cancelable, so the user cannot touch the screen until
            // onPostExecute dismisses it.
            if (waitProgressDialog != null) {
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // A status of 0 is treated as failure, and it stays 0 when the request or the JSON
            // parsing fails before "status" is read.
            Integer status = 0;

            String WebServiceURL = context.getResources().getString(R.string.str_web_service_url_historyFileListing);
            System.out.println("web service url - historyFileListing ---" + WebServiceURL);
            RestClient client = new RestClient(WebServiceURL);
            client.AddParam("user_id", user_id);

            // A failed request is only printed. Whatever getResponse returns afterwards is still
            // handed to the JSON parser, where a bad reply ends in the JSONException handler.
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = client.getResponse();
            System.out.println("response - historyFileListing ---" + response);
            try {

                UploadedFormObject uploadedFormObject;
                // Replaces the list before parsing, so rows from an earlier run are never mixed
                // with new ones.
                arrHavingAllUploadedFormsHistory = new ArrayList<UploadedFormObject>();

                JSONObject obj = new JSONObject(response);
                // Status is stored before "message" is read. If "message" is missing, the
                // exception leaves a non-zero status with no rows, and the screen shows the
                // empty-list text.
                status = obj.getInt("status");
                toast_message = obj.getString("message");


                // if data available
                if (status != 0) {
                    JSONArray jsonArrayfile_info = obj.getJSONArray("file_info");
                    // Each array element becomes one row in order. For example,
                    // [{"file_id":7,"user_id":3,"batch_id":2}] gives one row whose click later
                    // posts "7". If a later element lacks a key, the exception stops the loop and
                    // the rows added so far are still shown.
                    for (int i = 0; i < jsonArrayfile_info.length(); i++) {

                        uploadedFormObject = new UploadedFormObject();

                        uploadedFormObject.file_id = jsonArrayfile_info
                                .getJSONObject(i).getInt("file_id");
                        uploadedFormObject.user_id = jsonArrayfile_info
                                .getJSONObject(i).getInt("user_id");
                        uploadedFormObject.batch_id = jsonArrayfile_info
                                .getJSONObject(i).getInt("batch_id");

                        arrHavingAllUploadedFormsHistory.add(uploadedFormObject);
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
            // Stops here if the activity has been destroyed while the request was running, so no
            // dialog or view of a dead activity is touched.
            if (getSupportFragmentManager().isDestroyed()) return;

            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }

            // Status 0 with a message shows the server's text in an alert. Status 0 with no
            // message means the reply was never parsed, so a centered toast with the generic
            // null-response string is shown instead.
            if (status == 0) {
                if (toast_message != null) {
                    showAlertView(
                            getResources().getString(R.string.str_uploaded__form_history_listing_scr_dialog_title),
                            toast_message,
                            getResources().getString(R.string.str_uploaded__form_history_listing_scr_dialog_positive_button_text),
                            "",
                            false);
                } else {
                    Toast toast = Toast.makeText(UploadedFormHistoryLIstingActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                //success

                if (arrHavingAllUploadedFormsHistory != null
                        && arrHavingAllUploadedFormsHistory.size() > 0) {

                    // A new adapter is needed because doInBackground assigned a new list to the
                    // field, while the adapter built in onCreate still holds the old one.
                    mAdapter = new UploadedFormsHistoryAdapter(arrHavingAllUploadedFormsHistory, itemListener, customFontBold);
                    recyclerView.setAdapter(mAdapter);

                } else {

                    // An empty reply swaps the list out for an empty one, then hides the
                    // RecyclerView and shows the no-item text. The views are never switched back
                    // within this activity.
                    arrHavingAllUploadedFormsHistory = new ArrayList<>();
                    mAdapter.notifyDataSetChanged();
                    textViewNoItem.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

            }

        }
    }

    /**
     * Posts one file_id to the details service, collects every named file slot from the reply into
     * paired flag and path fields, and opens FillNewFormActivity in details mode with all of them
     * as extras.
     */
    private class FileDetailsTask extends AsyncTask<Void, Void, Integer> {

        private String toast_message = null;
        /**
         * Posted as the request parameter and forwarded unchanged as the "file_id" extra.
         */
        private final String file_id;
        /**
         * The owner and batch ids from the reply's file_info. They stay 0 if the reply is a
         * failure.
         */
        int user_id = 0;
        int batch_id = 0;

        /**
         * Each slot has three fields: a key string used both to read the JSON and to name the path
         * extra, a flag that becomes true when the reply holds a non-empty value, and the path
         * itself, which stays "" otherwise.
         */
        String STRING_FILE_TYPE_ATT_1 = "att_sheet1";
        Boolean AttendanceSheet1Selected = false;
        String AttendanceSheet1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_ATT_2 = "att_sheet2";
        Boolean AttendanceSheet2Selected = false;
        String AttendanceSheet2Selected_FILEPATH = "";

        String STRING_FILE_TYPE_ATT_3 = "att_sheet3";
        Boolean AttendanceSheet3Selected = false;
        String AttendanceSheet3Selected_FILEPATH = "";

        String STRING_FILE_TYPE_ATT_4 = "att_sheet4";
        Boolean AttendanceSheet4Selected = false;
        String AttendanceSheet4Selected_FILEPATH = "";

        String STRING_FILE_TYPE_ATT_5 = "att_sheet5";
        Boolean AttendanceSheet5Selected = false;
        String AttendanceSheet5Selected_FILEPATH = "";

        /**
         * Feedback slots, read from the "feedback_file_url" object of the reply.
         */
        String STRING_FILE_TYPE_FB_1 = "feed_b1";
        Boolean AssessorFeedback1Selected = false;
        String AssessorFeedback1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_FB_2 = "feed_b2";
        Boolean AssessorFeedback2Selected = false;
        String AssessorFeedback2Selected_FILEPATH = "";

        /**
         * Annexure slots, read from "annexure_file_url".
         */
        String STRING_FILE_TYPE_OTH_1 = "oth_anex1";
        Boolean OtherAnnexures1Selected = false;
        String OtherAnnexures1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_OTH_2 = "oth_anex2";
        Boolean OtherAnnexures2Selected = false;
        String OtherAnnexures2Selected_FILEPATH = "";

        String STRING_FILE_TYPE_OTH_3 = "oth_anex3";
        Boolean OtherAnnexures3Selected = false;
        String OtherAnnexures3Selected_FILEPATH = "";

        String STRING_FILE_TYPE_OTH_4 = "oth_anex4";
        Boolean OtherAnnexures4Selected = false;
        String OtherAnnexures4Selected_FILEPATH = "";

        /**
         * Viva sheet slots, read from "vivasheet_file_url".
         */
        String STRING_FILE_TYPE_VIVA_1 = "viva_sheet1";
        Boolean VivaSheets1Selected = false;
        String VivaSheets1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_VIVA_2 = "viva_sheet2";
        Boolean VivaSheets2Selected = false;
        String VivaSheets2Selected_FILEPATH = "";

        String STRING_FILE_TYPE_VIVA_3 = "viva_sheet3";
        Boolean VivaSheets3Selected = false;
        String VivaSheets3Selected_FILEPATH = "";

        String STRING_FILE_TYPE_VIVA_4 = "viva_sheet4";
        Boolean VivaSheets4Selected = false;
        String VivaSheets4Selected_FILEPATH = "";

        String STRING_FILE_TYPE_VIVA_5 = "viva_sheet5";
        Boolean VivaSheets5Selected = false;
        String VivaSheets5Selected_FILEPATH = "";

        /**
         * Photo slots. Each photo category comes from its own object in file_info, and the group
         * photos use the PhotoBatch field names.
         */
        String STRING_FILE_TYPE_PHOTO_FRONT_1 = "photo_front1";
        Boolean PhotoFront1Selected = false;
        String PhotoFront1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_FRONT_2 = "photo_front2";
        Boolean PhotoFront2Selected = false;
        String PhotoFront2Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_BRANDING_1 = "photo_branding1";
        Boolean PhotoBranding1Selected = false;
        String PhotoBranding1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_BRANDING_2 = "photo_branding2";
        Boolean PhotoBranding2Selected = false;
        String PhotoBranding2Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_THEORY_1 = "photo_theory1";
        Boolean PhotoTheory1Selected = false;
        String PhotoTheory1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_THEORY_2 = "photo_theory2";
        Boolean PhotoTheory2Selected = false;
        String PhotoTheory2Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_THEORY_3 = "photo_theory3";
        Boolean PhotoTheory3Selected = false;
        String PhotoTheory3Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_VIVA_1 = "photo_viva1";
        Boolean PhotoViva1Selected = false;
        String PhotoViva1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_VIVA_2 = "photo_viva2";
        Boolean PhotoViva2Selected = false;
        String PhotoViva2Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_VIVA_3 = "photo_viva3";
        Boolean PhotoViva3Selected = false;
        String PhotoViva3Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_GROUP_1 = "photo_group1";
        Boolean PhotoBatch1Selected = false;
        String PhotoBatch1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_PHOTO_GROUP_2 = "photo_group2";
        Boolean PhotoBatch2Selected = false;
        String PhotoBatch2Selected_FILEPATH = "";

        /**
         * Video slots: one theory slot and two viva slots, read from two separate objects.
         */
        String STRING_FILE_TYPE_VIDEO_THEORY_1 = "video_theory1";
        Boolean VideoTheory1Selected = false;
        String VideoTheory1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_VIDEO_VIVA_1 = "video_viva1";
        Boolean VideoViva1Selected = false;
        String VideoViva1Selected_FILEPATH = "";

        String STRING_FILE_TYPE_VIDEO_VIVA_2 = "video_viva2";
        Boolean VideoViva2Selected = false;
        String VideoViva2Selected_FILEPATH = "";

        /**
         * Used only to read resource strings from the background thread.
         */
        private final Context context;

        FileDetailsTask(String file_id_f, Context context_f) {
            file_id = file_id_f;
            context = context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shares the waiting dialog with the listing task; it is shown again here and
            // dismissed in onPostExecute.
            if (waitProgressDialog != null) {
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Stays 0, which is treated as failure, if the reply cannot be parsed or lacks a
            // status.
            Integer status = 0;
            String WebServiceURL = context.getResources().getString(R.string.str_web_service_url_fileDetails);
            System.out.println("web service url - fileDetails ---" + WebServiceURL);
            RestClient client = new RestClient(WebServiceURL);
            client.AddParam("file_id", file_id);
            try {
                client.Execute(RestClient.RequestMethod.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String response = client.getResponse();
            System.out.println("response - fileDetails ---" + response);
            try {
                // Parsing stops at the first missing key. Slots read before it keep their values
                // and later slots stay false with "", and the task still counts as a success when
                // status was non-zero.
                JSONObject obj = new JSONObject(response);
                status = obj.getInt("status");
                toast_message = obj.getString("message");

                // if data available
                if (status != 0) {

                    // A successful reply must hold file_info with integer user_id and batch_id,
                    // plus one nested object for each file category.
                    JSONObject jsonObjectfile_info = obj.getJSONObject("file_info");
                    user_id = jsonObjectfile_info.getInt("user_id");
                    batch_id = jsonObjectfile_info.getInt("batch_id");

                    // Each attendance key is read from this object. Only a non-empty value marks
                    // its slot as present; for example, "att_sheet1":"" leaves
                    // AttendanceSheet1Selected false and its path "".
                    JSONObject attendence_file_url = jsonObjectfile_info.getJSONObject("attendence_file_url");
                    String att_sheet1 = attendence_file_url.getString("att_sheet1");
                    if (att_sheet1 != null &&
                            att_sheet1.length() > 0) {
                        AttendanceSheet1Selected = true;
                        AttendanceSheet1Selected_FILEPATH = att_sheet1;
                    }

                    String att_sheet2 = attendence_file_url.getString("att_sheet2");
                    if (att_sheet2 != null &&
                            att_sheet2.length() > 0) {
                        AttendanceSheet2Selected = true;
                        AttendanceSheet2Selected_FILEPATH = att_sheet2;
                    }

                    String att_sheet3 = attendence_file_url.getString("att_sheet3");
                    if (att_sheet3 != null &&
                            att_sheet3.length() > 0) {
                        AttendanceSheet3Selected = true;
                        AttendanceSheet3Selected_FILEPATH = att_sheet3;
                    }

                    String att_sheet4 = attendence_file_url.getString("att_sheet4");
                    if (att_sheet4 != null &&
                            att_sheet4.length() > 0) {
                        AttendanceSheet4Selected = true;
                        AttendanceSheet4Selected_FILEPATH = att_sheet4;
                    }

                    String att_sheet5 = attendence_file_url.getString("att_sheet5");
                    if (att_sheet5 != null &&
                            att_sheet5.length() > 0) {
                        AttendanceSheet5Selected = true;
                        AttendanceSheet5Selected_FILEPATH = att_sheet5;
                    }

                    // The feedback object must exist even when both of its slots are empty,
                    // because getJSONObject throws on a missing key.
                    JSONObject feedback_file_url = jsonObjectfile_info.getJSONObject("feedback_file_url");
                    String feed_b1 = feedback_file_url.getString("feed_b1");
                    if (feed_b1 != null &&
                            feed_b1.length() > 0) {
                        AssessorFeedback1Selected = true;
                        AssessorFeedback1Selected_FILEPATH = feed_b1;
                    }

                    String feed_b2 = feedback_file_url.getString("feed_b2");
                    if (feed_b2 != null &&
                            feed_b2.length() > 0) {
                        AssessorFeedback2Selected = true;
                        AssessorFeedback2Selected_FILEPATH = feed_b2;
                    }

                    // Four annexure keys, each required in this object.
                    JSONObject annexure_file_url = jsonObjectfile_info.getJSONObject("annexure_file_url");
                    String oth_anex1 = annexure_file_url.getString("oth_anex1");
                    if (oth_anex1 != null &&
                            oth_anex1.length() > 0) {
                        OtherAnnexures1Selected = true;
                        OtherAnnexures1Selected_FILEPATH = oth_anex1;
                    }

                    String oth_anex2 = annexure_file_url.getString("oth_anex2");
                    if (oth_anex2 != null &&
                            oth_anex2.length() > 0) {
                        OtherAnnexures2Selected = true;
                        OtherAnnexures2Selected_FILEPATH = oth_anex2;
                    }


                    String oth_anex3 = annexure_file_url.getString("oth_anex3");
                    if (oth_anex3 != null &&
                            oth_anex3.length() > 0) {
                        OtherAnnexures3Selected = true;
                        OtherAnnexures3Selected_FILEPATH = oth_anex3;
                    }

                    String oth_anex4 = annexure_file_url.getString("oth_anex4");
                    if (oth_anex4 != null &&
                            oth_anex4.length() > 0) {
                        OtherAnnexures4Selected = true;
                        OtherAnnexures4Selected_FILEPATH = oth_anex4;
                    }


                    // Five viva sheet keys, each required in this object.
                    JSONObject vivasheet_file_url = jsonObjectfile_info.getJSONObject("vivasheet_file_url");
                    String viva_sheet1 = vivasheet_file_url.getString("viva_sheet1");
                    if (viva_sheet1 != null &&
                            viva_sheet1.length() > 0) {
                        VivaSheets1Selected = true;
                        VivaSheets1Selected_FILEPATH = viva_sheet1;
                    }

                    String viva_sheet2 = vivasheet_file_url.getString("viva_sheet2");
                    if (viva_sheet2 != null &&
                            viva_sheet2.length() > 0) {
                        VivaSheets2Selected = true;
                        VivaSheets2Selected_FILEPATH = viva_sheet2;
                    }

                    String viva_sheet3 = vivasheet_file_url.getString("viva_sheet3");
                    if (viva_sheet3 != null &&
                            viva_sheet3.length() > 0) {
                        VivaSheets3Selected = true;
                        VivaSheets3Selected_FILEPATH = viva_sheet3;
                    }

                    String viva_sheet4 = vivasheet_file_url.getString("viva_sheet4");
                    if (viva_sheet4 != null &&
                            viva_sheet4.length() > 0) {
                        VivaSheets4Selected = true;
                        VivaSheets4Selected_FILEPATH = viva_sheet4;
                    }

                    String viva_sheet5 = vivasheet_file_url.getString("viva_sheet5");
                    if (viva_sheet5 != null &&
                            viva_sheet5.length() > 0) {
                        VivaSheets5Selected = true;
                        VivaSheets5Selected_FILEPATH = viva_sheet5;
                    }


                    // Front photo object with two slots.
                    JSONObject photo_front_file_url = jsonObjectfile_info.getJSONObject("photo_front_file_url");
                    String photo_front1 = photo_front_file_url.getString("photo_front1");
                    if (photo_front1 != null &&
                            photo_front1.length() > 0) {
                        PhotoFront1Selected = true;
                        PhotoFront1Selected_FILEPATH = photo_front1;
                    }

                    String photo_front2 = photo_front_file_url.getString("photo_front2");
                    if (photo_front2 != null &&
                            photo_front2.length() > 0) {
                        PhotoFront2Selected = true;
                        PhotoFront2Selected_FILEPATH = photo_front2;
                    }


                    // The branding object is read from "photo_brand_file_url", while its slot keys
                    // are photo_branding1 and photo_branding2.
                    JSONObject photo_brand_file_url = jsonObjectfile_info.getJSONObject("photo_brand_file_url");
                    String photo_branding1 = photo_brand_file_url.getString("photo_branding1");
                    if (photo_branding1 != null &&
                            photo_branding1.length() > 0) {
                        PhotoBranding1Selected = true;
                        PhotoBranding1Selected_FILEPATH = photo_branding1;
                    }

                    String photo_branding2 = photo_brand_file_url.getString("photo_branding2");
                    if (photo_branding2 != null &&
                            photo_branding2.length() > 0) {
                        PhotoBranding2Selected = true;
                        PhotoBranding2Selected_FILEPATH = photo_branding2;
                    }

                    // Three theory photo slots.
                    JSONObject photo_theory_file_url = jsonObjectfile_info.getJSONObject("photo_theory_file_url");
                    String photo_theory1 = photo_theory_file_url.getString("photo_theory1");
                    if (photo_theory1 != null &&
                            photo_theory1.length() > 0) {
                        PhotoTheory1Selected = true;
                        PhotoTheory1Selected_FILEPATH = photo_theory1;
                    }

                    String photo_theory2 = photo_theory_file_url.getString("photo_theory2");
                    if (photo_theory2 != null &&
                            photo_theory2.length() > 0) {
                        PhotoTheory2Selected = true;
                        PhotoTheory2Selected_FILEPATH = photo_theory2;
                    }

                    String photo_theory3 = photo_theory_file_url.getString("photo_theory3");
                    if (photo_theory3 != null &&
                            photo_theory3.length() > 0) {
                        PhotoTheory3Selected = true;
                        PhotoTheory3Selected_FILEPATH = photo_theory3;
                    }

                    // Three viva photo slots.
                    JSONObject photo_viva_file_url = jsonObjectfile_info.getJSONObject("photo_viva_file_url");
                    String photo_viva1 = photo_viva_file_url.getString("photo_viva1");
                    if (photo_viva1 != null &&
                            photo_viva1.length() > 0) {
                        PhotoViva1Selected = true;
                        PhotoViva1Selected_FILEPATH = photo_viva1;
                    }

                    String photo_viva2 = photo_viva_file_url.getString("photo_viva2");
                    if (photo_viva2 != null &&
                            photo_viva2.length() > 0) {
                        PhotoViva2Selected = true;
                        PhotoViva2Selected_FILEPATH = photo_viva2;
                    }

                    String photo_viva3 = photo_viva_file_url.getString("photo_viva3");
                    if (photo_viva3 != null &&
                            photo_viva3.length() > 0) {
                        PhotoViva3Selected = true;
                        PhotoViva3Selected_FILEPATH = photo_viva3;
                    }


                    // Group photo slots, stored in the PhotoBatch fields.
                    JSONObject photo_group_file_url = jsonObjectfile_info.getJSONObject("photo_group_file_url");
                    String photo_group1 = photo_group_file_url.getString("photo_group1");
                    if (photo_group1 != null &&
                            photo_group1.length() > 0) {
                        PhotoBatch1Selected = true;
                        PhotoBatch1Selected_FILEPATH = photo_group1;
                    }

                    String photo_group2 = photo_group_file_url.getString("photo_group2");
                    if (photo_group2 != null &&
                            photo_group2.length() > 0) {
                        PhotoBatch2Selected = true;
                        PhotoBatch2Selected_FILEPATH = photo_group2;
                    }

                    // Holds only one theory video slot.
                    JSONObject video_theory_file_url = jsonObjectfile_info.getJSONObject("video_theory_file_url");
                    String video_theory1 = video_theory_file_url.getString("video_theory1");
                    if (video_theory1 != null &&
                            video_theory1.length() > 0) {
                        VideoTheory1Selected = true;
                        VideoTheory1Selected_FILEPATH = video_theory1;
                    }

                    // Two viva video slots.
                    JSONObject video_viva_file_url = jsonObjectfile_info.getJSONObject("video_viva_file_url");
                    String video_viva1 = video_viva_file_url.getString("video_viva1");
                    if (video_viva1 != null &&
                            video_viva1.length() > 0) {
                        VideoViva1Selected = true;
                        VideoViva1Selected_FILEPATH = video_viva1;
                    }

                    String video_viva2 = video_viva_file_url.getString("video_viva2");
                    if (video_viva2 != null &&
                            video_viva2.length() > 0) {
                        VideoViva2Selected = true;
                        VideoViva2Selected_FILEPATH = video_viva2;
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
            // Stops here if the activity is already destroyed, before the dialog or a new activity
            // is touched.
            if (getSupportFragmentManager().isDestroyed()) return;

            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }

            // Failure handling matches the listing task: the server message goes into an alert,
            // and a missing message gives the generic null-response toast.
            if (status == 0) {
                if (toast_message != null) {
                    showAlertView(
                            getResources().getString(R.string.str_uploaded__form_history_listing_scr_dialog_title),
                            toast_message,
                            getResources().getString(R.string.str_uploaded__form_history_listing_scr_dialog_positive_button_text),
                            "",
                            false);
                } else {
                    Toast toast = Toast.makeText(UploadedFormHistoryLIstingActivity.this, context.getResources().getString(R.string.str_null_response), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                //success

                Toast toast = Toast.makeText(UploadedFormHistoryLIstingActivity.this, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // FillNewFormActivity is started on top of this screen, which stays in the back
                // stack.
                Intent intent = new Intent(UploadedFormHistoryLIstingActivity.this, FillNewFormActivity.class);

                // Tells the next screen to show an existing upload rather than a new form.
                intent.putExtra("show_Details", true);

                // file_id is sent as the String that was posted, while user_id and batch_id are
                // sent as ints from the reply.
                intent.putExtra("file_id", file_id);
                intent.putExtra("user_id", user_id);
                intent.putExtra("batch_id", batch_id);

                // Every slot sends two extras: a boolean under the flag name and the path under
                // the slot's key string. For example, the first attendance slot sends
                // "AttendanceSheet1Selected" and "att_sheet1". Changing a key here also changes
                // what the receiving activity has to read.
                intent.putExtra("AttendanceSheet1Selected", AttendanceSheet1Selected);
                intent.putExtra(STRING_FILE_TYPE_ATT_1, AttendanceSheet1Selected_FILEPATH);

                intent.putExtra("AttendanceSheet2Selected", AttendanceSheet2Selected);
                intent.putExtra(STRING_FILE_TYPE_ATT_2, AttendanceSheet2Selected_FILEPATH);

                intent.putExtra("AttendanceSheet3Selected", AttendanceSheet3Selected);
                intent.putExtra(STRING_FILE_TYPE_ATT_3, AttendanceSheet3Selected_FILEPATH);

                intent.putExtra("AttendanceSheet4Selected", AttendanceSheet4Selected);
                intent.putExtra(STRING_FILE_TYPE_ATT_4, AttendanceSheet4Selected_FILEPATH);

                intent.putExtra("AttendanceSheet5Selected", AttendanceSheet5Selected);
                intent.putExtra(STRING_FILE_TYPE_ATT_5, AttendanceSheet5Selected_FILEPATH);

                intent.putExtra("AssessorFeedback1Selected", AssessorFeedback1Selected);
                intent.putExtra(STRING_FILE_TYPE_FB_1, AssessorFeedback1Selected_FILEPATH);

                intent.putExtra("AssessorFeedback2Selected", AssessorFeedback2Selected);
                intent.putExtra(STRING_FILE_TYPE_FB_2, AssessorFeedback2Selected_FILEPATH);

                intent.putExtra("OtherAnnexures1Selected", OtherAnnexures1Selected);
                intent.putExtra(STRING_FILE_TYPE_OTH_1, OtherAnnexures1Selected_FILEPATH);

                intent.putExtra("OtherAnnexures2Selected", OtherAnnexures2Selected);
                intent.putExtra(STRING_FILE_TYPE_OTH_2, OtherAnnexures2Selected_FILEPATH);

                intent.putExtra("OtherAnnexures3Selected", OtherAnnexures3Selected);
                intent.putExtra(STRING_FILE_TYPE_OTH_3, OtherAnnexures3Selected_FILEPATH);

                intent.putExtra("OtherAnnexures4Selected", OtherAnnexures4Selected);
                intent.putExtra(STRING_FILE_TYPE_OTH_4, OtherAnnexures4Selected_FILEPATH);


                // Viva sheet slots, using the same flag and path pairing.
                intent.putExtra("VivaSheets1Selected", VivaSheets1Selected);
                intent.putExtra(STRING_FILE_TYPE_VIVA_1, VivaSheets1Selected_FILEPATH);

                intent.putExtra("VivaSheets2Selected", VivaSheets2Selected);
                intent.putExtra(STRING_FILE_TYPE_VIVA_2, VivaSheets2Selected_FILEPATH);

                intent.putExtra("VivaSheets3Selected", VivaSheets3Selected);
                intent.putExtra(STRING_FILE_TYPE_VIVA_3, VivaSheets3Selected_FILEPATH);

                intent.putExtra("VivaSheets4Selected", VivaSheets4Selected);
                intent.putExtra(STRING_FILE_TYPE_VIVA_4, VivaSheets4Selected_FILEPATH);

                intent.putExtra("VivaSheets5Selected", VivaSheets5Selected);
                intent.putExtra(STRING_FILE_TYPE_VIVA_5, VivaSheets5Selected_FILEPATH);


                // Photo slots follow the same pattern; the group photos use the PhotoBatch flag
                // names with photo_group path keys.
                intent.putExtra("PhotoFront1Selected", PhotoFront1Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_FRONT_1, PhotoFront1Selected_FILEPATH);

                intent.putExtra("PhotoFront2Selected", PhotoFront2Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_FRONT_2, PhotoFront2Selected_FILEPATH);


                intent.putExtra("PhotoBranding1Selected", PhotoBranding1Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_BRANDING_1, PhotoBranding1Selected_FILEPATH);

                intent.putExtra("PhotoBranding2Selected", PhotoBranding2Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_BRANDING_2, PhotoBranding2Selected_FILEPATH);

                intent.putExtra("PhotoTheory1Selected", PhotoTheory1Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_THEORY_1, PhotoTheory1Selected_FILEPATH);

                intent.putExtra("PhotoTheory2Selected", PhotoTheory2Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_THEORY_2, PhotoTheory2Selected_FILEPATH);

                intent.putExtra("PhotoTheory3Selected", PhotoTheory3Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_THEORY_3, PhotoTheory3Selected_FILEPATH);


                intent.putExtra("PhotoViva1Selected", PhotoViva1Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_VIVA_1, PhotoViva1Selected_FILEPATH);

                intent.putExtra("PhotoViva2Selected", PhotoViva2Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_VIVA_2, PhotoViva2Selected_FILEPATH);

                intent.putExtra("PhotoViva3Selected", PhotoViva3Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_VIVA_3, PhotoViva3Selected_FILEPATH);


                intent.putExtra("PhotoBatch1Selected", PhotoBatch1Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_GROUP_1, PhotoBatch1Selected_FILEPATH);

                intent.putExtra("PhotoBatch2Selected", PhotoBatch2Selected);
                intent.putExtra(STRING_FILE_TYPE_PHOTO_GROUP_2, PhotoBatch2Selected_FILEPATH);


                // Video slots, the last extras added before the activity starts.
                intent.putExtra("VideoTheory1Selected", VideoTheory1Selected);
                intent.putExtra(STRING_FILE_TYPE_VIDEO_THEORY_1, VideoTheory1Selected_FILEPATH);


                intent.putExtra("VideoViva1Selected", VideoViva1Selected);
                intent.putExtra(STRING_FILE_TYPE_VIDEO_VIVA_1, VideoViva1Selected_FILEPATH);

                intent.putExtra("VideoViva2Selected", VideoViva2Selected);
                intent.putExtra(STRING_FILE_TYPE_VIDEO_VIVA_2, VideoViva2Selected_FILEPATH);

                startActivity(intent);

            }
        }
    }

    /**
     * Builds a non-cancelable alert, so it can only be closed with its buttons. The negative
     * button is added only when showNegativeButton is true, and every call here passes false with
     * an empty title.
     */
    private void showAlertView(String title,
                               String message,
                               String positiveButtonTitle,
                               String negativeButtonTitle,
                               Boolean showNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                UploadedFormHistoryLIstingActivity.this);

        if (showNegativeButton) {

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle,
                            new DialogInterface.OnClickListener() {
                                // Empty handler; an AlertDialog button click still dismisses the
                                // dialog.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                    .setNegativeButton(negativeButtonTitle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

        } else {

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

        }

        // The title is set on the created dialog instead of on the builder.
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    /**
     * Returns true while the active network is connected or still connecting, and false when there
     * is no active network at all.
     */
    public Boolean isConnectedToInternet() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * ProgressDialog.show both creates and shows the dialog, so it is dismissed right away. This
     * leaves a ready, non-cancelable dialog that the tasks can show and dismiss.
     */
    public void setUpWaitingDialog() {
        waitProgressDialog = ProgressDialog.show(UploadedFormHistoryLIstingActivity.this, "Loading...", "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }
}
