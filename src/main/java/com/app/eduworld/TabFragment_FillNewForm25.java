/*
 * Lets the user attach one photo to the current batch and upload it, together with the user id,
 * batch id, GPS position and the device's ANDROID_ID, to an upload web service. onCreateView wires
 * the views and picks a mode. In details mode the stored photo is only shown. In edit mode the
 * selection is cleared and the user can pick, remove and upload. Picking goes out as a local
 * "choose_file" broadcast and returns through the "file_selected" receiver. The selection state
 * lives in the host activity's PhotoBatch1Selected and PhotoBatch1Selected_FILEPATH fields, which
 * the click handlers, the receiver and FileUploadTask all read and write.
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
 * Every handler reaches shared state through the host activity cast in onCreateView, so the host
 * must be a FillNewFormActivity or that cast throws ClassCastException.
 */
public class TabFragment_FillNewForm25 extends Fragment {

    EditText edttxt_batch_id;
    TextView txtUploadFormData;
    TextView textPhotoBatch1, txtPickPhotoBatch1, txtRemovePhotoBatch1;

    FillNewFormActivity activity;
    TextView PhotoBatch;
    /**
     * One dialog instance is built once in setUpWaitingDialog, then shown and dismissed by each
     * FileUploadTask run.
     */
    ProgressDialog waitProgressDialog;
    SquareImageView imageViewPhotoBatch1SelectedOrNot;
    Typeface customFontRegular;
    Typeface customFontBold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_25, container, false);

        // This runs before activity is assigned, so setUpWaitingDialog relies on getActivity()
        // directly rather than the field.
        setUpWaitingDialog();

        activity = (FillNewFormActivity) getActivity();
        customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");


        edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);

        txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        // The upload button starts hidden and becomes visible only when mMessageReceiver records a
        // photo for this fragment's file type.
        txtUploadFormData.setVisibility(View.GONE);

        txtUploadFormData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before any toast or dialog appears, so neither is covered
                // by the soft input.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

                if (isConnectedToInternet()) {
                    // Only emptiness decides here, so any non-empty text passes, including a
                    // single space.
                    if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0) {
                        if (activity.gps.canGetLocation()) {
                            double latitude = activity.gps.getLatitude();
                            double longitude = activity.gps.getLongitude();
                            // A reading of exactly 0 on either axis counts as no fix. For example,
                            // latitude 12.97 with longitude 0.0 shows the location alert and does
                            // not upload.
                            if (latitude != 0 && longitude != 0) {
                                // Numbers become strings by concatenation with "", so user id 42
                                // is sent as "42" and latitude 12.97 as "12.97". The file path is
                                // copied into the task now, but the task reads
                                // activity.PhotoBatch1Selected again when it runs in the
                                // background.
                                FileUploadTask fileUploadTask =
                                        new FileUploadTask("" + activity.USER_ID, edttxt_batch_id.getText().toString(),
                                                activity.STRING_FILE_TYPE_PHOTO_GROUP_1, activity.PhotoBatch1Selected_FILEPATH,
                                                "" + latitude, "" + longitude, Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                                                activity);
                                fileUploadTask.execute();
                            } else {
                                // The empty title and the no-internet dialog's button label are
                                // reused for this location alert.
                                showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                            }
                        } else {
                            // can't get location
                            // GPS or Network is not enabled
                            // Ask user to enable GPS/network in settings
                            activity.gps.showSettingsAlert();
                        }
                    } else {
                        // The toast is centred on screen, matching the other toasts in this class.
                        Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }
            }
        });

        PhotoBatch = (TextView) viewFragment.findViewById(R.id.textPhotoBatch);
        PhotoBatch.setTypeface(customFontBold);


        textPhotoBatch1 = (TextView) viewFragment.findViewById(R.id.textPhotoBatch1);
        textPhotoBatch1.setTypeface(customFontBold);

        txtPickPhotoBatch1 = (TextView) viewFragment.findViewById(R.id.txtPickPhotoBatch1);
        txtPickPhotoBatch1.setTypeface(customFontBold);

        txtRemovePhotoBatch1 = (TextView) viewFragment.findViewById(R.id.txtRemovePhotoBatch1);
        txtRemovePhotoBatch1.setTypeface(customFontBold);

        imageViewPhotoBatch1SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewPhotoBatch1SelectedOrNot);

        // Details mode is read-only: pick and remove are hidden and the upload button stays hidden
        // as set up above.
        if (activity.show_Details) {
            txtRemovePhotoBatch1.setVisibility(View.GONE);
            txtPickPhotoBatch1.setVisibility(View.GONE);
            // In both modes the batch id comes from the activity and the field cannot be edited.
            // So the upload's empty batch id check fails only when that value is empty.
            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
            System.out.println("PhotoBatch1Selected_FILEPATH---"+activity.PhotoBatch1Selected_FILEPATH);
            if (activity.PhotoBatch1Selected) {
                // In details mode the stored path is passed to the loader unchanged, unlike fresh
                // picks in mMessageReceiver. It must therefore already be a URI the loader can
                // open.
                activity.imageLoader.displayImage(activity.PhotoBatch1Selected_FILEPATH, imageViewPhotoBatch1SelectedOrNot, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        imageViewPhotoBatch1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                        super.onLoadingStarted(imageUri, view);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageViewPhotoBatch1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                        super.onLoadingFailed(imageUri, view, failReason);
                    }
                });
            } else {
                imageViewPhotoBatch1SelectedOrNot.setImageResource(R.drawable.image_not_available);
            }
        } else {
            // Edit mode always starts with no photo, discarding any selection left in the
            // activity, so the upload button stays hidden until a new pick arrives.
            activity.PhotoBatch1Selected = false;
            activity.PhotoBatch1Selected_FILEPATH = "";
            imageViewPhotoBatch1SelectedOrNot.setImageResource(R.drawable.image_not_available);
            txtRemovePhotoBatch1.setEnabled(false);
            txtPickPhotoBatch1.setEnabled(true);
            txtUploadFormData.setVisibility(View.GONE);

            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
        }

        txtPickPhotoBatch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment does not open a picker itself. It announces the request with its
                // file type, and the chosen path comes back through mMessageReceiver.
                Intent intent = new Intent("choose_file");
                intent.putExtra("file_type", activity.STRING_FILE_TYPE_PHOTO_GROUP_1);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        txtRemovePhotoBatch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the same state edit mode starts with: no path, placeholder image, pick
                // enabled, remove disabled and upload hidden.
                activity.PhotoBatch1Selected = false;
                activity.PhotoBatch1Selected_FILEPATH = "";
                imageViewPhotoBatch1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemovePhotoBatch1.setEnabled(false);
                txtPickPhotoBatch1.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
            }
        });

        // The receiver is registered here and unregistered in onDestroy, so picks arriving between
        // those calls update this fragment's views.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("file_selected"));

        return viewFragment;
    }

    /**
     * Handles only "file_selected" broadcasts whose file_type equals this fragment's type,
     * ignoring case. Other types, missing extras and a null file_type are ignored. Any exception
     * thrown while handling is swallowed.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras() != null) {
                    Bundle b = intent.getExtras();
                    String file_type = b.getString("file_type");
                    if (file_type != null) {
                        if (file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_GROUP_1)) {
                            activity.PhotoBatch1Selected = true;
                            activity.PhotoBatch1Selected_FILEPATH = b.getString("file_path");
                            txtRemovePhotoBatch1.setEnabled(true);
                            txtPickPhotoBatch1.setEnabled(false);
                            activity.imageLoader.displayImage("file://" + activity.PhotoBatch1Selected_FILEPATH, imageViewPhotoBatch1SelectedOrNot, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    // Shows the placeholder while the picked image loads. No
                                    // failure handler is set here, unlike the details-mode load.
                                    imageViewPhotoBatch1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                    super.onLoadingStarted(imageUri, view);
                                }
                            });
                            // Making a selection is the only step that reveals the upload button.
                            txtUploadFormData.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * With showNegativeButton false only the positive button is added. Both buttons close the
     * dialog without further action, and setCancelable(false) means back or an outside touch
     * cannot close it.
     */
    private void showAlertView(String title, String message, String positiveButtonTitle,
                               String negativeButtonTitle, Boolean showNegativeButton) {
        AlertDialog alert;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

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
        } else {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
        }

        alert = builder.create();
        // Show Alert Dialog Box...
        alert.setTitle(title);
        alert.show();
    }


    /**
     * Returns true while a network is still connecting, so an upload can start before the
     * connection is usable. It returns false when no active network exists.
     */
    public Boolean isConnectedToInternet() {
        Boolean checkInternetConnection;
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        checkInternetConnection = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        return checkInternetConnection;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so the receiver stops receiving broadcasts
        // once the fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Posts one multipart request off the main thread and returns the service's integer status. A
     * status of 0 means failure, including network errors and responses that cannot be parsed.
     */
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
         * Written in doInBackground and read in onPostExecute. It stays null when the response
         * lacks a "message" string or cannot be parsed.
         */
        private String toast_message = null;

        FileUploadTask(String user_id_f, String batch_id_f, String field_name_f, String file_name_f, String latitude_f, String longitude_f, String device_id_f, Context context_f) {
            this.user_id = user_id_f;
            this.batch_id = batch_id_f;
            this.field_name = field_name_f;
            this.file_name = file_name_f;
            this.latitude = latitude_f;
            this.longitude = longitude_f;
            this.device_id = device_id_f;
            this.context = context_f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (waitProgressDialog != null)
                waitProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Defaults to 0, so any exception before the JSON is parsed ends in the failure branch
            // of onPostExecute.
            Integer status = 0;
            String statusMain = "";
            String urlString = context.getResources().getString(R.string.str_upload_service_url);
            try {
                HttpClient client = new DefaultHttpClient();

                HttpPost post = new HttpPost(urlString);

                MultipartEntity reqEntity = new MultipartEntity();

                // These text parts and their names form the request the service reads. The photo
                // part's name comes from field_name, which is the photo-group type string.
                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("batch_id", new StringBody(batch_id));
                reqEntity.addPart("lat", new StringBody(latitude));
                reqEntity.addPart("long", new StringBody(longitude));
                reqEntity.addPart("device_id", new StringBody(device_id));

                try {
                    // The flag is read now, not when the task was created. If it is false, or the
                    // file part cannot be built, an empty string is sent under field_name instead
                    // of the file.
                    if (activity.PhotoBatch1Selected == true) {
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
                // The call blocks until the server replies. The whole body is read into statusMain
                // before the connection manager is shut down.
                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();
                statusMain = EntityUtils.toString(resEntity);
                client.getConnectionManager().shutdown();
                if (resEntity != null) {
                    Log.i("RESPONSE", statusMain);
                }
            } catch (Exception ex) {
                // A failed request leaves statusMain as "", which then fails JSON parsing and
                // yields status 0.
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error", "" + ex.getMessage());
            }

            System.out.println("response..." + statusMain);

            try {
                // Expects a JSON object such as {"status":1,"message":"Uploaded"}, which gives
                // status 1 and that message. If "status" parses but "message" does not, status
                // keeps its value and toast_message stays null.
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
            // If the fragment is no longer attached, this returns before dismissing the dialog or
            // touching any views.
            if (!isAdded()) return;
            if (waitProgressDialog != null)
                waitProgressDialog.dismiss();

            // On failure the selection is kept so the user can retry. The server's message is
            // shown if present, otherwise the generic no-internet string.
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
                // Any non-zero status counts as success and clears the selection exactly as the
                // remove button does. For example, status 2 also resets the screen.
                activity.PhotoBatch1Selected = false;
                activity.PhotoBatch1Selected_FILEPATH = "";
                imageViewPhotoBatch1SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemovePhotoBatch1.setEnabled(false);
                txtPickPhotoBatch1.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
                Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    public void setUpWaitingDialog() {
        // ProgressDialog.show creates the dialog and displays it, and the dismiss below hides it
        // at once, leaving a reusable instance.
        waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
        // Being non-cancelable, the dialog cannot be closed with back while an upload is running.
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }
}
