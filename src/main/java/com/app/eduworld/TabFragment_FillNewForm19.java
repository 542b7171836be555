/*
 * Lets the user attach one theory photo to a batch and upload it as a multipart POST to the
 * service URL held in resources, together with the user id, batch id, GPS coordinates and Android
 * ID. The fragment shares the selected-photo state with its host activity through
 * PhotoTheory1Selected and PhotoTheory1Selected_FILEPATH, which the pick, remove and upload paths
 * all set or clear. Picking works by local broadcast: the pick button sends choose_file, and the
 * receiver registered in onCreateView takes the file_selected reply, shows the image and reveals
 * the upload button. The upload runs in FileUploadTask off the main thread. A nonzero status in
 * the JSON reply resets the selection, while status 0 keeps it and shows a message.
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
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * The host must be a FillNewFormActivity, since onCreateView casts getActivity() to it and reads
 * gps, imageLoader, USER_ID, BATCH_ID and the photo fields from it.
 */
public class TabFragment_FillNewForm19 extends Fragment {

    /**
     * Host activity cached in onCreateView; it also serves as the Context passed to each upload
     * task.
     */
    FillNewFormActivity activity;
    Typeface customFontRegular, customFontBold;
    /**
     * Created once in onCreateView before any upload can start, then shown and dismissed by every
     * FileUploadTask.
     */
    ProgressDialog waitProgressDialog;

    TextView PhotoTheory,txtPickPhotoTheory1, txtRemovePhotoTheory1;
    TextView textPhotoTheory1, txtUploadFormData;

    /**
     * Batch id field; both branches below prefill it from the activity's BATCH_ID and disable it.
     */
    EditText edttxt_batch_id;

    // images
    SquareImageView imageViewPhotoTheory1SelectedOrNot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // setUpWaitingDialog reads getActivity() itself, so it does not depend on the activity
        // field assigned just below.
        View viewFragment = inflater.inflate(
                R.layout.tab_fragment_fill_new_form_19, container, false);

        // ProgressDialog
        setUpWaitingDialog();

        // activity
        activity = (FillNewFormActivity) getActivity();

        // Typeface
        customFontRegular = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Bold.ttf");

        edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);

        txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        // Upload stays hidden until a photo arrives through the file_selected receiver; removing
        // the photo or a successful upload hides it again.
        txtUploadFormData.setVisibility(View.GONE);
        txtUploadFormData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // hide keyboard
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed before any check runs, so it is hidden whichever outcome
                // follows.
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

                // check network connection
                if (isConnectedToInternet()) {
                    // checking Batch Id empty or not
                    if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0) {
                        // Checks run in order: network, non-empty batch id, then location. The
                        // first failure shows its own message or settings prompt, and nothing is
                        // sent.
                        if (activity.gps.canGetLocation()) {
                            double latitude = activity.gps.getLatitude();
                            double longitude = activity.gps.getLongitude();

                            // A coordinate of exactly 0 on either axis is treated as no fix, so a
                            // reading of 0.0, 77.2 is refused just like 0.0, 0.0.
                            if (!(latitude == 0 || longitude == 0)) {
                                // Coordinates become strings by concatenation, so 12.5 is sent as
                                // "12.5"; whether the file itself goes out is decided inside the
                                // task from PhotoTheory1Selected.
                                new FileUploadTask("" + activity.USER_ID, edttxt_batch_id.getText().toString(),
                                        activity.STRING_FILE_TYPE_PHOTO_THEORY_1,
                                        activity.PhotoTheory1Selected_FILEPATH, "" + latitude, "" + longitude,
                                        Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                                        activity).execute();
                            }
                            else {
                                // The alert has an empty title, and its only button reuses the
                                // no-internet dialog's positive button text.
                                showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                            }
                        }
                        else {
                            // Can't get user's current location
                            activity.gps.showSettingsAlert();
                        }
                    }
                    else {
                        // Show Toast
                        Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                else {
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }
            }
        });

        // textView
        PhotoTheory = (TextView) viewFragment.findViewById(R.id.textPhotoTheory);
        PhotoTheory.setTypeface(customFontBold);

        textPhotoTheory1 = (TextView) viewFragment.findViewById(R.id.textPhotoTheory1);
        textPhotoTheory1.setTypeface(customFontBold);

        // pick file
        txtPickPhotoTheory1 = (TextView) viewFragment.findViewById(R.id.txtPickPhotoTheory1);
        txtPickPhotoTheory1.setTypeface(customFontBold);

        // remove file
        txtRemovePhotoTheory1 = (TextView) viewFragment.findViewById(R.id.txtRemovePhotoTheory1);
        txtRemovePhotoTheory1.setTypeface(customFontBold);

        // image views used to show selected images
        imageViewPhotoTheory1SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewPhotoTheory1SelectedOrNot);

        // In details mode the photo is read-only: pick and remove are hidden, and upload is still
        // hidden from earlier, so no upload can start from this screen.
        if (activity.show_Details) {
            txtRemovePhotoTheory1.setVisibility(View.GONE);
            txtPickPhotoTheory1.setVisibility(View.GONE);

            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);

            System.out.println("PhotoTheory1Selected_FILEPATH---" + activity.PhotoTheory1Selected_FILEPATH);
            if (activity.PhotoTheory1Selected) {
                activity.imageLoader.displayImage(activity.PhotoTheory1Selected_FILEPATH, imageViewPhotoTheory1SelectedOrNot, new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                // The placeholder is shown while loading and again on failure, so
                                // the view never keeps an older image.
                                imageViewPhotoTheory1SelectedOrNot
                                        .setImageResource(R.drawable.image_not_available);

                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                                imageViewPhotoTheory1SelectedOrNot
                                        .setImageResource(R.drawable.image_not_available);

                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                        });
            }
            else {
                imageViewPhotoTheory1SelectedOrNot.setImageResource(R.drawable.image_not_available);
            }

        }
        else {
            // For a new form any earlier selection held by the activity is cleared, so the task
            // would send an empty part unless a new photo is picked.
            activity.PhotoTheory1Selected = false;
            activity.PhotoTheory1Selected_FILEPATH = "";
            imageViewPhotoTheory1SelectedOrNot.setImageResource(R.drawable.image_not_available);
            txtRemovePhotoTheory1.setEnabled(false);
            txtPickPhotoTheory1.setEnabled(true);
            txtUploadFormData.setVisibility(View.GONE);

            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
        }

        // file pick Listener
        txtPickPhotoTheory1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment opens no picker itself; it asks through a local choose_file
                // broadcast tagged with this file type and expects a file_selected broadcast back.
                Intent intent = new Intent("choose_file");
                intent.putExtra("file_type", activity.STRING_FILE_TYPE_PHOTO_THEORY_1);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        // file remove Listener
        txtRemovePhotoTheory1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the same state as a successful upload: shared flag and path cleared,
                // placeholder shown, pick enabled again and upload hidden.
                activity.PhotoTheory1Selected = false;
                activity.PhotoTheory1Selected_FILEPATH = "";
                imageViewPhotoTheory1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemovePhotoTheory1.setEnabled(false);
                txtPickPhotoTheory1.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
            }
        });

        // receive file path
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("file_selected"));

        return viewFragment;
    }

    // showAlertView
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton) {
        // Both variants are non-cancelable, so the dialog closes only through a button;
        // AlertDialog buttons dismiss it after their handler runs, so the empty handlers still
        // close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (showNegativeButton) {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                    .setNegativeButton(negativeButtonTitle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
        }
        else {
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

    // check device connected to internet or not
    public Boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null network means no active connection, and a network that is still connecting counts
        // as connected here.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    // receive file path
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Any exception while handling the broadcast is caught and dropped, leaving whatever
            // state was already set.
            try {
                // Broadcasts with no extras, no file_type or a different file type are ignored, so
                // picks for other fields that share file_selected do not touch this photo.
                if (intent.getExtras() != null) {
                    Bundle b = intent.getExtras();
                    String file_type = b.getString("file_type");

                    if (file_type != null) {
                        if (file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_THEORY_1)) {
                            activity.PhotoTheory1Selected = true;
                            // Selection state is kept on the activity, so the upload task and
                            // other views of this form read the same photo.
                            activity.PhotoTheory1Selected_FILEPATH = b.getString("file_path");

                            txtRemovePhotoTheory1.setEnabled(true);
                            txtPickPhotoTheory1.setEnabled(false);

                            // Show Image
                            activity.imageLoader.displayImage("file://"+activity.PhotoTheory1Selected_FILEPATH, imageViewPhotoTheory1SelectedOrNot, new SimpleImageLoadingListener() {

                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            imageViewPhotoTheory1SelectedOrNot
                                                    .setImageResource(R.drawable.image_not_available);

                                            super.onLoadingStarted(imageUri, view);
                                        }

                                    });

                            // Upload becomes available only after a photo of this type has been
                            // received.
                            txtUploadFormData.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    };

    // onDestroy
    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so the receiver stops getting broadcasts
        // once the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // setUpWaitingDialog
    public void setUpWaitingDialog() {
        waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...",
                "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        // The dialog is shown and at once dismissed. After this, waitProgressDialog holds a hidden
        // dialog that FileUploadTask only shows and dismisses.
        waitProgressDialog.dismiss();
    }

    /******************************** Upload PhotoTheory To Server *****************************/
    private class FileUploadTask extends AsyncTask<Void, Void, Integer>
    {
        /**
         * Values are captured as strings when the task is built, so later edits to the batch field
         * do not change a running upload.
         */
        private final String user_id, batch_id, latitude, longitude, device_id;
        private final String field_name, file_name;
        private final Context context;
        /**
         * Filled from the reply's message field; it stays null when the request or JSON parsing
         * fails.
         */
        private String toast_message = null;

        /**
         * context is the host activity; it supplies the URL resource in the background and the
         * toasts afterwards.
         */
        FileUploadTask(String user_id_f, String batch_id_f,
                               String field_name_f, String file_name_f,
                               String latitude_f, String longitude_f,
                               String device_id_f, Context context_f)
        {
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
            // Shows the hidden dialog prepared by setUpWaitingDialog for the length of the
            // request.
            if(waitProgressDialog != null)
                waitProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            String statusMain = "";
            Integer status = 0;
            // status stays 0 unless the reply parses and carries a status, so every failure path
            // returns 0.
            String urlString = context.getResources().getString(R.string.str_upload_service_url);

            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);
                // Five text parts are always added: user_id, batch_id, lat, long and device_id,
                // plus one part named by field_name.
                MultipartEntity mpEntity = new MultipartEntity();

                //Set all the normal form data here
                ContentBody user_id_body = new StringBody(user_id);
                mpEntity.addPart("user_id", user_id_body);

                ContentBody batch_id_body = new StringBody(batch_id);
                mpEntity.addPart("batch_id", batch_id_body);

                ContentBody latitude_body = new StringBody(latitude);
                mpEntity.addPart("lat", latitude_body);

                ContentBody longitude_body = new StringBody(longitude);
                mpEntity.addPart("long", longitude_body);

                ContentBody device_id_body = new StringBody(device_id);
                mpEntity.addPart("device_id", device_id_body);

                try {
                    // The flag is read from the activity when the task runs, not when it was
                    // built. If the flag is false, or building the file part throws, the field
                    // goes out as an empty string, so the server always receives that part.
                    if (activity.PhotoTheory1Selected) {
                        final File file = new File(file_name);
                        FileBody fileBody = new FileBody(file);
                        mpEntity.addPart(field_name,fileBody);
                    }
                    else {
                        ContentBody image_body = new StringBody("");
                        mpEntity.addPart(field_name, image_body);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    ContentBody image_body = new StringBody("");
                    mpEntity.addPart(field_name, image_body);

                }

                post.setEntity(mpEntity);
                // The blocking request runs on the background thread, and the whole body is read
                // into statusMain before the connection manager is shut down.
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();
                statusMain = EntityUtils.toString(resEntity);
                client.getConnectionManager().shutdown();
                if (resEntity != null) {
                    Log.i("RESPONSE",statusMain);
                }
            }
            catch (Exception ex){
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error", "" + ex.getMessage());
            }

            System.out.println("response..."+statusMain);

            try {
                // Expects a reply such as {"status":1,"message":"..."}; that example takes the
                // success path in onPostExecute and shows the message.
                JSONObject obj = new JSONObject(statusMain);
                status = obj.getInt("status");
                toast_message = obj.getString("message");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onPostExecute(final Integer status)
        {
            super.onPostExecute(status);
            // When the fragment is no longer attached, the method returns before touching any view
            // or resource.
            if (!isAdded()) return;
            if(waitProgressDialog != null)
                waitProgressDialog.dismiss();

            // Status 0 covers both a refusal from the server and a failed request. The server's
            // message is shown when it was parsed; otherwise the no-internet text is shown.
            if (status == 0) {
                if (toast_message != null) {
                    // Show Toast
                    Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                else {
                    // Show Toast
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            else {
                // PhotoTheory1
                activity.PhotoTheory1Selected = false;
                activity.PhotoTheory1Selected_FILEPATH = "";
                imageViewPhotoTheory1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemovePhotoTheory1.setEnabled(false);
                txtPickPhotoTheory1.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);


                // Show Toast
                Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
}
