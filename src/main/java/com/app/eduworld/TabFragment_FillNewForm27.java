/*
 * Lets the user pick one theory video for a batch and upload it, together with the user id, batch
 * id, GPS coordinates and device id, as a multipart POST. The selection flag and file path live on
 * the host FillNewFormActivity, so this tab, the pick and remove buttons, the broadcast receiver
 * and the upload task all read and write the same state. Picking works by local broadcast: the
 * pick button sends "choose_file", and mMessageReceiver records the path from a matching
 * "file_selected" reply. The upload button first checks connectivity, the batch id and a location
 * fix, then runs FileUploadTask, which posts the form, parses the JSON status and message, and on
 * a non-zero status clears the selection. In details mode the pick and remove buttons are hidden
 * and the stored selection is only displayed.
 */
package com.app.eduworld;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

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

public class TabFragment_FillNewForm27 extends Fragment {
    /**
     * Host activity, assigned in onCreateView. It holds the shared selection flag and path, the
     * user and batch ids, and the gps helper that the listeners and the upload task use.
     */
    FillNewFormActivity activity;
    Typeface customFontRegular,customFontBold;
    EditText edttxt_batch_id;
    TextView txtUploadFormData,VideoTheory,textVideoTheory1;

    TextView txtPickVideoTheory1;

    TextView txtRemoveVideoTheory1;


    SquareImageView imageViewVideoTheory1SelectedOrNot;

    /**
     * Built once in setUpWaitingDialog and reused: FileUploadTask shows it in onPreExecute and
     * dismisses it in onPostExecute.
     */
    ProgressDialog waitProgressDialog;

    /**
     * Handles "file_selected" local broadcasts and acts only when file_type equals the
     * theory-video constant, so replies for other types on the same action leave this tab
     * unchanged. Any exception is swallowed, which leaves the UI as it was.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras() != null) {
                    Bundle b = intent.getExtras();
                    String file_type = b.getString("file_type");
                    if (file_type != null && file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_VIDEO_THEORY_1)) {
                        // Records the pick and enables only Remove. This is the only place the
                        // upload button becomes visible, so an upload needs a file picked first.
                        activity.VideoTheory1Selected = true;
                        activity.VideoTheory1Selected_FILEPATH = b.getString("file_path");
                        txtRemoveVideoTheory1.setEnabled(true);
                        txtPickVideoTheory1.setEnabled(false);
                        imageViewVideoTheory1SelectedOrNot.setImageResource(R.drawable.video_available);
                        txtUploadFormData.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout.
        View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_27, container, false);

        // Runs before activity is assigned, but setUpWaitingDialog uses getActivity() directly and
        // does not depend on that field.
        setUpWaitingDialog();

        // The cast requires the host to be a FillNewFormActivity; any other host throws
        // ClassCastException here.
        activity = (FillNewFormActivity) getActivity();

        //********** Custom Fonts **********//
        customFontRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/" + "Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(),"fonts/" + "Roboto-Bold.ttf");
        //********** Custom Fonts **********//

        //********** Views **********//
        edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);
        //********** Views **********//

        //********** Views **********//
        txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        // Stays hidden until mMessageReceiver accepts a selected video.
        txtUploadFormData.setVisibility(View.GONE);
        txtUploadFormData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //********** Hide Keyboard **********//
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard before any branch below runs, whatever the outcome.
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
                //********** Hide Keyboard **********//

                if(isConnectedToInternet())
                {
                    // An empty batch id shows the "Enter Bacth Id" toast instead of starting an
                    // upload.
                    if (edttxt_batch_id.getText().toString() != null &&
                            edttxt_batch_id.getText().toString().length() > 0) {

                        //********** Get Location **********//
                        if (activity.gps.canGetLocation()) {
                            // Coordinates are read only after canGetLocation() reports a usable
                            // provider.
                            double latitude = activity.gps.getLatitude();
                            double longitude = activity.gps.getLongitude();
                            // A value of exactly 0 in either coordinate counts as no fix. For
                            // example, latitude 12.9 with longitude 0.0 shows "Unable To Get Your
                            // Location." and does not upload.
                            if (latitude != 0 && longitude != 0) {
                                //******** Call upload Task **********//
                                FileUploadTask fileUploadTask = new FileUploadTask("" + activity.USER_ID, edttxt_batch_id.getText().toString(), activity.STRING_FILE_TYPE_VIDEO_THEORY_1, activity.VideoTheory1Selected_FILEPATH, "" + latitude, "" + longitude, Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), activity);
                                fileUploadTask.execute();
                                //******** Call upload Task **********//

                            }
                            else
                            {
                                // Reuses the no-internet positive-button label as the OK button of
                                // the location alert.
                                showAlertView("","Unable To Get Your Location.",getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),"",false);
                            }

                        }
                        else {
                            // No location provider is available, so the gps helper's settings
                            // prompt is shown and nothing is uploaded.
                            activity.gps.showSettingsAlert();
                        }
                        //********** Get Location **********//

                    }
                    else
                    {
                        Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                else
                {
                    // Offline, judged by isConnectedToInternet, so the shared no-internet dialog
                    // is shown and no task is started.
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title),
                            getResources().getString(R.string.str_no_internet_connection_dialog_message),
                            getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),"",false);
                }
            }
        });
        //********** Views **********//

        //********** Views **********//
        VideoTheory = (TextView) viewFragment.findViewById(R.id.textVideoTheory);
        VideoTheory.setTypeface(customFontBold);

        textVideoTheory1 = (TextView) viewFragment.findViewById(R.id.textVideoTheory1);
        textVideoTheory1.setTypeface(customFontBold);
        txtPickVideoTheory1 = (TextView) viewFragment.findViewById(R.id.txtPickVideoTheory1);
        txtPickVideoTheory1.setTypeface(customFontBold);
        txtRemoveVideoTheory1 = (TextView) viewFragment.findViewById(R.id.txtRemoveVideoTheory1);
        txtRemoveVideoTheory1.setTypeface(customFontBold);
        imageViewVideoTheory1SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewVideoTheory1SelectedOrNot);


        // Details mode is a read-only view. The pick and remove controls are hidden, the batch id
        // is locked, and the icon reflects the activity's stored flag. The upload button stays
        // hidden because only the receiver reveals it.
        if(activity.show_Details)
        {
            txtRemoveVideoTheory1.setVisibility(View.GONE);
            txtPickVideoTheory1.setVisibility(View.GONE);
            edttxt_batch_id.setText(""+activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
            System.out.println("VideoTheory1Selected_FILEPATH---"+activity.VideoTheory1Selected_FILEPATH);

            if(activity.VideoTheory1Selected)
            {
                imageViewVideoTheory1SelectedOrNot.setImageResource(R.drawable.video_available);
            }
            else
            {
                imageViewVideoTheory1SelectedOrNot.setImageResource(R.drawable.video_not_available);
            }
        }
        else
        {
            // New form: clears any selection left on the shared activity so an earlier path is not
            // carried into this upload.
            activity.VideoTheory1Selected = false;
            activity.VideoTheory1Selected_FILEPATH = "";
            imageViewVideoTheory1SelectedOrNot.setImageResource(R.drawable.video_not_available);
            txtRemoveVideoTheory1.setEnabled(false);
            txtPickVideoTheory1.setEnabled(true);
            txtUploadFormData.setVisibility(View.GONE);
            // In both modes the batch id is prefilled from the activity and the field is disabled.
            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
        }

        txtPickVideoTheory1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask the activity to choose a file.
                Intent intent = new Intent("choose_file");
                intent.putExtra("file_type", activity.STRING_FILE_TYPE_VIDEO_THEORY_1);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });
        txtRemoveVideoTheory1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performs the same reset that onPostExecute applies after a non-zero status, so
                // these two blocks must stay in step.
                activity.VideoTheory1Selected = false;
                activity.VideoTheory1Selected_FILEPATH = "";
                imageViewVideoTheory1SelectedOrNot.setImageResource(R.drawable.video_not_available);
                txtRemoveVideoTheory1.setEnabled(false);
                txtPickVideoTheory1.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
            }
        });
        //********** Views **********//

        //********** Register For Receive Messages From Activity **********//
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("file_selected"));
        //********** Register For Receive Messages From Activity **********//

        return viewFragment;
    }


    /************************* ALERT VIEW *************************/
    private void showAlertView(String title,String message,String positiveButtonTitle,String negativeButtonTitle,Boolean showNegativeButton)
    {
        // Builds a non-cancelable dialog. Both positive handlers are empty, so the button only
        // closes the dialog. The negative button is added only when showNegativeButton is true,
        // and both calls in this class pass false.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if(showNegativeButton)
        {
            builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonTitle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {

                        }
                    }).setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        else {
            builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonTitle,
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {}
                    });
        }

        // The title is applied to the created dialog rather than the builder.
        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }
    /************************* ALERT VIEW ***************************/

    /************************* Check Internet Connection ***************************/
    public Boolean isConnectedToInternet(){
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online. A request that then fails surfaces
        // later as the status-0 fallback toast.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
    /************************* Check Internet Connection ***************************/


    @Override
    public void onDestroy() {
        // Balances the registerReceiver call made in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void setUpWaitingDialog()
    {
        // Shown and then dismissed immediately, so the only effect is creating the instance that
        // the task reuses. It is non-cancelable so the back button cannot close it during an
        // upload.
        waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...",
                "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }

    /************************** ASYNC TASK **************************/
    private class FileUploadTask extends AsyncTask<Void, Void, Integer> {
        private final String user_id;
        private final String batch_id;
        private final String field_name;
        private final String file_name;
        private final String latitude;
        private final String longitude;
        private final String device_id;
        private final Context context;

        /**
         * Set on the worker thread in doInBackground and read in onPostExecute; AsyncTask makes
         * the write visible there. It stays null when the response gives no readable "message".
         */
        private String toast_message = null;


        FileUploadTask(String user_id_f,String batch_id_f,String field_name_f,String file_name_f,String latitude_f,String longitude_f,String device_id_f,Context context_f) {
            user_id = user_id_f;
            batch_id = batch_id_f;
            field_name = field_name_f;
            // Receives the activity's full file path, not a bare name.
            file_name = file_name_f;
            latitude = latitude_f;
            longitude = longitude_f;
            device_id = device_id_f;
            context = context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitProgressDialog != null) {
                // Shown on the UI thread before the upload starts, blocking input until
                // onPostExecute dismisses it.
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {

            //********** Upload File On Server **********//
            String statusMain = "";
            Integer status = 0;

            // The endpoint URL comes from a string resource and is read through the passed
            // context.
            String urlString = context.getResources().getString(R.string.str_upload_service_url); // URL to call

            try
            {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);
                // The parts are user_id, batch_id, lat, long and device_id, plus the video under
                // the part named by field_name, which is the file-type constant.
                MultipartEntity reqEntity = new MultipartEntity();

                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("batch_id",  new StringBody(batch_id));
                reqEntity.addPart("lat",  new StringBody(latitude));
                reqEntity.addPart("long",  new StringBody(longitude));
                reqEntity.addPart("device_id",  new StringBody(device_id));

                try
                {
                    // Reads the activity's flag on the worker thread when the task runs. If the
                    // flag is false, or building the file part throws, the field goes as an empty
                    // string part, so the request still carries that key.
                    if(activity.VideoTheory1Selected)
                    {
                        File file = new File(file_name);
                        FileBody bin = new FileBody(file);
                        reqEntity.addPart(field_name, bin);
                    }
                    else
                    {
                        reqEntity.addPart(field_name, new StringBody(""));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    reqEntity.addPart(field_name, new StringBody(""));
                }

                post.setEntity(reqEntity);
                // Blocking network call, which is safe here because it runs on the AsyncTask
                // worker thread. Any exception in this block skips the rest, leaving statusMain as
                // "", so the parse below fails and status stays 0.
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();
                statusMain = EntityUtils.toString(resEntity);
                // Each task makes its own DefaultHttpClient, and it is shut down once the body has
                // been read into a String.
                client.getConnectionManager().shutdown();

                if (resEntity != null)
                {
                    Log.i("RESPONSE", statusMain);
                }
            }
            catch (Exception ex)
            {
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error", "" + ex.getMessage());
            }
            //********** Upload File On Server **********//

            System.out.println("response..." + statusMain);

            //********** PARSE RESPONSE **********//
            try {
                // For a body like {"status":1,"message":"Uploaded"} this returns 1 and the toast
                // shows "Uploaded". A malformed body or a missing "status" leaves status at 0.
                // Status is assigned before the message is read, so a missing "message" keeps the
                // parsed status but leaves toast_message null.
                JSONObject obj = new JSONObject(statusMain);
                status = obj.getInt("status");
                toast_message = obj.getString("message");
                // No case acts; each outcome is decided in onPostExecute from the returned value.
                switch (status) {
                    case 0:
                        break;
                    case 1:
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            //********** PARSE RESPONSE **********//

            return status;
        }

        @Override
        protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);
            // If the fragment is no longer attached, all UI work is skipped, including dismissing
            // the dialog.
            if (!isAdded()) return;
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }

            // Status 0 shows the server message when one was parsed. Otherwise it shows the
            // generic no-internet string, for example when the server is unreachable and the body
            // stays "". The selection is kept so the user can retry.
            if (status == 0) {
                if (toast_message != null) {
                    Toast toast = Toast.makeText(context, toast_message , Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else {
                // Any non-zero status is handled the same way: the selection is cleared and the
                // upload button hidden, so the same file is not sent again, and the server's
                // message is shown.
                activity.VideoTheory1Selected = false;
                activity.VideoTheory1Selected_FILEPATH = "";
                imageViewVideoTheory1SelectedOrNot.setImageResource(R.drawable.video_not_available);
                txtRemoveVideoTheory1.setEnabled(false);
                txtPickVideoTheory1.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
                Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
    /************************** ASYNC TASK **************************/

}
