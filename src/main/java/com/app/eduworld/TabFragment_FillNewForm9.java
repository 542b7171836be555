/*
 * Lets the user attach one "other annexure" file to a fixed batch id and upload it with the
 * device's location and id. Picking is requested by a local "choose_file" broadcast, and the
 * result arrives on a "file_selected" broadcast that records it and shows the upload button. The
 * selection flag and path live on the host FillNewFormActivity, where this fragment's click
 * handlers, the receiver and the background upload task all read and write them. FileUploadTask
 * posts a multipart request, parses a JSON status and message, and clears the selection when the
 * status is nonzero.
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

public class TabFragment_FillNewForm9  extends Fragment {
    Typeface customFontRegular, customFontBold;
    /**
     * Host activity, cast in onCreateView; it supplies the user and batch ids, the GPS helper, the
     * image loader and the shared selection state used throughout this fragment.
     */
    FillNewFormActivity activity;
    TextView OtherAnnexures, textOtherAnnexures3, txtPickOtherAnnexures3, txtRemoveOtherAnnexures3, txtUploadFormData;
    SquareImageView imageViewOtherAnnexures3SelectedOrNot;
    EditText edttxt_batch_id;
    /**
     * Built and hidden at once by setUpWaitingDialog, then shown in onPreExecute and dismissed in
     * onPostExecute of each upload.
     */
    ProgressDialog waitProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_9, container, false);
        // Runs before activity is assigned, which is why setUpWaitingDialog calls getActivity()
        // itself.
        setUpWaitingDialog();
        activity = (FillNewFormActivity) getActivity();
        customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);
        txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        txtUploadFormData.setVisibility(View.GONE);
        txtUploadFormData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard that the batch id field may have opened before any
                // dialog or toast below is shown.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
                // Checks run in order: network, non-empty batch id, location provider enabled,
                // then a nonzero fix; the first one that fails shows its own message and nothing
                // is uploaded.
                if (isConnectedToInternet()) {
                    if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0) {
                        if (activity.gps.canGetLocation()) {
                            double latitude = activity.gps.getLatitude();
                            double longitude = activity.gps.getLongitude();
                            // A coordinate of exactly 0 on either axis counts as no fix; for
                            // example latitude 12.97 with longitude 0.0 shows the location alert
                            // instead of uploading.
                            if (latitude != 0 && longitude != 0) {
                                // Arguments in order: user id as text, the typed batch id, this
                                // tab's file type (used as the multipart field name), the selected
                                // path, both coordinates as decimal strings, the Settings.Secure
                                // ANDROID_ID as device id, and the activity as Context.
                                FileUploadTask fileUploadTask = new FileUploadTask(activity.USER_ID + "",
                                        edttxt_batch_id.getText().toString(),
                                        activity.STRING_FILE_TYPE_OTH_3,
                                        activity.OtherAnnexures3Selected_FILEPATH,
                                        latitude + "",
                                        longitude + "",
                                        Settings.Secure.getString(activity.getContentResolver(),
                                                Settings.Secure.ANDROID_ID),
                                        activity);
                                fileUploadTask.execute();
                            }
                            else {
                                showAlertView("",
                                        "Unable To Get Your Location."
                                        , getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text)
                                        , "", false);
                            }
                        } else {
                            // can't get location
                            // GPS or Network is not enabled
                            // Ask user to enable GPS/network in settings
                            activity.gps.showSettingsAlert();
                        }
                    }
                    else {
                        Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                else {
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title),
                            getResources().getString(R.string.str_no_internet_connection_dialog_message),
                            getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),
                            "", false);
                }
            }
        });
        OtherAnnexures = (TextView) viewFragment.findViewById(R.id.textOtherAnnexures);
        OtherAnnexures.setTypeface(customFontBold);
        textOtherAnnexures3 = (TextView) viewFragment.findViewById(R.id.textOtherAnnexures3);
        textOtherAnnexures3.setTypeface(customFontBold);
        txtPickOtherAnnexures3 = (TextView) viewFragment.findViewById(R.id.txtPickOtherAnnexures3);
        txtPickOtherAnnexures3.setTypeface(customFontBold);
        txtRemoveOtherAnnexures3 = (TextView) viewFragment.findViewById(R.id.txtRemoveOtherAnnexures3);
        txtRemoveOtherAnnexures3.setTypeface(customFontBold);
        imageViewOtherAnnexures3SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewOtherAnnexures3SelectedOrNot);
        // Details mode is read-only: pick and remove are hidden, the batch id is locked, and a
        // stored file is only displayed; the upload button stays hidden because no file_selected
        // result can be requested.
        if (activity.show_Details) {
            txtRemoveOtherAnnexures3.setVisibility(View.GONE);
            txtPickOtherAnnexures3.setVisibility(View.GONE);
            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
            System.out.println("OtherAnnexures3Selected_FILEPATH---" + activity.OtherAnnexures3Selected_FILEPATH);
            if (activity.OtherAnnexures3Selected) {
                activity.imageLoader.displayImage(activity.OtherAnnexures3Selected_FILEPATH
                        , imageViewOtherAnnexures3SelectedOrNot, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                imageViewOtherAnnexures3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                imageViewOtherAnnexures3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingFailed(imageUri, view, failReason);
                            }
                        });
            } else {
                imageViewOtherAnnexures3SelectedOrNot.setImageResource(R.drawable.image_not_available);
            }
        }
        else {
            // New-form mode begins with no selection, so the shared flag and path are reset and
            // the upload task will find no file until one is picked.
            activity.OtherAnnexures3Selected = false;
            activity.OtherAnnexures3Selected_FILEPATH = "";
            imageViewOtherAnnexures3SelectedOrNot.setImageResource(R.drawable.image_not_available);
            txtRemoveOtherAnnexures3.setEnabled(false);
            txtPickOtherAnnexures3.setEnabled(true);
            txtUploadFormData.setVisibility(View.GONE);
            // In both modes the batch id comes from the activity and cannot be edited.
            edttxt_batch_id.setText("" + activity.BATCH_ID);
            edttxt_batch_id.setEnabled(false);
        }
        txtPickOtherAnnexures3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a file chooser through a local broadcast tagged with this tab's file
                // type; the chosen file comes back through mMessageReceiver.
                Intent intent = new Intent("choose_file");
                intent.putExtra("file_type", activity.STRING_FILE_TYPE_OTH_3);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });
        txtRemoveOtherAnnexures3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as new-form mode and a successful upload: no file held, pick enabled,
                // remove disabled, upload hidden.
                activity.OtherAnnexures3Selected = false;
                activity.OtherAnnexures3Selected_FILEPATH = "";
                imageViewOtherAnnexures3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemoveOtherAnnexures3.setEnabled(false);
                txtPickOtherAnnexures3.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
            }
        });
        // Registered on every view creation and unregistered only in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));
        return viewFragment;
    }

    /**
     * Handles "file_selected" results; intents without extras or whose file_type differs from this
     * tab's type (compared ignoring case) are ignored, and any exception thrown while handling is
     * discarded.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {
                if (intent.getExtras() != null) {
                    Bundle bundle = intent.getExtras();
                    String file_type = bundle.getString("file_type");
                    if (file_type != null && file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_OTH_3)) {
                        activity.OtherAnnexures3Selected = true;
                        activity.OtherAnnexures3Selected_FILEPATH = bundle.getString("file_path");
                        // Only remove stays active while a file is held, and the upload button
                        // appears once the preview request is made.
                        txtRemoveOtherAnnexures3.setEnabled(true);
                        txtPickOtherAnnexures3.setEnabled(false);
                        activity.imageLoader.displayImage("file://" + activity.OtherAnnexures3Selected_FILEPATH
                                , imageViewOtherAnnexures3SelectedOrNot, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        imageViewOtherAnnexures3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                        super.onLoadingStarted(imageUri, view);
                                    }
                                });
                        txtUploadFormData.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Builds a non-cancelable alert whose positive button only closes it; a negative button that
     * cancels the dialog is added only when showNegativeButton is true, and the title is set after
     * create, so an empty title string is allowed.
     */
    private void showAlertView(String title, String message, String possitiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (showNegativeButton) {
            builder.setMessage(message).setCancelable(false).setPositiveButton(possitiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).
                    setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        }
        else {
            builder.setMessage(message).setCancelable(false).setPositiveButton(possitiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        alert.show();
    }

    /**
     * True when an active network exists and is connected or connecting; this says nothing about
     * whether the upload server can be reached.
     */
    public Boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Sends one file plus metadata off the main thread and yields the server's integer status,
     * where 0 means failure or an unreadable reply.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, Integer> {
        private final String user_id, batch_id, field_name, file_name, latitude, longitude, device_id;
        /**
         * Server message from the JSON reply; it stays null when no readable reply arrives, and
         * onPostExecute then falls back to a generic string.
         */
        private String toast_message = null;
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
            if (waitProgressDialog != null) {
                waitProgressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            String statusMain = "";
            Integer status = 0;
            // The endpoint comes from a string resource, so it is resolved through the passed
            // Context rather than the fragment.
            String urlString = context.getResources().getString(R.string.str_upload_service_url);
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);
                // Body parts: user_id, batch_id, lat, long and device_id as text, plus one part
                // named by field_name carrying the file or an empty string.
                MultipartEntity reqEntity = new MultipartEntity();
                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("batch_id", new StringBody(batch_id));
                reqEntity.addPart("lat", new StringBody(latitude));
                reqEntity.addPart("long", new StringBody(longitude));
                reqEntity.addPart("device_id", new StringBody(device_id));
                try {
                    // Reads the activity's selection flag at send time; when it is false, or
                    // building the file part throws, the field is sent as an empty string so the
                    // part is always present.
                    if (activity.OtherAnnexures3Selected) {
                        final File file = new File(file_name);
                        FileBody bin = new FileBody(file);
                        reqEntity.addPart(field_name, bin);
                    }
                    else {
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
                // The connection manager is shut down only after the body has been read into
                // statusMain.
                client.getConnectionManager().shutdown();
                if (resEntity != null) {
                    Log.i("RESPONSE", statusMain);
                }
            }
            catch (Exception ex) {
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error", "" + ex.getMessage());
            }
            System.out.println("response..." + statusMain);
            // Expects an object such as {"status":1,"message":"Saved"}; after a network error
            // statusMain is still "", parsing throws, and status stays 0 with no message.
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
        protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);
            // Stops if the fragment was detached during the upload, so none of its views or
            // resources are touched afterwards.
            if (!isAdded()) return;
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }
            // Any nonzero status counts as success: the selection is cleared exactly as the remove
            // button does and the server's message is shown.
            if (status != 0) {
                activity.OtherAnnexures3Selected = false;
                activity.OtherAnnexures3Selected_FILEPATH = "";
                imageViewOtherAnnexures3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemoveOtherAnnexures3.setEnabled(false);
                txtPickOtherAnnexures3.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
                Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            else {
                // Status 0 shows the server's message when one was parsed, otherwise the generic
                // no-internet text.
                if (toast_message != null) {
                    Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView so the receiver stops touching this
        // fragment's views.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    public void setUpWaitingDialog()
    {
        // Shown and dismissed immediately so that a ready instance exists for FileUploadTask;
        // non-cancelable so back does not close it mid-upload.
        waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }
}
