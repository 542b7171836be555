/*
 * Shows one tab of a multi-step form, where the user attaches a single attendance-sheet image and
 * uploads it together with a batch id, the device location and the device id. The selection state
 * lives on the host FillNewFormActivity as AttendanceSheet3Selected and
 * AttendanceSheet3Selected_FILEPATH, which this fragment, its receiver and the upload task all
 * read and write. Picking works through local broadcasts: the pick button sends "choose_file" with
 * this tab's file type, and a receiver listening for "file_selected" stores the path, shows a
 * preview and reveals the upload button. The upload button checks connectivity, the batch id and a
 * GPS fix, then runs FileUploadTask, which posts a multipart request and clears the selection when
 * the server returns a nonzero status.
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

public class TabFragment_FillNewForm3 extends Fragment {
    /**
     * Created once by setUpWaitingDialog and reused for every upload: it is shown in onPreExecute
     * and dismissed in onPostExecute.
     */
    ProgressDialog waitProgressDialog;
    EditText edttxt_batch_id;
    TextView textAttendanceSheet, textAttendanceSheet3, txtPickAttendanceSheet3, txtRemoveAttendanceSheet3,
            txtUploadFormData;
    SquareImageView imageViewAttendanceSheet3SelectedOrNot;
    Typeface customFontRegular, customFontBold;
    /**
     * Host activity, cast once in onCreateView; it holds the shared selection flag and path, gps,
     * imageLoader, USER_ID and BATCH_ID, and the cast throws if the fragment is hosted by any
     * other activity.
     */
    FillNewFormActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_3, container, false);
        // Runs before activity is assigned, which works because setUpWaitingDialog calls
        // getActivity itself.
        setUpWaitingDialog();
        activity = ((FillNewFormActivity) getActivity());
        customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");

        edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);

        txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        // The upload button starts hidden and is shown only when the receiver accepts a file for
        // this tab; remove and a successful upload hide it again.
        txtUploadFormData.setVisibility(View.GONE);
        txtUploadFormData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed first, before any toast, dialog or upload starts.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
                if (isConnectedToInternet()) {
                    // An empty batch id stops here with a toast; the field is filled from
                    // activity.BATCH_ID and disabled in both branches below, so the user cannot
                    // type a different value.
                    if (edttxt_batch_id.getText().toString() == null
                            || !(edttxt_batch_id.getText().toString().length() > 0)) {
                        Toast toast = Toast.makeText(activity, "Enter Batch Id", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else if (activity.gps.canGetLocation()) {
                        double lattitude = activity.gps.getLatitude();
                        double longitude = activity.gps.getLongitude();
                        // A coordinate of exactly 0.0 on either axis counts as no fix, e.g.
                        // latitude 12.9 with longitude 0.0 shows "Unable To Get Your Location."
                        // instead of uploading.
                        if (lattitude != 0 && longitude != 0) {
                            // The coordinates become strings by concatenation, e.g. 12.97 becomes
                            // "12.97"; the file type string becomes the multipart field name under
                            // which the file is sent.
                            FileUploadTask fileUploadTask = new FileUploadTask(
                                    activity.USER_ID + "", edttxt_batch_id.getText().toString(), activity
                                    .STRING_FILE_TYPE_ATT_3, activity.AttendanceSheet3Selected_FILEPATH, lattitude
                                    + "", longitude + "", Settings.Secure.getString(activity.getContentResolver(),
                                    Settings.Secure.ANDROID_ID), activity);
                            fileUploadTask.execute();
                        } else {
                            showAlertView(
                                    "",
                                    "Unable To Get Your Location.",
                                    getResources().getString(
                                            R.string.str_no_internet_connection_dialog_positive_button_text), "",
                                    false);
                        }
                    } else {
                        // No location provider is available, so the user gets the settings prompt
                        // and nothing is uploaded.
                        activity.gps.showSettingsAlert();
                    }
                } else {
                    // Offline: only the no-connection dialog is shown, and neither the batch id
                    // nor the location is checked.
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title),
                            getResources().getString(R.string.str_no_internet_connection_dialog_message),
                            getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),
                            "", false);
                }
            }
        });

        textAttendanceSheet = (TextView) viewFragment.findViewById(R.id.textAttendanceSheet);
        textAttendanceSheet.setTypeface(customFontBold);
        textAttendanceSheet3 = (TextView) viewFragment.findViewById(R.id.textAttendanceSheet3);
        textAttendanceSheet3.setTypeface(customFontBold);
        txtPickAttendanceSheet3 = (TextView) viewFragment.findViewById(R.id.txtPickAttendanceSheet3);
        txtPickAttendanceSheet3.setTypeface(customFontBold);
        txtRemoveAttendanceSheet3 = (TextView) viewFragment.findViewById(R.id.txtRemoveAttendanceSheet3);
        txtRemoveAttendanceSheet3.setTypeface(customFontBold);
        imageViewAttendanceSheet3SelectedOrNot = (SquareImageView) viewFragment
                .findViewById(R.id.imageViewAttendanceSheet3SelectedOrNot);
        // In show_Details mode the tab is read-only: pick and remove are hidden, the batch id is
        // locked, and the upload button stays hidden from its earlier GONE, so no upload can
        // start.
        if (activity.show_Details) {
            txtRemoveAttendanceSheet3.setVisibility(View.GONE);
            txtPickAttendanceSheet3.setVisibility(View.GONE);
            edttxt_batch_id.setText(activity.BATCH_ID + "");
            edttxt_batch_id.setEnabled(false);
            System.out.println("AttendanceSheet3Selected_FILEPATH---" + activity.AttendanceSheet3Selected_FILEPATH);
            if (activity.AttendanceSheet3Selected) {
                activity.imageLoader.displayImage(activity.AttendanceSheet3Selected_FILEPATH,
                        imageViewAttendanceSheet3SelectedOrNot, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                imageViewAttendanceSheet3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                imageViewAttendanceSheet3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingFailed(imageUri, view, failReason);
                            }
                        });
            } else {
                imageViewAttendanceSheet3SelectedOrNot.setImageResource(R.drawable.image_not_available);
            }
        } else {
            // New-form mode clears any previous selection on the activity each time this view is
            // created, leaving only pick enabled.
            activity.AttendanceSheet3Selected = false;
            activity.AttendanceSheet3Selected_FILEPATH = "";
            imageViewAttendanceSheet3SelectedOrNot.setImageResource(R.drawable.image_not_available);
            txtRemoveAttendanceSheet3.setEnabled(false);
            txtPickAttendanceSheet3.setEnabled(true);
            txtUploadFormData.setVisibility(View.GONE);
            edttxt_batch_id.setText(activity.BATCH_ID + "");
            edttxt_batch_id.setEnabled(false);
        }
        txtPickAttendanceSheet3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out as a local broadcast; file_type names the slot being
                // filled, and the receiver below accepts a "file_selected" reply only when it
                // carries the same type.
                Intent intent = new Intent("choose_file");
                intent.putExtra("file_type", activity.STRING_FILE_TYPE_ATT_3);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });
        txtRemoveAttendanceSheet3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove returns to the same empty state that new-form mode sets up, including
                // hiding the upload button.
                activity.AttendanceSheet3Selected = false;
                activity.AttendanceSheet3Selected_FILEPATH = "";
                imageViewAttendanceSheet3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemoveAttendanceSheet3.setEnabled(false);
                txtPickAttendanceSheet3.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
            }
        });

        // The registration is paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("file_selected"));
        return viewFragment;
    }

    /**
     * Captures the form values at construction, performs the multipart POST off the main thread
     * and returns the server's status, where 0 stands for any failure, including a response that
     * cannot be parsed.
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
         * Stays null when no message was parsed, which onPostExecute uses to choose the generic
         * no-internet text.
         */
        private String toast_message = null;

        FileUploadTask(String user_id, String batch_id, String field_name, String file_name, String latitude,
                               String longitude, String device_id, Context context) {
            this.user_id = user_id;
            this.batch_id = batch_id;
            this.field_name = field_name;
            this.file_name = file_name;
            this.latitude = latitude;
            this.longitude = longitude;
            this.device_id = device_id;
            this.context = context;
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
            // These defaults mean any failure path below ends with status 0.
            String statusMain = "";
            Integer status = 0;
            String urlString = context.getResources().getString(R.string.str_upload_service_url);
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);
                MultipartEntity reqEntity = new MultipartEntity();
                // Every request carries user_id, batch_id, lat, long and device_id as text parts,
                // plus one part named by field_name.
                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("batch_id", new StringBody(batch_id));
                reqEntity.addPart("lat", new StringBody(latitude));
                reqEntity.addPart("long", new StringBody(longitude));
                reqEntity.addPart("device_id", new StringBody(device_id));
                // Attach the selected sheet, or an empty part when none is selected
                try {
                    // The selection flag is read from the activity when the request runs; without
                    // a selection, an empty text part is sent under the same name, so the field is
                    // always present, and if building the file part throws, the same empty part is
                    // added instead.
                    if (activity.AttendanceSheet3Selected) {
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
                // The whole response body is read into a string before the connection manager is
                // shut down.
                statusMain = EntityUtils.toString(resEntity);
                client.getConnectionManager().shutdown();
                if (resEntity != null) {
                    Log.i("RESPONSE", statusMain);
                }
            } catch (Exception ex) {
                // A network failure leaves statusMain as "", so the JSON parse below fails and
                // status stays 0.
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error", "" + ex.getMessage());
            }
            System.out.println("response..." + statusMain);
            try {
                // The expected body is {"status": n, "message": "..."}, e.g.
                // {"status":1,"message":"Uploaded"} returns 1 with "Uploaded"; if status parses
                // but message is missing, the status is kept while toast_message stays null.
                JSONObject obj = new JSONObject(statusMain);
                status = obj.getInt("status");
                toast_message = obj.getString("message");
                if (status == 1) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            // If the fragment has been detached, the UI updates are skipped, since its dialog and
            // views belong to a screen that is gone.
            if (!isAdded()) return;
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }
            // On status 0 the server's message is shown if one was parsed, otherwise the generic
            // no-internet string.
            if (status == 0) {
                if (toast_message != null) {
                    Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(context,
                            context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // Any nonzero status counts as success, not only 1: the selection is cleared and
                // the tab returns to its empty state before the server message is shown.
                activity.AttendanceSheet3Selected = false;
                activity.AttendanceSheet3Selected_FILEPATH = "";
                imageViewAttendanceSheet3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemoveAttendanceSheet3.setEnabled(false);
                txtPickAttendanceSheet3.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
                Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Builds a dialog that back cannot cancel; the positive button only closes it, and a negative
     * button that cancels is added only when showNegativeButton is true.
     */
    private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle,
                               Boolean showNegativeButton) {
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
        // The title is set on the built dialog rather than on the builder.
        alert.setTitle(title);

        alert.show();
    }

    /**
     * Returns true while a network is still connecting too, so it reports an active interface
     * rather than proven reachability.
     */
    public Boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // Receives the file chosen for the third attendance sheet
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras() != null) {
                    Bundle b = intent.getExtras();
                    String file_type = b.getString("file_type");
                    if (file_type != null && file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_ATT_3)) {
                        activity.AttendanceSheet3Selected = true;
                        // The path is stored as received and later used by the upload task as a
                        // plain file path.
                        activity.AttendanceSheet3Selected_FILEPATH = b.getString("file_path");
                        txtRemoveAttendanceSheet3.setEnabled(true);
                        txtPickAttendanceSheet3.setEnabled(false);
                        activity.imageLoader.displayImage("file://" + activity.AttendanceSheet3Selected_FILEPATH,
                                imageViewAttendanceSheet3SelectedOrNot, new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        imageViewAttendanceSheet3SelectedOrNot
                                                .setImageResource(R.drawable.image_not_available);
                                        super.onLoadingStarted(imageUri, view);
                                    }
                                });
                        // This is the only place the upload button becomes visible.
                        txtUploadFormData.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    public void setUpWaitingDialog() {
        // ProgressDialog.show both creates and displays the dialog, so it is dismissed at once;
        // the non-cancelable instance is kept so each upload can show it again, and back cannot
        // close it mid-upload.
        waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }
}
