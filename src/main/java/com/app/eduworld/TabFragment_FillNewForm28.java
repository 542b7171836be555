/*
 * Lets the user attach one video file to a batch and upload it as a multipart POST, together with
 * the user id, batch id, GPS coordinates and device id. Picking a file is requested through a
 * local "choose_file" broadcast. The chosen path comes back on a "file_selected" broadcast, which
 * mMessageReceiver stores in the hosting activity's VideoViva1Selected and
 * VideoViva1Selected_FILEPATH fields before showing the upload button. The upload click checks
 * connectivity, batch id and location, then starts FileUploadTask, which posts off the main thread
 * and resets the selection when the server returns a nonzero status.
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

public class TabFragment_FillNewForm28 extends Fragment {

    /**
     * Set in onCreateView and used as the shared store for the selection flag, file path, user id,
     * batch id and GPS helper; both the listeners and FileUploadTask read and write it.
     */
    FillNewFormActivity activity;

    Typeface customFontRegular, customFontBold;

    TextView VideoViva;
    EditText edttxt_batch_id;
    TextView txtUploadFormData;

    TextView textVideoViva1;
    TextView txtPickVideoViva1;
    TextView txtRemoveVideoViva1;
    SquareImageView imageViewVideoViva1SelectedOrNot;

    /**
     * Shared between the fragment and FileUploadTask, which shows it in onPreExecute and dismisses
     * it in onPostExecute.
     */
    ProgressDialog waitProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_28, container, false);

        setUpWaitingDialog();
        // The cast fails with ClassCastException if the fragment is hosted by any activity other
        // than FillNewFormActivity.
        activity = (FillNewFormActivity) getActivity();

        customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");

        edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);

        txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        // Hidden until a file is selected; only mMessageReceiver makes it visible again.
        txtUploadFormData.setVisibility(View.GONE);

        txtUploadFormData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed first so the alert or toast below is not hidden behind
                // it.
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

                if (isConnectedToInternet()) {

                    // An empty batch id stops the upload with a centred toast.
                    if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0) {

                        if (activity.gps.canGetLocation()) {

                            double latitude = activity.gps.getLatitude();
                            double longitude = activity.gps.getLongitude();

                            // A coordinate of exactly 0 counts as no fix, so latitude 12.9 with
                            // longitude 0 is rejected with an alert and nothing is sent.
                            if (latitude != 0 && longitude != 0) {

                                // The coordinates become strings by concatenation, so 12.97 is
                                // sent as "12.97". The file path is read now, at click time, and
                                // the activity serves as the task's context.
                                FileUploadTask fileUploadTask = new FileUploadTask("" + activity.USER_ID, edttxt_batch_id.getText().toString(), activity.STRING_FILE_TYPE_VIDEO_VIVA_1, activity.VideoViva1Selected_FILEPATH, "" + latitude, "" + longitude, Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), activity);
                                fileUploadTask.execute();
                            } else {
                                showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                            }
                        } else {
                            // When the GPS helper cannot provide a location, the upload is skipped
                            // and the helper's settings prompt is shown instead.
                            activity.gps.showSettingsAlert();
                        }
                    } else {
                        Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title),
                            getResources().getString(R.string.str_no_internet_connection_dialog_message),
                            getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),
                            "", false);
                }
            }
        });

        VideoViva = (TextView) viewFragment.findViewById(R.id.textVideoViva);
        VideoViva.setTypeface(customFontBold);

        textVideoViva1 = (TextView) viewFragment.findViewById(R.id.textVideoViva1);
        textVideoViva1.setTypeface(customFontBold);

        txtPickVideoViva1 = (TextView) viewFragment.findViewById(R.id.txtPickVideoViva1);
        txtPickVideoViva1.setTypeface(customFontBold);

        txtRemoveVideoViva1 = (TextView) viewFragment.findViewById(R.id.txtRemoveVideoViva1);
        txtRemoveVideoViva1.setTypeface(customFontBold);

        imageViewVideoViva1SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewVideoViva1SelectedOrNot);


        // Details mode is read-only: pick and remove are hidden, the batch id is locked, and the
        // icon only reports whether a video was already chosen. The upload button stays hidden as
        // set above.
        if (activity.show_Details == true) {
            txtRemoveVideoViva1.setVisibility(View.GONE);
            txtPickVideoViva1.setVisibility(View.GONE);

            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);

            System.out.println("VideoViva1Selected_FILEPATH---" + activity.VideoViva1Selected_FILEPATH);

            if (activity.VideoViva1Selected) {

                imageViewVideoViva1SelectedOrNot.setImageResource(R.drawable.video_available);

            } else {
                imageViewVideoViva1SelectedOrNot.setImageResource(R.drawable.video_not_available);
            }
        } else {

            // Outside details mode any earlier selection is wiped each time the view is created,
            // so a file picked before the view was rebuilt is discarded.
            activity.VideoViva1Selected = false;
            activity.VideoViva1Selected_FILEPATH = "";

            imageViewVideoViva1SelectedOrNot.setImageResource(R.drawable.video_not_available);
            txtRemoveVideoViva1.setEnabled(false);
            txtPickVideoViva1.setEnabled(true);

            txtUploadFormData.setVisibility(View.GONE);

            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
        }

        // No picker is opened here; the request is only announced on the local broadcast bus,
        // tagged with the file type, and the result arrives later through mMessageReceiver.
        txtPickVideoViva1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent("choose_file");
                intent.putExtra("file_type", activity.STRING_FILE_TYPE_VIDEO_VIVA_1);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        // Restores the same no-file state as the non-details branch above and a successful upload,
        // including hiding the upload button.
        txtRemoveVideoViva1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.VideoViva1Selected = false;
                activity.VideoViva1Selected_FILEPATH = "";

                imageViewVideoViva1SelectedOrNot.setImageResource(R.drawable.video_not_available);
                txtRemoveVideoViva1.setEnabled(false);
                txtPickVideoViva1.setEnabled(true);

                txtUploadFormData.setVisibility(View.GONE);
            }
        });

        // Lets the pick result broadcast reach mMessageReceiver; the matching unregister is in
        // onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));

        return viewFragment;
    }

    /**
     * Both buttons only close the dialog and carry no other action. Because the dialog is not
     * cancelable, the user must press a button. Passing null for showNegativeButton would throw on
     * unboxing.
     */
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (showNegativeButton) {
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
        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    /**
     * Also returns true while a network is still connecting, so an upload can start before the
     * link is fully up.
     */
    public Boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    }

    /**
     * Acts only on broadcasts whose file_type matches the video viva type, compared ignoring case;
     * other types and broadcasts without extras leave the state untouched.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (intent.getExtras() != null) {
                    Bundle bundle = intent.getExtras();
                    String file_type = bundle.getString("file_type");

                    if (file_type != null) {
                        if (file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_VIDEO_VIVA_1)) {
                            activity.VideoViva1Selected = true;
                            // Bundle.getString returns null when the "file_path" extra is absent,
                            // so the flag can be true while the path is null.
                            activity.VideoViva1Selected_FILEPATH = bundle.getString("file_path");

                            txtRemoveVideoViva1.setEnabled(true);
                            txtPickVideoViva1.setEnabled(false);

                            imageViewVideoViva1SelectedOrNot.setImageResource(R.drawable.video_available);

                            // This is the only place that reveals the upload button, which ties
                            // uploading to a completed pick.
                            txtUploadFormData.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so the activity-scoped broadcast manager no
        // longer delivers to this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Shows and immediately dismisses the dialog so that a ready instance exists for the upload
     * task to show() and dismiss() later. Must run before any FileUploadTask starts, which
     * is why onCreateView calls it first.
     */
    public void setUpWaitingDialog() {
        waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }

    /**
     * Performs the multipart upload and returns the server's integer "status"; a result of 0
     * covers network failure, an unparsable reply and a server-reported zero alike.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Written in doInBackground from the reply's "message" field and read in onPostExecute; it
         * stays null when the reply cannot be parsed.
         */
        private String toast_message = null;
        private final String user_id;
        private final String batch_id;
        /**
         * field_name is the multipart part name for the video, while file_name holds the file's
         * path on disk.
         */
        private final String field_name;
        private final String file_name;
        private final String latitude;
        private final String longitude;
        private final String device_id;
        private final Context context;

        FileUploadTask(String user_id_f, String batch_id_f, String field_name_f, String file_name_f, String latitude_f, String longitude_f, String device_id_f, Context context_f) {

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
            // Reuses the dialog prepared by setUpWaitingDialog, so that method must have run
            // before the task starts.
            if (waitProgressDialog != null)
                waitProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String statusMain = "";
            // Stays 0 unless a parsed reply supplies a status, which is how failures reach
            // onPostExecute.
            Integer status = 0;

            String urlString = context.getResources().getString(R.string.str_upload_service_url);
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);

                MultipartEntity reqEntity = new MultipartEntity();

                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("batch_id", new StringBody(batch_id));
                reqEntity.addPart("lat", new StringBody(latitude));
                reqEntity.addPart("long", new StringBody(longitude));
                reqEntity.addPart("device_id", new StringBody(device_id));

                try {

                    // The flag is read again at send time. If it is false, or building the file
                    // part throws, an empty string part is sent under the same name so the field
                    // is always present.
                    if (activity.VideoViva1Selected) {
                        File file = new File(file_name);
                        FileBody bin = new FileBody(file);
                        reqEntity.addPart(field_name, bin);
                    } else {
                        reqEntity.addPart(field_name, new StringBody(""));
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();

                    reqEntity.addPart(field_name, new StringBody(""));
                }

                post.setEntity(reqEntity);
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();

                // Reads the whole reply body into memory as a string before the connection manager
                // is shut down.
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

            // The reply must be JSON with an integer "status" and a string "message". For
            // {"status":1,"message":"Uploaded"} the task returns 1 and later shows "Uploaded". If
            // "message" is missing, status is already set but the message stays null. An empty
            // reply throws, leaving status at 0.
            try {
                JSONObject obj = new JSONObject(statusMain);
                status = obj.getInt("status");
                toast_message = obj.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // After the fragment is detached, the dialog and views are left alone and no toast is
            // shown.
            if (!isAdded()) return;
            if (waitProgressDialog != null)
                waitProgressDialog.dismiss();

            // On failure the server's message is shown when present; otherwise the generic
            // no-internet text is shown.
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
                // Any nonzero status, negative values included, counts as success: the selection
                // is cleared and the controls return to the no-file state.
                activity.VideoViva1Selected = false;
                activity.VideoViva1Selected_FILEPATH = "";

                imageViewVideoViva1SelectedOrNot.setImageResource(R.drawable.video_not_available);
                txtRemoveVideoViva1.setEnabled(false);
                txtPickVideoViva1.setEnabled(true);

                txtUploadFormData.setVisibility(View.GONE);

                Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

    }
}
