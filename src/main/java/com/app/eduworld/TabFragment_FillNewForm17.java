/*
 * Lets the user attach one branding photo to a fixed batch id and send both as a multipart POST,
 * along with GPS coordinates and the device id. The fragment does not pick the file itself. It
 * broadcasts "choose_file" locally and waits for a "file_selected" broadcast that carries the
 * chosen path. It keeps the selection in the host activity's PhotoBranding1Selected and
 * PhotoBranding1Selected_FILEPATH fields, which the upload task reads later. The upload button
 * appears only after a file arrives, and FileUploadTask clears the selection when the server
 * returns a nonzero status. When activity.show_Details is set, the screen shows the stored photo
 * and batch id read-only instead.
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
 * A single-photo upload tab; all of its form state beyond the views lives on the
 * FillNewFormActivity host.
 */
public class TabFragment_FillNewForm17 extends Fragment {

    /**
     * The host activity, which supplies the shared selection flags, the gps helper, the image
     * loader, USER_ID, BATCH_ID and the file-type key.
     */
    FillNewFormActivity activity;
    Typeface customFontRegular, customFontBold;
    TextView txtUploadFormData,PhotoBranding, textPhotoBranding1, txtPickPhotoBranding1, txtRemovePhotoBranding1;
    SquareImageView imageViewPhotoBranding1SelectedOrNot;
    /**
     * Built once in setUpWaitingDialog, then reused: FileUploadTask shows it before the request
     * and dismisses it after.
     */
    ProgressDialog waitProgressDialog;
    EditText edttxt_batch_id;

    public TabFragment_FillNewForm17() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View viewFragment = inflater.inflate(
                R.layout.tab_fragment_fill_new_form_17, container, false);


        // This call uses getActivity() directly, so it does not depend on the activity field
        // assigned on the next line.
        setUpWaitingDialog();
        // The cast throws ClassCastException if this fragment is hosted by any other activity
        // type.
        activity = (FillNewFormActivity) getActivity();
        customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");

        edttxt_batch_id=(EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);


        txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        txtUploadFormData.setVisibility(View.GONE);
        txtUploadFormData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the soft keyboard tied to the batch id field before any toast or dialog
                // appears.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

                // Checks run in this order: network, then a non-empty batch id, then a GPS fix.
                // Each failure shows its own message and starts no upload.
                if (isConnectedToInternet()) {

                    // toString() never returns null, so the length test alone decides; an empty
                    // field falls through to the toast below.
                    if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0) {

                        // If the gps helper reports that no location is obtainable, the user gets
                        // its settings prompt instead of an upload.
                        if (activity.gps.canGetLocation()) {
                            double latitude = activity.gps.getLatitude();
                            double longitude = activity.gps.getLongitude();

                            // A coordinate of exactly 0 on either axis is rejected. For example,
                            // latitude 12.97 with longitude 0.0 shows the location alert.
                            if (latitude != 0 && longitude != 0) {
                                // Numbers become strings by concatenation (12.97 + "" gives
                                // "12.97"), ANDROID_ID serves as the device id, and the activity
                                // is passed as the Context for resources and toasts.
                                FileUploadTask fileUploadTask = new FileUploadTask(
                                        activity.USER_ID + "",
                                        edttxt_batch_id.getText().toString(),
                                        activity.STRING_FILE_TYPE_PHOTO_BRANDING_1,
                                        activity.PhotoBranding1Selected_FILEPATH,
                                        latitude + "",
                                        longitude + "",
                                        android.provider.Settings.Secure.getString(
                                                activity.getContentResolver(),
                                                Settings.Secure.ANDROID_ID),
                                        activity);
                                fileUploadTask.execute();
                            } else {
                                // Empty title and a single positive button, because
                                // showNegativeButton is false.
                                showAlertView("",
                                        "Unable To Get Your Location.",
                                        getResources()
                                                .getString(
                                                        R.string.str_no_internet_connection_dialog_positive_button_text),
                                        "", false);
                            }
                        }

                        else {
                            activity.gps.showSettingsAlert();
                        }
                    }
                    else{
                        Toast toast = Toast.makeText(activity,"Enter Bacth Id",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER , 0, 0);
                        toast.show();
                    }
                }



                else {
                    showAlertView(
                            getResources().getString(
                                    R.string.str_no_internet_connection_dialog_title),
                            getResources().getString(
                                    R.string.str_no_internet_connection_dialog_message),
                            getResources()
                                    .getString(
                                            R.string.str_no_internet_connection_dialog_positive_button_text),
                            "", false);
                }


            }
        });

        PhotoBranding = (TextView) viewFragment.findViewById(R.id.textPhotoBranding);
        PhotoBranding.setTypeface(customFontBold);

        textPhotoBranding1 = (TextView) viewFragment.findViewById(R.id.textPhotoBranding1);
        textPhotoBranding1.setTypeface(customFontBold);
        txtPickPhotoBranding1 = (TextView) viewFragment.findViewById(R.id.txtPickPhotoBranding1);
        txtPickPhotoBranding1.setTypeface(customFontBold);
        txtRemovePhotoBranding1 = (TextView) viewFragment.findViewById(R.id.txtRemovePhotoBranding1);
        txtRemovePhotoBranding1.setTypeface(customFontBold);

        imageViewPhotoBranding1SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewPhotoBranding1SelectedOrNot);


        if (activity.show_Details)
        {
            txtRemovePhotoBranding1.setVisibility(View.GONE);
            txtPickPhotoBranding1.setVisibility(View.GONE);
            edttxt_batch_id.setText(""+activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);

            System.out.println("PhotoBranding1Selected_FILEPATH---"+activity.PhotoBranding1Selected_FILEPATH);

            if (activity.PhotoBranding1Selected) {
                activity.imageLoader.displayImage(activity.PhotoBranding1Selected_FILEPATH,
                        imageViewPhotoBranding1SelectedOrNot,
                        new SimpleImageLoadingListener() {

                            // While loading starts and if loading fails, the placeholder drawable
                            // is shown.
                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                                imageViewPhotoBranding1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                imageViewPhotoBranding1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                        });
            } else {
                imageViewPhotoBranding1SelectedOrNot.setImageResource(R.drawable.image_not_available);
            }
        }
        else {
            // A new form starts from a cleared shared selection. The batch id still comes from the
            // activity and is not editable in either mode.
            activity.PhotoBranding1Selected = false;
            activity.PhotoBranding1Selected_FILEPATH = "";
            imageViewPhotoBranding1SelectedOrNot.setImageResource(R.drawable.image_not_available);
            txtRemovePhotoBranding1.setEnabled(false);
            txtPickPhotoBranding1.setEnabled(true);
            txtUploadFormData.setVisibility(View.GONE);

            edttxt_batch_id.setText(""+activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);


        }
        // Only announces the request with the file-type key. The chosen path comes back through
        // the "file_selected" broadcast handled by mMessageReceiver.
        txtPickPhotoBranding1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent("choose_file");
                i.putExtra("file_type",activity.STRING_FILE_TYPE_PHOTO_BRANDING_1);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(i);

            }
        });

        // Resets the same state as a fresh form and a successful upload: selection flag, path,
        // placeholder image, button states and a hidden upload button.
        txtRemovePhotoBranding1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.PhotoBranding1Selected = false;
                activity.PhotoBranding1Selected_FILEPATH = "";
                imageViewPhotoBranding1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemovePhotoBranding1.setEnabled(false);
                txtPickPhotoBranding1.setEnabled(true);

                txtUploadFormData.setVisibility(View.GONE);
            }
        });


        // Paired with the unregister call in onDestroy; only intents with action "file_selected"
        // reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("file_selected"));

        return viewFragment;
    }

    /**
     * Ignores intents that have no extras, no file_type, or a file_type different
     * (case-insensitively) from the branding-photo key. On a match it stores the path, swaps the
     * pick/remove enabled states, previews the image and reveals the upload button. Any exception
     * in this handler is swallowed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try{

                if(intent.getExtras()!=null){
                    Bundle b=intent.getExtras();
                    String file_type=b.getString("file_type");

                    if(file_type!=null){
                        if(file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_BRANDING_1)){

                            activity.PhotoBranding1Selected = true;
                            activity.PhotoBranding1Selected_FILEPATH =b.getString("file_path");
                            txtRemovePhotoBranding1.setEnabled(true);
                            txtPickPhotoBranding1.setEnabled(false);
                            activity.imageLoader.displayImage("file://"+activity.PhotoBranding1Selected_FILEPATH,
                                    imageViewPhotoBranding1SelectedOrNot,
                                    new SimpleImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String imageUri,
                                                                     View view) {
                                            imageViewPhotoBranding1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                            super.onLoadingStarted(imageUri, view);
                                        }

                                    });
                            txtUploadFormData.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }catch (Exception e){}
        }
    };

    /**
     * Builds a non-cancelable dialog whose positive button only closes it. The negative button is
     * added only when showNegativeButton is true, and it cancels the dialog. The title is set on
     * the created dialog, so an empty string gives a blank title.
     */
    private void showAlertView(String title, String message,
                               String positiveButtonTitle, String negativeButtonTitle,
                               Boolean showNegativeButton) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if(showNegativeButton){
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    })
                    .setNegativeButton(negativeButtonTitle,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.cancel();
                        }
                    });
        }
        else{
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
     * Counts a network as online when it is connected or still connecting. No active network
     * (null) returns false.
     */
    public Boolean isConnectedToInternet() {

        boolean isConnected = true;
        ConnectivityManager conMgr = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            isConnected = true;
        }else {
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Removes the receiver registered in onCreateView so that broadcasts stop reaching this
     * fragment's views.
     */
    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mMessageReceiver);
        super.onDestroy();
    }

    /**
     * ProgressDialog.show creates and displays the dialog, and it is dismissed right away. Only
     * the non-cancelable instance is kept, ready for FileUploadTask to show and hide.
     */
    public void setUpWaitingDialog() {
        waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...",
                "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }

    /**
     * Performs the POST off the main thread and returns the server's integer "status". A result of
     * 0 covers a server-reported failure as well as any network or JSON error.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Snapshots taken on the main thread when the click starts the task.
         */
        private final String user_id, batch_id, field_name, file_name, latitude, longitude, device_id;

        /**
         * Stays null unless the response JSON contains a "message" string.
         */
        private String toast_message = null;
        private Context context;

        FileUploadTask(String user_id_f,
                               String batch_id_f,
                               String field_name_f,
                               String file_name_f,
                               String latitude_f,
                               String longitude_f,
                               String device_id_f,
                               Context context_f) {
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
            // Shown on the main thread before doInBackground starts.
            if (waitProgressDialog != null) {
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String statusMain = "";
            Integer status = 0;
            // The endpoint comes from a string resource, which is why the task keeps a Context.
            String urlString = context.getResources().getString(R.string.str_upload_service_url);



            try {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);

                // Text parts user_id, batch_id, lat, long and device_id, plus one part named by
                // field_name that carries either the file or an empty string.
                MultipartEntity reqEntity = new MultipartEntity();
                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("batch_id", new StringBody(batch_id));
                reqEntity.addPart("lat", new StringBody(latitude));
                reqEntity.addPart("long", new StringBody(longitude));
                reqEntity.addPart("device_id", new StringBody(device_id));
                try {
                    // Reads the activity's flag at run time, not a snapshot. If the flag is false,
                    // or building the file part throws, an empty string is sent under field_name
                    // so the field is still present.
                    if(activity.PhotoBranding1Selected) {
                        File file = new File(file_name);
                        FileBody fileBody = new FileBody(file);
                        reqEntity.addPart(field_name, fileBody);
                    }
                    else{
                        reqEntity.addPart(field_name, new StringBody(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reqEntity.addPart(field_name, new StringBody(""));
                }

                post.setEntity(reqEntity);

                /********** Checking response ***********/
                HttpResponse response = client.execute(post);
                // The body is read into a string before the connection manager is shut down, since
                // shutting down releases the connection the entity streams from.
                HttpEntity resEntity = response.getEntity();
                statusMain = EntityUtils.toString(resEntity);
                client.getConnectionManager().shutdown();

                // A non-null entity has already been consumed by EntityUtils.toString above; this
                // block only logs it.
                if (resEntity != null) {
                    Log.i("RESPONSE", statusMain);
                }

            } catch (Exception ex) {
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error", "" + ex.getMessage());
            }

            // After a failed request statusMain is still "", which leads the JSON parse below to
            // fail.
            System.out.println("response..." + statusMain);

            try {

                // Given {"status":1,"message":"Uploaded"}, status becomes 1 and toast_message
                // "Uploaded". Given "", the constructor throws, status stays 0 and toast_message
                // stays null.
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
            // If the fragment was detached while the request ran, all UI work is skipped,
            // including dismissing the dialog.
            if (!isAdded()) return;
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }
            // Status 0 keeps the selection for a retry. The server's message is shown if one was
            // parsed, otherwise the no-connection string.
            if (status == 0) {
                if(toast_message!=null) {
                    Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else{
                    Toast toast = Toast.makeText(context,  context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // A nonzero status clears the shared selection and restores the pick/remove/upload
                // controls to their empty-form state before showing the server's message.
                activity.PhotoBranding1Selected = false;
                activity.PhotoBranding1Selected_FILEPATH = "";
                imageViewPhotoBranding1SelectedOrNot.setImageResource(R.drawable.image_not_available);

                txtRemovePhotoBranding1.setEnabled(false);
                txtPickPhotoBranding1.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);

                Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

    }

}
