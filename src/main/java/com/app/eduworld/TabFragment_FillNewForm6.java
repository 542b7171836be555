/*
 * Builds one tab of a multi-tab form in which the user chooses a single assessor feedback file,
 * previews it and sends it to the upload service. Choosing is delegated through a local
 * "choose_file" broadcast, and the result comes back as a "file_selected" broadcast that
 * mMessageReceiver handles. The receiver is registered in onCreateView and unregistered in
 * onDestroy. The upload button appears only after a matching file arrives. FileUploadTask posts a
 * multipart request, reads a JSON status and message, and on a non-zero status clears the
 * selection the same way the remove button does.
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

/**
 * Second assessor feedback tab of the new-form flow. It picks one assessor feedback file and
 * uploads it with the batch id, GPS position and device id. The selection state lives on the
 * activity, not in this fragment.
 */
public class TabFragment_FillNewForm6 extends Fragment {
    Typeface customFontBold;
    Typeface customFontRegular;
    /**
     * Assigned in onCreateView. Every listener, the receiver and the upload task read and write
     * selection flags, paths, the batch id and the GPS helper through this reference.
     */
    FillNewFormActivity activity;

    EditText edttxt_batch_id;

    TextView AssessorFeedback;

    TextView txtUploadFormData;
    TextView textAssessorFeedback2;

    TextView txtPickAssessorFeedback2;
    TextView txtRemoveAssessorFeedback2;
    SquareImageView imageViewAssessorFeedback2SelectedOrNot;

    /**
     * A single dialog that is created hidden by setUpWaitingDialog and reused. FileUploadTask
     * shows it before the request and dismisses it afterwards.
     */
    ProgressDialog waitProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_6, container, false);

        // Runs before activity is assigned, which is fine because setUpWaitingDialog calls
        // getActivity itself.
        setUpWaitingDialog();

        // The host must be a FillNewFormActivity, because any other host makes this cast throw
        // ClassCastException.
        activity = (FillNewFormActivity)getActivity();

        customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");

        edttxt_batch_id = (EditText)viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);

        txtUploadFormData = (TextView)viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        // Stays hidden until mMessageReceiver accepts a file for this tab's type, so the upload
        // cannot start with nothing chosen.
        txtUploadFormData.setVisibility(View.GONE);
        txtUploadFormData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first so that the toast or dialog that follows is not
                // covered.
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

                // The checks run in order: network, non-empty batch id, location available,
                // non-zero coordinates. Each failure shows its own message, and nothing is
                // uploaded.
                if(isConnectedToInternet()){
                    if(edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0){

                        if(activity.gps.canGetLocation()) {
                            double latitude = activity.gps.getLatitude();
                            double longitude = activity.gps.getLongitude();
                            // Both coordinates must be non-zero. For example, a fix of 12.9
                            // latitude and 0.0 longitude is treated as having no location and
                            // shows the alert.
                            if(latitude != 0 && longitude != 0) {
                                // Coordinates become strings by concatenation, so 12.97 is sent as
                                // "12.97". The device id comes from Settings.Secure.ANDROID_ID,
                                // and the activity serves as the task's Context.
                                FileUploadTask fileUploadTask
                                        = new FileUploadTask(""+activity.USER_ID,edttxt_batch_id.getText().toString(),activity.STRING_FILE_TYPE_FB_2,activity.AssessorFeedback2Selected_FILEPATH,""+latitude,""+longitude,Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID),activity);
                                fileUploadTask.execute();
                            } else {
                                showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                            }
                        } else {
                            // The location service cannot provide a position, so the gps helper's
                            // own settings prompt is used instead of an alert.
                            activity.gps.showSettingsAlert();
                        }
                    } else {
                        Toast toast = Toast.makeText(activity, "Enter Bacth Id",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                } else {
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }
            }
        });

        AssessorFeedback = (TextView) viewFragment.findViewById(R.id.textAssessorFeedback);
        AssessorFeedback.setTypeface(customFontBold);

        textAssessorFeedback2 = (TextView) viewFragment.findViewById(R.id.textAssessorFeedback2);
        textAssessorFeedback2.setTypeface(customFontBold);

        txtPickAssessorFeedback2 = (TextView)viewFragment.findViewById(R.id.txtPickAssessorFeedback2);
        txtPickAssessorFeedback2.setTypeface(customFontBold);

        txtRemoveAssessorFeedback2 = (TextView)viewFragment.findViewById(R.id.txtRemoveAssessorFeedback2);
        txtRemoveAssessorFeedback2.setTypeface(customFontBold);

        imageViewAssessorFeedback2SelectedOrNot = (SquareImageView)viewFragment.findViewById(R.id.imageViewAssessorFeedback2SelectedOrNot);

        // Details mode is read-only. Pick and remove are hidden, and the upload button stays
        // hidden from the earlier GONE, so only the stored file is previewed.
        if(activity.show_Details){
            txtRemoveAssessorFeedback2.setVisibility(View.GONE);
            txtPickAssessorFeedback2.setVisibility(View.GONE);

            edttxt_batch_id.setText(""+activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);

            System.out.println("AssessorFeedback2Selected_FILEPATH---"+activity.AssessorFeedback2Selected_FILEPATH);
            if(activity.AssessorFeedback2Selected) {
                activity.imageLoader.displayImage(activity.AssessorFeedback2Selected_FILEPATH, imageViewAssessorFeedback2SelectedOrNot, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Shows the placeholder while loading and also when loading fails, so a
                        // path that cannot be shown never leaves an empty view.
                        imageViewAssessorFeedback2SelectedOrNot.setImageResource(R.drawable.image_not_available);
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageViewAssessorFeedback2SelectedOrNot.setImageResource(R.drawable.image_not_available);
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
            } else {
                imageViewAssessorFeedback2SelectedOrNot.setImageResource(R.drawable.image_not_available);
            }
        } else {
            // Each time the view is created outside details mode, the shared selection is reset. A
            // file picked earlier is dropped when this view is rebuilt.
            activity.AssessorFeedback2Selected = false;
            activity.AssessorFeedback2Selected_FILEPATH = "";
            imageViewAssessorFeedback2SelectedOrNot.setImageResource(R.drawable.image_not_available);

            txtRemoveAssessorFeedback2.setEnabled(false);
            txtPickAssessorFeedback2.setEnabled(true);

            txtUploadFormData.setVisibility(View.GONE);

            // The batch id is taken from the activity and locked in both branches. The non-empty
            // check at upload time therefore depends on activity.BATCH_ID rather than on typing.
            edttxt_batch_id.setText(""+activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
        }

        txtPickAssessorFeedback2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the request is sent here. This tab is updated when a "file_selected"
                // broadcast with the same file_type comes back to mMessageReceiver.
                Intent intent = new Intent("choose_file");
                intent.putExtra("file_type", activity.STRING_FILE_TYPE_FB_2);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        txtRemoveAssessorFeedback2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the tab back into the same state as a fresh form: no selection, placeholder
                // image, pick enabled and upload hidden.
                activity.AssessorFeedback2Selected = false;
                activity.AssessorFeedback2Selected_FILEPATH = "";
                imageViewAssessorFeedback2SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemoveAssessorFeedback2.setEnabled(false);
                txtPickAssessorFeedback2.setEnabled(true);

                txtUploadFormData.setVisibility(View.GONE);
            }
        });

        // Pairs with the unregister in onDestroy. Between the two calls, every "file_selected"
        // broadcast reaches this tab's receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));

        return viewFragment;
    }

    /**
     * Accepts only broadcasts whose file_type matches STRING_FILE_TYPE_FB_2, ignoring case, and
     * ignores all others. Any exception thrown partway is swallowed, which can leave the flag set
     * without the buttons updated.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent.getExtras() != null){
                    Bundle bundle = intent.getExtras();
                    String file_type = bundle.getString("file_type");
                    if(file_type != null && file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_FB_2)) {
                        activity.AssessorFeedback2Selected = true;
                        activity.AssessorFeedback2Selected_FILEPATH = bundle.getString("file_path");

                        txtRemoveAssessorFeedback2.setEnabled(true);
                        txtPickAssessorFeedback2.setEnabled(false);

                        activity.imageLoader.displayImage("file://" + activity.AssessorFeedback2Selected_FILEPATH, imageViewAssessorFeedback2SelectedOrNot, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                imageViewAssessorFeedback2SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingStarted(imageUri, view);
                            }
                        });

                        // This is the only place the upload button becomes visible.
                        txtUploadFormData.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e){}
        }
    };

    /**
     * Builds a dialog that cannot be cancelled by back or an outside tap. The title is set on the
     * created dialog, and the negative button exists only when showNegativeButton is true.
     */
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if(showNegativeButton){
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
        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                        }
                    });
        }

        final AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    /**
     * Returns false when no network is active (a null NetworkInfo). It returns true while a
     * connection is still being set up, so a request can start before the link is ready.
     */
    public Boolean isConnectedToInternet(){
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreateView, so broadcasts no longer reach this
        // fragment's views after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Takes its arguments at click time, except the selection flag, which it reads from the
     * activity while running. field_name serves as both the file type tag and the multipart part
     * name.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, Integer> {

        private final String user_id, batch_id,field_name,file_name, latitude, longitude, device_id;
        private final Context context;
        /**
         * Stays null unless the reply parses as JSON with both a status and a message, and
         * onPostExecute chooses its toast text from this.
         */
        private String toast_message = null;

        FileUploadTask(String user_id_f, String batch_id_f, String field_name_f, String file_name_f, String latitude_f,String longitude_f,String device_id_f,Context context_f) {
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
            // Runs on the UI thread before doInBackground, so the shared dialog is visible during
            // the whole request.
            if(waitProgressDialog != null){
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String response = "";
            // Zero is the default result. Any network, parsing or missing-field failure therefore
            // leaves the task reporting status 0.
            Integer status = 0;
            String url_string = context.getResources().getString(R.string.str_upload_service_url);
            try {
                HttpClient client = new DefaultHttpClient();

                HttpPost post = new HttpPost(url_string);

                MultipartEntity reqEntity = new MultipartEntity();
                // Sends the text parts user_id, batch_id, lat, long and device_id, followed by one
                // part named by field_name that holds the file.
                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("batch_id", new StringBody(batch_id));
                reqEntity.addPart("lat", new StringBody(latitude));
                reqEntity.addPart("long", new StringBody(longitude));
                reqEntity.addPart("device_id", new StringBody(device_id));
                try {
                    // Checks the shared flag at run time. If the selection was cleared after the
                    // click, an empty text part with the same name is sent instead of the file,
                    // and the catch below does the same if building the file part throws.
                    if(activity.AssessorFeedback2Selected) {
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

                // Blocks on the background thread until the reply arrives, then reads the whole
                // body into a string before closing the client's connections.
                HttpResponse post_response = client.execute(post);
                HttpEntity resEntity = post_response.getEntity();
                response = EntityUtils.toString(resEntity);
                client.getConnectionManager().shutdown();
                if (resEntity != null) {
                    Log.i("RESPONSE", response);
                }
            } catch (Exception ex) {
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error", "" + ex.getMessage());
            }

            System.out.println("response..." + response);

            try{
                JSONObject obj = new JSONObject(response);
                // For example, {"status":1,"message":"ok"} yields 1 and "ok". If "status" is
                // missing, getInt throws before the message is read, and both values keep their
                // defaults.
                status = obj.getInt("status");
                toast_message = obj.getString("message");
            }catch (Exception e){
                e.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);
            // Stops if the fragment was detached while the request ran, so no detached views or
            // resources are touched.
            if (!isAdded()) return;

            if(waitProgressDialog != null){
                waitProgressDialog.dismiss();
            }
            // Only 0 counts as failure, and any other value is success: 1 and -1 both clear the
            // selection below.
            if (status == 0){
                if(toast_message != null) {
                    Toast toast = Toast.makeText(context, toast_message,Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection),Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            } else {
                // On success the tab returns to its empty state, matching the remove button, so
                // the same file is not sent twice from this screen.
                activity.AssessorFeedback2Selected = false;
                activity.AssessorFeedback2Selected_FILEPATH = "";
                imageViewAssessorFeedback2SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemoveAssessorFeedback2.setEnabled(false);
                txtPickAssessorFeedback2.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);

                Toast toast = Toast.makeText(context, toast_message,Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * ProgressDialog.show creates and displays the dialog, and the immediate dismiss hides it
     * again. This leaves a prepared, non-cancelable instance for FileUploadTask to show and
     * dismiss.
     */
    public void setUpWaitingDialog(){

        waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...",
                "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }
}
