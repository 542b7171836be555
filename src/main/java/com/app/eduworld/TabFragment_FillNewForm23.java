/*
 * Lets the user attach a second viva photo to a batch and upload it, with the user id, batch id,
 * GPS coordinates and device id, to an upload service. Picking a file is handed to the host
 * activity through a local "choose_file" broadcast, and the chosen path comes back through a
 * "file_selected" broadcast that mMessageReceiver handles. The selection state lives in the host
 * activity's PhotoViva2Selected and PhotoViva2Selected_FILEPATH fields. The receiver, the remove
 * button, new-entry setup and a successful upload all change those fields together with the
 * pick/remove enabled states and the upload button's visibility. In detail mode the pick and
 * remove buttons are hidden and any stored image is shown read-only.
 */
package com.app.eduworld;

import android.app.Activity;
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

public class TabFragment_FillNewForm23 extends Fragment {

	/**
	 * Batch id input. Both branches of onCreateView fill it from activity.BATCH_ID and disable it,
	 * so the user cannot edit it.
	 */
	EditText edttxt_batch_id;
	/**
	 * Upload button. It is visible only while a photo is selected: the receiver shows it, and
	 * remove, new-entry setup and a successful upload hide it.
	 */
	TextView txtUploadFormData;
	/**
	 * Host activity. It holds the shared selection state, the gps helper, the image loader and the
	 * ids used in the upload.
	 */
	FillNewFormActivity activity;
    Typeface customFontRegular;
    Typeface customFontBold;
    /**
     * Created once in setUpWaitingDialog and reused: shown in onPreExecute and dismissed in
     * onPostExecute of each upload.
     */
    ProgressDialog waitProgressDialog;
	SquareImageView imageViewPhotoViva2SelectedOrNot;
	TextView PhotoViva;
	TextView textPhotoViva2;
	TextView txtPickPhotoViva2;
	TextView txtRemovePhotoViva2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(
				R.layout.tab_fragment_fill_new_form_23, container, false);

		// Runs first so the dialog exists before any upload can start. ProgressDialog.show needs
		// the attached activity, which is available during onCreateView.
		setUpWaitingDialog();

		// The cast throws ClassCastException if this fragment is hosted by any other activity
		// type.
		activity = (FillNewFormActivity) getActivity();

		customFontRegular = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Bold.ttf");

		edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);

		txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // Hides the keyboard before any toast or dialog appears, so it does not cover
                // them.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

                // The checks run in a fixed order: connectivity, then a non-empty batch id, then
                // whether a location can be obtained, then non-zero coordinates. The upload starts
                // only when all four pass.
                if (isConnectedToInternet()) {
                    // toString never returns null, so only the length test matters. Whitespace
                    // counts as input, so " " passes.
                    if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0) {
                        //send data to server
                        if (activity.gps.canGetLocation()) {
                            double latitude = activity.gps.getLatitude();
                            double longitude = activity.gps.getLongitude();
                            // A zero in either coordinate is treated as no fix. For example,
                            // latitude 12.9 with longitude 0.0 shows the location alert and
                            // nothing is sent.
                            if (latitude != 0 && longitude != 0) {
                                // Ids and coordinates are turned into strings by concatenation, so
                                // latitude 12.5 is sent as "12.5". The device id is the secure
                                // ANDROID_ID, and the activity is passed as the context.
                                FileUploadTask fileUploadTask = new FileUploadTask(activity.USER_ID + "",
                                        edttxt_batch_id.getText().toString(),
                                        activity.STRING_FILE_TYPE_PHOTO_VIVA_2,
                                        activity.PhotoViva2Selected_FILEPATH,
                                        latitude + "",
                                        longitude + "",
                                        Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
                                        activity);
                                fileUploadTask.execute();
                            }
                            else{
                                showAlertView("",
                                        "Unable To Get Your Location.",
                                        getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                            }
                        } else {
                            // No upload happens here; the user is only asked to change location
                            // settings.
                            activity.gps.showSettingsAlert();
                        }
                    }
                    else{
                        Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                else{
                    showAlertView(
                            getResources().getString(R.string.str_no_internet_connection_dialog_title),
                            getResources().getString(R.string.str_no_internet_connection_dialog_message),
                            getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }
            }
		});

		PhotoViva = (TextView) viewFragment.findViewById(R.id.textPhotoViva);
		PhotoViva.setTypeface(customFontBold);

		textPhotoViva2 = (TextView) viewFragment.findViewById(R.id.textPhotoViva2);
		textPhotoViva2.setTypeface(customFontBold);

		txtPickPhotoViva2 = (TextView) viewFragment.findViewById(R.id.txtPickPhotoViva2);
		txtPickPhotoViva2.setTypeface(customFontBold);

		txtRemovePhotoViva2 = (TextView) viewFragment.findViewById(R.id.txtRemovePhotoViva2);
		txtRemovePhotoViva2.setTypeface(customFontBold);

		imageViewPhotoViva2SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewPhotoViva2SelectedOrNot);

		// Detail mode shows an existing record: editing controls are hidden and the stored photo
		// is loaded if one was flagged.
		if (activity.show_Details) {
			txtRemovePhotoViva2.setVisibility(View.GONE);
			txtPickPhotoViva2.setVisibility(View.GONE);
			edttxt_batch_id.setText(activity.BATCH_ID + "");
			edttxt_batch_id.setEnabled(false);

			System.out.println("PhotoViva2Selected_FILEPATH---" + activity.PhotoViva2Selected_FILEPATH);
			if (activity.PhotoViva2Selected) {
				activity.imageLoader.displayImage(activity.PhotoViva2Selected_FILEPATH, imageViewPhotoViva2SelectedOrNot,
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                                // A placeholder is shown while loading and again if loading fails,
                                // so the view never keeps a stale image.
                                imageViewPhotoViva2SelectedOrNot.setImageResource(R.drawable.image_not_available);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                imageViewPhotoViva2SelectedOrNot.setImageResource(R.drawable.image_not_available);
                            }
                        });
            } else {
                imageViewPhotoViva2SelectedOrNot.setImageResource(R.drawable.image_not_available);
            }
        } else {
            // New-entry mode clears any earlier selection left in the activity, so the tab starts
            // empty and upload stays hidden until a file arrives.
            activity.PhotoViva2Selected = false;
            activity.PhotoViva2Selected_FILEPATH = "";
            imageViewPhotoViva2SelectedOrNot.setImageResource(R.drawable.image_not_available);
            txtRemovePhotoViva2.setEnabled(false);
            txtPickPhotoViva2.setEnabled(true);
            txtUploadFormData.setVisibility(View.GONE);
            edttxt_batch_id.setText(activity.BATCH_ID + "");
            edttxt_batch_id.setEnabled(false);
        }

        txtPickPhotoViva2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is expected as a "file_selected" broadcast carrying the same
                // file_type. mMessageReceiver matches on that value to tell this photo slot from
                // others.
                Intent intent = new Intent("choose_file");
                intent.putExtra("file_type", activity.STRING_FILE_TYPE_PHOTO_VIVA_2);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        txtRemovePhotoViva2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove resets exactly the same state as new-entry setup and a successful upload,
                // so the three paths stay consistent.
                activity.PhotoViva2Selected = false;
                activity.PhotoViva2Selected_FILEPATH = "";
                imageViewPhotoViva2SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemovePhotoViva2.setEnabled(false);
                txtPickPhotoViva2.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
            }
        });

        // The registration stays active until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("file_selected"));

		return viewFragment;
	}

	/**
	 * Handles "file_selected" broadcasts. It ignores any broadcast with no extras, no file_type,
	 * or a file_type that differs from this slot's type, compared case-insensitively. Any
	 * exception thrown inside is caught and ignored.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras() != null) {
                    Bundle b = intent.getExtras();
                    String file_type = b.getString("file_type");
                    if (file_type != null) {
                        if (file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_VIVA_2)) {
                            // Marks the slot as selected and swaps the buttons so that only remove
                            // is enabled. This is the mirror of the remove handler.
                            activity.PhotoViva2Selected = true;
                            activity.PhotoViva2Selected_FILEPATH = b.getString("file_path");
                            txtRemovePhotoViva2.setEnabled(true);
                            txtPickPhotoViva2.setEnabled(false);
                            activity.imageLoader.displayImage("file://" + activity.PhotoViva2Selected_FILEPATH, imageViewPhotoViva2SelectedOrNot,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingStarted(String imageUri, View view) {
                                            super.onLoadingStarted(imageUri, view);
                                            imageViewPhotoViva2SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                        }
                                    });
                            // The upload button appears only after a matching file arrives.
                            txtUploadFormData.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            catch(Exception ex){

            }
		}
	};

    /**
     * Sends the second viva photo with user, batch, location and device id as one multipart POST.
     * It runs off the main thread, with the wait dialog shown for the whole request.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, Integer> {
        /**
         * The constructor captures these values on the UI thread at click time. The background
         * thread then works on that snapshot rather than rereading the views.
         */
        private final String user_id;
        private final String batch_id;
        private final String field_name;
        private final String file_name;
        private final String latitude;
        private final String longitude;
        private final String device_id;
        private final Context context;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * result visible to the UI thread. It stays null when no message could be parsed.
         */
        private String toast_message = null;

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
        protected Integer doInBackground(final Void... params) {
            // Builds a multipart body, posts it, and reads the whole reply as a string. It then
            // parses status and message from that JSON.
            JSONObject jsonObject;
            String statusMain = "";
            HttpResponse response;
            // 0 is the failure value. Any network error or unparsable reply leaves it at 0.
            Integer status = 0;
            String urlString = context.getResources().getString(R.string.str_upload_service_url);
            try {
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);
                MultipartEntity reqEntity = new MultipartEntity();
                File file;
                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("batch_id", new StringBody(batch_id));
                reqEntity.addPart("lat", new StringBody(latitude));
                reqEntity.addPart("long", new StringBody(longitude));
                reqEntity.addPart("device_id", new StringBody(device_id));
                try {
                    // Reads the activity's flag from the background thread. When no photo is
                    // selected, an empty text part is sent under the same field name, so the field
                    // is always present.
                    if (activity.PhotoViva2Selected) {
                        file = new File(file_name);
                        FileBody bin = new FileBody(file);
                        reqEntity.addPart(field_name, bin);
                    } else {
                        reqEntity.addPart(field_name, new StringBody(""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building the file part throws, the field falls back to an empty value.
                    // For example, a null path makes new File throw NullPointerException.
                    reqEntity.addPart(field_name, new StringBody(""));
                }
                post.setEntity(reqEntity);
                response = client.execute(post);
                HttpEntity resEntity = response.getEntity();
                // The body is read before the connection manager shuts down, because reading
                // consumes the response stream.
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
            try {
                // Expects a reply like {"status":1,"message":"Saved"}, which returns 1 with the
                // message "Saved". If "message" is missing, status is still set but toast_message
                // stays null.
                jsonObject = new JSONObject(statusMain);
                status = jsonObject.getInt("status");
                toast_message = jsonObject.getString("message");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return status;
        }

        @Override
        protected void onPostExecute(final Integer status) {
            super.onPostExecute(status);
            // Skips all UI work once the fragment is detached, since its views and resources may
            // no longer be usable.
            if (!isAdded()) return;
            if (waitProgressDialog != null) {
                waitProgressDialog.dismiss();
            }
            // Only 0 counts as failure. It shows the server's message when one was parsed,
            // otherwise the generic no-internet text.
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
                // Any non-zero status, for example 1, counts as success. It clears the selection
                // and hides upload, as the remove handler does.
                activity.PhotoViva2Selected = false;
                activity.PhotoViva2Selected_FILEPATH = "";
                imageViewPhotoViva2SelectedOrNot.setImageResource(R.drawable.image_not_available);
                txtRemovePhotoViva2.setEnabled(false);
                txtPickPhotoViva2.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);

                Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

	/**
	 * Builds a non-cancelable dialog, so it closes only through its buttons. The positive button's
	 * empty handler relies on the dialog dismissing itself on click; the negative button, when
	 * shown, cancels it.
	 */
	private void showAlertView(String title, String message,
                               String positiveButtonTitle, String negativeButtonTitle,
                               Boolean showNegativeButton) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (showNegativeButton) {
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                }
                            })
                    .setNegativeButton(negativeButtonTitle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    dialog.cancel();
                                }
                            });
        }
        else{
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonTitle,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                }
                            });
        }
        final AlertDialog alert = builder.create();
        // The title is set on the created dialog rather than on the builder.
        alert.setTitle(title);
        alert.show();
    }

    /**
     * A network that is still connecting also counts as connected.
     */
    public Boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView, so no further broadcasts reach this
		// fragment after it is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

    /**
     * Showing and then dismissing the dialog creates it with its title and message once, so later
     * uploads only need show and dismiss. Setting it non-cancelable keeps the back button from
     * closing it during an upload.
     */
    public void setUpWaitingDialog() {
        waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...",
                "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }
}
