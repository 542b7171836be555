/*
 * Runs one step of a multi-step form: the user attaches one assessor-feedback file and uploads it
 * with a batch id, GPS coordinates and the device id. Picking a file sends a local "choose_file"
 * broadcast. The matching "file_selected" reply fills the slot, shows a preview and reveals the
 * upload button. Uploading passes four checks in turn and then starts FileUploadTask, which posts
 * a multipart request and reads a JSON status and message. The selection flag and file path live
 * on the host FillNewFormActivity. The receiver, the remove button, the view setup and a
 * successful upload all write them, so the file chosen survives only as long as the activity holds
 * it.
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

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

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

public class TabFragment_FillNewForm5 extends Fragment {

    /**
     * Host activity, cast from getActivity() in onCreateView; it supplies the shared selection
     * flag and path, the GPS helper, the image loader, the user and batch ids, and the field name
     * used for this slot.
     */
    FillNewFormActivity activity;
    TextView AssessorFeedback, textAssessorFeedback1;
    TextView txtUploadFormData;
    TextView txtPickAssessorFeedback1, txtRemoveAssessorFeedback1;
    EditText edttxt_batch_id;
    SquareImageView imageViewAssessorFeedback1SelectedOrNot;
    Typeface customFontRegular, customFontBold;
    /**
     * Built once by setUpWaitingDialog and then only shown and dismissed by FileUploadTask, so
     * every upload reuses the same instance.
     */
    ProgressDialog waitProgressDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_5, container, false);
        // Runs before the activity field is assigned; this works because setUpWaitingDialog calls
        // getActivity() itself instead of reading that field.
        setUpWaitingDialog();
        activity = (FillNewFormActivity) getActivity();

        customFontRegular = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(this.activity.getAssets(), "fonts/Roboto-Bold.ttf");
        edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);

        txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        // The upload button stays hidden until the receiver gets a matching file_selected
        // broadcast; remove and a successful upload hide it again.
        txtUploadFormData.setVisibility(View.GONE);
        txtUploadFormData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Hides the keyboard first so the alert, toast or progress dialog that follows is
                // not covered by it.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

                // Four checks run in order: network, a non-empty batch id, GPS availability, then
                // usable coordinates. The first one that fails shows its own message and stops the
                // upload.
                if (isConnectedToInternet()) {
                    if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0) {
                        if (activity.gps.canGetLocation()) {

                            double latitude = activity.gps.getLatitude();
                            double longitude = activity.gps.getLongitude();

                            // A reading of exactly 0 on either axis counts as no fix. For example,
                            // latitude 12.97 with longitude 0 shows the location alert rather than
                            // uploading.
                            if (latitude != 0 && longitude != 0) {
                                // Numbers become strings by concatenation with "", and the device
                                // id is the platform ANDROID_ID. The activity is passed as the
                                // Context, which the task uses for resources and toasts.
                                FileUploadTask fileUploadTask = new FileUploadTask("" + activity.USER_ID,
                                        edttxt_batch_id.getText().toString(), activity.STRING_FILE_TYPE_FB_1,
                                        activity.AssessorFeedback1Selected_FILEPATH, "" + latitude, "" + longitude, Settings.Secure.getString(activity.getContentResolver(),
                                        Settings.Secure.ANDROID_ID), activity);
                                fileUploadTask.execute();
                            } else {
                                showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                            }

                        } else {
                            // When the GPS helper reports it cannot get a location, its settings
                            // prompt is shown and nothing is uploaded.
                            activity.gps.showSettingsAlert();
                        }
                    } else {
                        Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message),
                            getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }
            }
        });


        AssessorFeedback = (TextView) viewFragment.findViewById(R.id.textAssessorFeedback);
        AssessorFeedback.setTypeface(customFontBold);

        textAssessorFeedback1 = (TextView) viewFragment.findViewById(R.id.textAssessorFeedback1);
        textAssessorFeedback1.setTypeface(customFontBold);

        txtPickAssessorFeedback1 = (TextView) viewFragment.findViewById(R.id.txtPickAssessorFeedback1);
        txtPickAssessorFeedback1.setTypeface(customFontBold);

        txtRemoveAssessorFeedback1 = (TextView) viewFragment.findViewById(R.id.txtRemoveAssessorFeedback1);
        txtRemoveAssessorFeedback1.setTypeface(customFontBold);

        imageViewAssessorFeedback1SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewAssessorFeedback1SelectedOrNot);

        // Details mode is a read-only view: the pick and remove buttons are hidden and the batch
        // id is locked. A preview is loaded from the stored path only if the activity flags a file
        // as selected.
        if (activity.show_Details) {
            txtRemoveAssessorFeedback1.setVisibility(View.GONE);
            txtPickAssessorFeedback1.setVisibility(View.GONE);
            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
            System.out.println("AssessorFeedback1Selected_FILEPATH---" + activity.AssessorFeedback1Selected_FILEPATH);
            if (activity.AssessorFeedback1Selected) {
                activity.imageLoader.displayImage(activity.AssessorFeedback1Selected_FILEPATH,
                        imageViewAssessorFeedback1SelectedOrNot, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The placeholder is shown while the image loads and again if
                                // loading fails, so the view is never left empty.
                                imageViewAssessorFeedback1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                imageViewAssessorFeedback1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                        });
            } else {
                imageViewAssessorFeedback1SelectedOrNot.setImageResource(R.drawable.image_not_available);
            }
        } else {
            // New-entry mode clears any selection still held by the activity, so the slot starts
            // empty with only pick enabled. The batch id is still filled from the activity and
            // cannot be edited.
            activity.AssessorFeedback1Selected = false;
            activity.AssessorFeedback1Selected_FILEPATH = "";
            imageViewAssessorFeedback1SelectedOrNot.setImageResource(R.drawable.image_not_available);
            txtRemoveAssessorFeedback1.setEnabled(false);
            txtPickAssessorFeedback1.setEnabled(true);
            txtUploadFormData.setVisibility(View.GONE);
            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
        }

        txtPickAssessorFeedback1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The pick request goes out on the local broadcast bus, tagged with this slot's
                // file type. The reply is handled by mMessageReceiver, which reads the "file_type"
                // and "file_path" extras.
                Intent intent = new Intent("choose_file");
                intent.putExtra("file_type", activity.STRING_FILE_TYPE_FB_1);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        txtRemoveAssessorFeedback1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Undoes what the receiver set: clears the shared flag and path, shows the
                // placeholder, swaps which button is enabled and hides upload again.
                activity.AssessorFeedback1Selected = false;
                activity.AssessorFeedback1Selected_FILEPATH = "";
                imageViewAssessorFeedback1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemoveAssessorFeedback1.setEnabled(false);
                txtPickAssessorFeedback1.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
            }
        });

        // Registered each time the view is created and unregistered in onDestroy; file_selected
        // broadcasts reach mMessageReceiver only between those two points.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));

        return viewFragment;
    }

    /**
     * Background upload whose result is the server's integer status; 0 means failure, including a
     * failed request or a response that cannot be parsed.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, Integer> {

        private final String user_id, batch_id, field_name, file_name, latitude, longitude, device_id;
        private final Context context;
        /**
         * Filled from the response's "message" field; it stays null if the JSON cannot be read or
         * has no message.
         */
        private String toast_message = null;

        FileUploadTask(String user_id_f, String batch_id_f, String field_name_f,
                               String file_name_f, String latitude_f, String longitude_f, String device_id_f, Context context_f) {
            user_id = user_id_f;
            batch_id = batch_id_f;
            field_name = field_name_f;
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
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // If the request throws, statusMain stays empty, the JSON parse below fails and status
            // stays 0.
            String statusMain = "";
            Integer status = 0;
            String urlString = context.getResources().getString(R.string.str_upload_service_url);
            try {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);
                MultipartEntity reqEntity = new MultipartEntity();
                // Plain text parts are always sent. Only the file part, under the
                // activity-supplied field name, depends on whether a file is selected.
                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("batch_id", new StringBody(batch_id));
                reqEntity.addPart("lat", new StringBody(latitude));
                reqEntity.addPart("long", new StringBody(longitude));
                reqEntity.addPart("device_id", new StringBody(device_id));

                try {

                    // The activity flag is read on the background thread when the request is
                    // built, not when the task was created. If it is false, the field is sent as
                    // an empty string.
                    if (activity.AssessorFeedback1Selected) {
                        File file = new File(file_name);
                        FileBody bin = new FileBody(file);
                        reqEntity.addPart(field_name, bin);
                    } else {
                        reqEntity.addPart(field_name, new StringBody(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reqEntity.addPart(field_name, new StringBody(""));
                }

                post.setEntity(reqEntity);
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();
                statusMain = EntityUtils.toString(resEntity);
                // Shuts the connection manager down only after the body has been read into
                // statusMain; on an exception before this line the shutdown is skipped.
                client.getConnectionManager().shutdown();
                if (resEntity != null) {
                    Log.i("RESPONSE", statusMain);
                }
            } catch (Exception ex) {
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error", "" + ex.getMessage());
            }
            System.out.println("response..." + statusMain);

            try {
                // Expects {"status": int, "message": string}. If "status" is missing, both fields
                // keep their defaults. If only "message" is missing, the parsed status is kept and
                // toast_message stays null.
                JSONObject obj = new JSONObject(statusMain);
                status = obj.getInt("status");
                toast_message = obj.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);
            // If the fragment has been detached during the upload, it returns before touching the
            // dialog or any views.
            if (!isAdded()) return;
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }

            // Status 0 shows the server's message when one was parsed, otherwise the no-internet
            // string. Any nonzero status is taken as success.
            if (status == 0) {
                if (toast_message != null) {
                    Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // On success the slot is reset the same way the remove button resets it, then the
                // server message is shown.
                activity.AssessorFeedback1Selected = false;
                activity.AssessorFeedback1Selected_FILEPATH = "";
                imageViewAssessorFeedback1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemoveAssessorFeedback1.setEnabled(false);
                txtPickAssessorFeedback1.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);

                Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Accepts file_selected broadcasts only for this fragment's file type; other types are
     * ignored. Any exception while handling one is caught and dropped.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (intent.getExtras() != null) {

                    Bundle b = intent.getExtras();
                    String file_type = b.getString("file_type");

                    if (file_type != null) {
                        // The file type is compared without regard to case against the activity's
                        // type for this slot.
                        if (file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_FB_1)) {

                            activity.AssessorFeedback1Selected = true;
                            // The path comes straight from the broadcast extras; it is stored
                            // without any check that the file exists.
                            activity.AssessorFeedback1Selected_FILEPATH = b.getString("file_path");
                            txtRemoveAssessorFeedback1.setEnabled(true);
                            txtPickAssessorFeedback1.setEnabled(false);
                            activity.imageLoader.displayImage("file://" + activity.AssessorFeedback1Selected_FILEPATH,
                                    imageViewAssessorFeedback1SelectedOrNot, new SimpleImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            imageViewAssessorFeedback1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                            super.onLoadingStarted(imageUri, view);
                                        }
                                    });
                            // The upload button becomes visible only after a file for this slot
                            // has been chosen.
                            txtUploadFormData.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } catch (Exception e) {
            }
        }
    };

    /**
     * Builds a dialog the user cannot cancel. The positive button has no handler of its own and
     * simply closes the dialog. The negative button is added only when showNegativeButton is true,
     * and the callers in this class all pass false.
     */
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (showNegativeButton) {
            builder.setMessage(message).setCancelable(false)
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
            builder.setMessage(message).setCancelable(false)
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


    public Boolean isConnectedToInternet() {

        // Counts a network that is still connecting as connected; with no active network it
        // returns false.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    @Override
    public void onDestroy() {
        // Unregisters before calling super so the receiver is not left attached to the local
        // broadcast manager.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void setUpWaitingDialog() {
        // Shows and immediately dismisses the dialog so that a non-cancelable instance exists for
        // FileUploadTask to show later.
        waitProgressDialog = ProgressDialog.show(this.getActivity(), "Loading...", "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }
}
