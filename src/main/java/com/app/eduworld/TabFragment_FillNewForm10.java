/*
 * Shows the batch id for a form and lets the user pick, preview, remove and upload one "other
 * annexure 4" file, sending it with the user id, batch id, GPS coordinates and device id as a
 * multipart POST. Picking is done through local broadcasts: the pick button sends "choose_file",
 * and mMessageReceiver, listening for "file_selected", stores the returned path on
 * FillNewFormActivity, previews it and reveals the upload button. The selection flag and path live
 * on the activity, and FileUploadTask reads the flag again on its background thread. The receiver
 * is registered in onCreateView and unregistered in onDestroy, and a server reply with a nonzero
 * status clears the selection.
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
import android.view.View.OnClickListener;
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

public class TabFragment_FillNewForm10 extends Fragment {
	/**
	 * Set in onCreateView from getActivity(); it holds the shared selection flag and path, the gps
	 * helper, the imageLoader, USER_ID, BATCH_ID and the file type constant used throughout.
	 */
	FillNewFormActivity activity;

    TextView txtPickOtherAnnexures4,txtRemoveOtherAnnexures4,txtUploadFormData;

    TextView textOtherAnnexures4,OtherAnnexures;
    Typeface customFontRegular,customFontBold;

    /**
     * Preview of the chosen annexure; it falls back to image_not_available whenever nothing is
     * selected or loading has just started.
     */
    SquareImageView imageViewOtherAnnexures4SelectedOrNot;

    /**
     * Both branches of onCreateView fill this from activity.BATCH_ID and disable it, so the user
     * cannot change the batch id, though the upload still checks it for emptiness.
     */
    EditText edttxt_batch_id;

    /**
     * Built once by setUpWaitingDialog and reused by every upload: shown in onPreExecute and
     * dismissed in onPostExecute.
     */
    ProgressDialog waitProgressDialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_10, container,
                false);
        // Runs before activity is assigned, which works because setUpWaitingDialog calls
        // getActivity() itself.
        setUpWaitingDialog();
		activity = (FillNewFormActivity) getActivity();
		
		customFontRegular=Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Light.ttf");
		customFontBold=Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Bold.ttf");


        edttxt_batch_id=(EditText)viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);

        txtUploadFormData=(TextView)viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        // Stays hidden until the receiver gets a file, so an upload can only start once something
        // has been picked.
        txtUploadFormData.setVisibility(View.GONE);
        txtUploadFormData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closes the keyboard opened for the batch id field before any dialog or toast
                // appears.
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

                // The checks run in a fixed order (network, non-empty batch id, GPS available,
                // nonzero coordinates), and the task starts only when all pass.
                if (isConnectedToInternet()) {

                    if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0) {

                        if (activity.gps.canGetLocation()) {
                            double latitude = activity.gps.getLatitude();
                            double longitude = activity.gps.getLongitude();

                            // A coordinate of exactly 0 is taken as "no fix"; for example latitude
                            // 0.0 with longitude 77.2 still shows "Unable To Get Your Location."
                            // with an empty title.
                            if (latitude != 0 && longitude != 0) {


                                // Coordinates and user id are turned into strings with "" +,
                                // ANDROID_ID serves as the device id, and the field name and path
                                // come from the activity at click time.
                                FileUploadTask fileUploadTask = new FileUploadTask("" + activity.USER_ID, edttxt_batch_id.getText().toString(), activity.STRING_FILE_TYPE_OTH_4, activity.OtherAnnexures4Selected_FILEPATH, "" + latitude, "" + longitude, Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), activity);
                                fileUploadTask.execute();

                            } else {

                                showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                            }
                        } else {
                            // With GPS unavailable only the settings prompt is shown; the upload
                            // does not start, and the user has to tap upload again afterwards.
                            activity.gps.showSettingsAlert();
                        }

                    } else {
                        Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                } else {

                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }


            }
        });

        OtherAnnexures=(TextView)viewFragment.findViewById(R.id.textOtherAnnexures);
        OtherAnnexures.setTypeface(customFontBold);
        textOtherAnnexures4=(TextView)viewFragment.findViewById(R.id.textOtherAnnexures4);
        textOtherAnnexures4.setTypeface(customFontBold);
        txtPickOtherAnnexures4=(TextView)viewFragment.findViewById(R.id.txtPickOtherAnnexures4);
        txtPickOtherAnnexures4.setTypeface(customFontBold);
        txtRemoveOtherAnnexures4=(TextView)viewFragment.findViewById(R.id.txtRemoveOtherAnnexures4);
        txtRemoveOtherAnnexures4.setTypeface(customFontBold);
        imageViewOtherAnnexures4SelectedOrNot=(SquareImageView)viewFragment.findViewById(R.id.imageViewOtherAnnexures4SelectedOrNot);


        if (activity.show_Details) {
            txtRemoveOtherAnnexures4.setVisibility(View.GONE);
            txtPickOtherAnnexures4.setVisibility(View.GONE);

            edttxt_batch_id.setText(""+activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);

            System.out.println("OtherAnnexures4Selected_FILEPATH---" + activity.OtherAnnexures4Selected_FILEPATH);
            if (activity.OtherAnnexures4Selected) {
                activity.imageLoader.displayImage(activity.OtherAnnexures4Selected_FILEPATH, imageViewOtherAnnexures4SelectedOrNot, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                                imageViewOtherAnnexures4SelectedOrNot.setImageResource(R.drawable.image_not_available);

                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                imageViewOtherAnnexures4SelectedOrNot.setImageResource(R.drawable.image_not_available);

                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                        }
                );
            } else {
                imageViewOtherAnnexures4SelectedOrNot.setImageResource(R.drawable.image_not_available);
            }
        } else {
            // A new form wipes any selection left on the shared activity, so an earlier tab or
            // form cannot leak a stale path into this upload.
            activity.OtherAnnexures4Selected = false;
            activity.OtherAnnexures4Selected_FILEPATH = "";
            imageViewOtherAnnexures4SelectedOrNot.setImageResource(R.drawable.image_not_available);

            txtRemoveOtherAnnexures4.setEnabled(false);
            txtPickOtherAnnexures4.setEnabled(true);

            txtUploadFormData.setVisibility(View.GONE);

            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
        }

        txtPickOtherAnnexures4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Sends a local "choose_file" broadcast carrying this tab's file type; the chosen
                // file is expected back through the "file_selected" receiver below.
                Intent intent = new Intent("choose_file");
                intent.putExtra("file_type", activity.STRING_FILE_TYPE_OTH_4);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });


        txtRemoveOtherAnnexures4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Removing resets the same state as a new form and a successful upload: flag
                // false, path empty, placeholder image, pick enabled, upload hidden.
                activity.OtherAnnexures4Selected=false;
                activity.OtherAnnexures4Selected_FILEPATH="";

                imageViewOtherAnnexures4SelectedOrNot.setImageResource(R.drawable.image_not_available);

                txtRemoveOtherAnnexures4.setEnabled(false);
                txtPickOtherAnnexures4.setEnabled(true);

                txtUploadFormData.setVisibility(View.GONE);

            }
        });


        // Paired with the unregister in onDestroy; while it is registered, any "file_selected"
        // broadcast reaches this fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));
		return viewFragment;
	}

    /**
     * Both variants are non-cancelable, so the user must press a button; the positive handlers are
     * empty and rely on the dialog dismissing itself on click, and every caller here passes false.
     */
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(showNegativeButton){

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

        }

        else {

            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

        }
        AlertDialog alert = builder.create();
        // The title is set on the built dialog rather than on the builder; callers pass "" to show
        // no title text.
        alert.setTitle(title);
        alert.show();
    }



    /**
     * Also returns true while a connection is only being set up, and false when there is no active
     * network at all.
     */
    public Boolean isConnectedToInternet(){
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Runs the upload off the main thread and returns the server's "status" value, with 0 meaning
     * failure, which onPostExecute turns into toasts and UI resets.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Stays null unless the reply JSON has a "message", and onPostExecute uses that null to
         * choose between the server text and a generic message.
         */
        private String toast_message=null;
        private final String user_id,batch_id,field_name,file_name,latitude,longitude,device_id;

        private final  Context context;

        FileUploadTask(String user_id_f,String batch_id_f,
                               String field_name_f,String file_name_f,
                               String latitude_f,String longitude_f,String device_id_f,
                               Context context_f) {
            this.user_id=user_id_f;
            this.batch_id=batch_id_f;
            this.field_name=field_name_f;
            this.file_name=file_name_f;
            this.latitude=latitude_f;
            this.longitude=longitude_f;
            this.device_id=device_id_f;

            this.context=context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(waitProgressDialog!=null)
                waitProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... arg0) {

            String statusMain = "";

            // Starts at 0 so that any network error, empty reply or JSON failure ends up reported
            // as a failure.
            Integer status = 0;

            // The endpoint comes from string resources, read through the Context passed in.
            String urlString=context.getResources().getString(R.string.str_upload_service_url);
            try
            {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);
                MultipartEntity reqEntity = new MultipartEntity();
                reqEntity.addPart("user_id",   new StringBody(user_id));
                reqEntity.addPart("batch_id",    new StringBody(batch_id));
                reqEntity.addPart("lat",    new StringBody(latitude));
                reqEntity.addPart("long",    new StringBody(longitude));
                reqEntity.addPart("device_id",    new StringBody(device_id));


                // The file part is always sent under field_name: the file itself when the shared
                // flag is set, otherwise, or if building the part throws, an empty string body.
                try {
                    if(activity.OtherAnnexures4Selected) {
                        File file = new File(file_name);
                        FileBody bin = new FileBody(file);
                        reqEntity.addPart(field_name, bin);
                    } else {
                        reqEntity.addPart(field_name,   new StringBody(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reqEntity.addPart(field_name,   new StringBody(""));
                }


                post.setEntity(reqEntity);
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();
                // Reads the whole reply body as a string before the connection manager is shut
                // down.
                statusMain = EntityUtils.toString(resEntity);
                client.getConnectionManager().shutdown();

                if (resEntity != null)
                {
                    Log.i("RESPONSE",statusMain);
                }

            }
            catch (Exception ex)
            {
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error","" + ex.getMessage());
            }
            // If the request failed, statusMain is still "", so the JSONObject constructor throws
            // and status remains 0.
            System.out.println("response..." + statusMain);
            try {

                JSONObject obj = new JSONObject(statusMain);

                // The reply is expected as {"status": int, "message": string}; status is set
                // before message is read, so a reply lacking "message" still returns its status.
                status=obj.getInt("status");
                toast_message=obj.getString("message");

            } catch (Exception e){
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(final Integer status) {

            super.onPostExecute(status);
            // Leaves all UI untouched once the fragment is no longer attached, because views,
            // resources and the dialog may be gone.
            if (!isAdded()) return;

            if(waitProgressDialog!=null)
                waitProgressDialog.dismiss();

            // Status 0 is a failure: the server message is shown if one came back, otherwise the
            // generic no-internet text.
            if(status==0) {

                if(toast_message!=null){
                    Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }


            } else {

                // Any other status counts as success and clears the selection just like the remove
                // button, so the same file is not sent twice.
                activity.OtherAnnexures4Selected=false;
                activity.OtherAnnexures4Selected_FILEPATH="";

                imageViewOtherAnnexures4SelectedOrNot.setImageResource(R.drawable.image_not_available);

                txtRemoveOtherAnnexures4.setEnabled(false);
                txtPickOtherAnnexures4.setEnabled(true);

                txtUploadFormData.setVisibility(View.GONE);

                Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

            }
        }
    }

    /**
     * Receives the file picked by the activity and shows it as the selected annexure.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Broadcasts without extras or without a "file_type" are ignored, and any
                // exception in handling is swallowed.
                if (intent.getExtras() != null) {
                    Bundle b = intent.getExtras();

                    String file_type = b.getString("file_type");
                    if(file_type!=null) {
                        // Only this tab's file type is accepted (matched case-insensitively); file
                        // types meant for other annexures leave this fragment unchanged.
                        if(file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_OTH_4)) {

                            activity.OtherAnnexures4Selected = true;
                            activity.OtherAnnexures4Selected_FILEPATH = b.getString("file_path");
                            txtRemoveOtherAnnexures4.setEnabled(true);
                            txtPickOtherAnnexures4.setEnabled(false);
                            activity.imageLoader.displayImage("file://" + activity.OtherAnnexures4Selected_FILEPATH, imageViewOtherAnnexures4SelectedOrNot, new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {

                                            imageViewOtherAnnexures4SelectedOrNot.setImageResource(R.drawable.image_not_available);

                                            super.onLoadingStarted(imageUri, view);
                                        }

                                    }
                            );
                            // Showing upload here is the only way the button becomes visible.
                            txtUploadFormData.setVisibility(View.VISIBLE);

                        }
                    }

                }
            } catch (Exception e) {}
        }
    };

    /**
     * This is for unregistering the BroadcastReceiver. If you do not do this you are likely to experience leaks
     */
    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in onCreateView, so the receiver no longer
        // touches this fragment's views after it is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /*
     * This is used for show loading ProgressDialog
     */
    public void setUpWaitingDialog() {
        // Creating and then dismissing right away builds the dialog with its title and message
        // ahead of time, so onPreExecute only has to call show().
        waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...",
                "Please wait...", false);
        // Non-cancelable so that back or an outside tap cannot hide the dialog while an upload
        // runs.
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }
}
