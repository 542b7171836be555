/*
 * Lets the user pick one "front 2" photo, preview it and upload it with the batch id, GPS
 * coordinates and device id as a multipart POST. Picking works through local broadcasts: the pick
 * button sends "choose_file", and the receiver registered for "file_selected" stores the returned
 * path in the host FillNewFormActivity. The selection flag and path live on that activity, so they
 * are shared state that the receiver, the buttons and the upload task all read and reset. The
 * upload button checks connectivity, batch id and location before starting FileUploadTask, which
 * parses a JSON status from the reply. The receiver is registered in onCreateView and unregistered
 * in onDestroy.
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

public class TabFragment_FillNewForm16 extends Fragment {

	TextView PhotoFront, textPhotoFront2, txtPickPhotoFront2, txtRemovePhotoFront2, txtUploadFormData;
	SquareImageView imageViewPhotoFront2SelectedOrNot;
	EditText edttxt_batch_id;
	FillNewFormActivity activity;

	// Fonts Initializing
	Typeface customFontRegular, customFontBold;

	// Wait Progress Dialog
	ProgressDialog waitProgressDialog;

	// Broadcast Receiver for the selected file
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// Acts only on broadcasts whose "file_type" equals the front-2 constant, ignoring case.
		// Missing extras, a missing type or another type change nothing. Any exception is
		// swallowed silently.
		@Override
		public void onReceive(Context mContext, Intent intent) {

			try {
				if (intent.getExtras() != null) {

					Bundle b = intent.getExtras();
					String file_type = b.getString("file_type");

					if (file_type != null) {
						if (file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_FRONT_2)) {
							// Enabling remove and disabling pick keeps one of the two buttons
							// active at a time. The upload button appears only once a file is
							// chosen.
							activity.PhotoFront2Selected = true;
							activity.PhotoFront2Selected_FILEPATH = b.getString("file_path");
							txtRemovePhotoFront2.setEnabled(true);
							txtPickPhotoFront2.setEnabled(false);
							activity.imageLoader.displayImage("file://" + activity.PhotoFront2Selected_FILEPATH, imageViewPhotoFront2SelectedOrNot, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									imageViewPhotoFront2SelectedOrNot.setImageResource(R.drawable.image_not_available);
									super.onLoadingStarted(imageUri, view);
								}
							});
							txtUploadFormData.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_16, container, false);

		// Wait Dialog Setup
		setUpWaitingDialog();

		// The cast throws if the host is any other activity. It must run before any listener or
		// the receiver fires, since they all read and write selection state through it.
		activity = (FillNewFormActivity) getActivity();

		// Assign Fonts values
		customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");

		edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);

		txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		// The upload button stays hidden until the receiver records a selection.
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden before any check, so it closes even when validation
				// then fails.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
				if (isConnectedToInternet()) {
					// An empty batch id stops here with a centered toast, and nothing is sent.
					if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0) {

						if (activity.gps.canGetLocation()) {

							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();

							// A coordinate of exactly 0 counts as no fix. For example, latitude
							// 0.0 with longitude 77.1 is rejected with the location alert.
							if (latitude != 0 && longitude != 0) {

								// Numbers become strings by concatenation with "", so latitude
								// 12.5 is sent as "12.5". The device id is the platform's
								// ANDROID_ID. The path is whatever the activity holds at click
								// time.
								FileUploadTask fileUploadTask = new FileUploadTask("" + activity.USER_ID, edttxt_batch_id.getText().toString(), activity.STRING_FILE_TYPE_PHOTO_FRONT_2,
										activity.PhotoFront2Selected_FILEPATH, "" + latitude, "" + longitude, Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), activity);
								fileUploadTask.execute();

							} else {
								showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
							}
						} else {
							// Without a usable location source, only the settings prompt is shown
							// and no upload starts.
							activity.gps.showSettingsAlert();
						}

					} else {
						Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} else {
					showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources()
							.getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
				}
			}
		});

		PhotoFront = (TextView) viewFragment.findViewById(R.id.textPhotoFront);
		PhotoFront.setTypeface(customFontBold);

		textPhotoFront2 = (TextView) viewFragment.findViewById(R.id.textPhotoFront2);
		textPhotoFront2.setTypeface(customFontBold);

		txtPickPhotoFront2 = (TextView) viewFragment.findViewById(R.id.txtPickPhotoFront2);
		txtPickPhotoFront2.setTypeface(customFontBold);

		txtRemovePhotoFront2 = (TextView) viewFragment.findViewById(R.id.txtRemovePhotoFront2);
		txtRemovePhotoFront2.setTypeface(customFontBold);

		imageViewPhotoFront2SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewPhotoFront2SelectedOrNot);
		if (activity.show_Details) {
			txtRemovePhotoFront2.setVisibility(View.GONE);
			txtPickPhotoFront2.setVisibility(View.GONE);
			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
			System.out.println("PhotoFront2Selected_FILEPATH---" + activity.PhotoFront2Selected_FILEPATH);
			if (activity.PhotoFront2Selected) {
				activity.imageLoader.displayImage(activity.PhotoFront2Selected_FILEPATH, imageViewPhotoFront2SelectedOrNot, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						imageViewPhotoFront2SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						imageViewPhotoFront2SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
			} else {
				imageViewPhotoFront2SelectedOrNot.setImageResource(R.drawable.image_not_available);
			}

		} else {
			// In entry mode any selection left on the activity is cleared, so a photo picked
			// earlier is discarded when this view is created again. The batch id is still filled
			// in from the activity and locked.
			activity.PhotoFront2Selected = false;
			activity.PhotoFront2Selected_FILEPATH = "";
			imageViewPhotoFront2SelectedOrNot.setImageResource(R.drawable.image_not_available);
			txtRemovePhotoFront2.setEnabled(false);
			txtPickPhotoFront2.setEnabled(true);
			txtUploadFormData.setVisibility(View.GONE);
			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
		}
		txtPickPhotoFront2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sends a request to whichever component listens for "choose_file". The chosen
				// file comes back through mMessageReceiver on "file_selected".
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type", activity.STRING_FILE_TYPE_PHOTO_FRONT_2);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

			}
		});
		txtRemovePhotoFront2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the same reset as after a successful upload, returning to the state of a
				// fresh entry.
				activity.PhotoFront2Selected = false;
				activity.PhotoFront2Selected_FILEPATH = "";
				imageViewPhotoFront2SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoFront2.setEnabled(false);
				txtPickPhotoFront2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
			}
		});
		// The receiver has to be registered before a pick can return. onDestroy removes it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));
		return viewFragment;
	}

	/**
	 * Both button handlers leave closing to the dialog's default behaviour. The negative button is
	 * added only when showNegativeButton is true, and every call in this class passes false.
	 */
	private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (showNegativeButton) {
			builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			}).setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		} else {
			builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}
		android.app.AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.show();
	}

	public Boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// Returns true while a network is still connecting, so the request can pass this check and
		// then fail.
		return ((activeNetwork != null) && activeNetwork.isConnectedOrConnecting());
	}

	/**
	 * File Upload Task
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
		 * Set from the server's "message" on the background thread and read in onPostExecute. It
		 * stays null if the reply can't be parsed.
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
			// The dialog is created in onCreateView, so this guard only matters if the task
			// outlives that setup.
			if (waitProgressDialog != null) {
				waitProgressDialog.show();
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Integer doInBackground(Void... params) {

			// If the request throws, statusMain stays empty, the JSON parse below fails, and the
			// status remains 0.
			String statusMain = "";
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

					// Reads the activity's flag when the task runs, not when it was created. If no
					// file is selected, an empty string is sent under the same part name.
					if (activity.PhotoFront2Selected) {
						File file = new File(file_name);
						FileBody bin = new FileBody(file);
						reqEntity.addPart(field_name, bin);
					} else {
						reqEntity.addPart(field_name, new StringBody(""));
					}

				} catch (Exception e) {
					e.printStackTrace();
					// If building the file part throws, the field is still sent, as an empty
					// string.
					reqEntity.addPart(field_name, new StringBody(""));
				}
				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				statusMain = EntityUtils.toString(resEntity);
				// The client is shut down after the body has been read into statusMain.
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

				// For a reply like {"status":1,"message":"ok"}, status becomes 1 and the message
				// "ok". If "message" is missing, status is already set but the toast text stays
				// null.
				JSONObject obj = new JSONObject(statusMain);
				status = obj.getInt("status");
				toast_message = obj.getString("message");
				if (status == 1) {

				} else {

				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			// If the fragment is detached, the method returns before touching views or resources,
			// and the wait dialog is not dismissed.
			if (!isAdded()) return;
			if (waitProgressDialog != null) {
				waitProgressDialog.dismiss();
			}
			// Status 0 covers a network failure, an unparsable reply and a server-reported 0. The
			// server message is shown when one was parsed, and the generic no-internet text
			// otherwise.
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

				// Any non-zero status is treated as success and clears the selection, so the same
				// file can't be uploaded twice without picking it again.
				activity.PhotoFront2Selected = false;
				activity.PhotoFront2Selected_FILEPATH = "";
				imageViewPhotoFront2SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoFront2.setEnabled(false);
				txtPickPhotoFront2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
				Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}

		}

	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreateView, so broadcasts stop reaching this fragment
		// once it is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Method to set up the Loading Dialog
	 */
	public void setUpWaitingDialog() {
		// Creates the dialog and dismisses it at once, so a ready instance exists for onPreExecute
		// to show. Making it non-cancelable keeps the user from dismissing it during an upload.
		waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}

}
