/*
 * Lets the user pick one annexure file, preview it and post it with the batch id to an upload
 * service as a multipart request. Picking is a round trip over local broadcasts: the pick button
 * sends "choose_file", and mMessageReceiver takes the "file_selected" reply for this tab's file
 * type, then stores the path on the host activity and shows the upload button. The upload click
 * checks connectivity, the batch id and a non-zero GPS fix, then starts FileUploadTask. That task
 * shows the shared wait dialog, posts in the background, and on a non-zero server status clears
 * the selection and resets the buttons.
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

/**
 * First annexure tab of the new-form flow. It attaches one optional annexure and uploads it with
 * the batch id, the location and the device id. The selection state lives on the activity, not
 * here.
 */
public class TabFragment_FillNewForm7 extends Fragment {

	/**
	 * Host activity cast once in onCreateView; it supplies GPS, the image loader, the ids and the
	 * selection flag and path that this tab reads and writes.
	 */
	FillNewFormActivity activity;

	Typeface customFontRegular, customFontBold;
	EditText edttxt_batch_id;
	TextView OtherAnnexures, txtPickOtherAnnexures1, txtRemoveOtherAnnexures1,
			textOtherAnnexures1;
	SquareImageView imageViewOtherAnnexures1SelectedOrNot;

	TextView txtUploadFormData;
	/**
	 * Built and dismissed in setUpWaitingDialog so FileUploadTask can show and dismiss it around
	 * each upload.
	 */
	ProgressDialog waitProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewFragment = inflater.inflate(
				R.layout.tab_fragment_fill_new_form_7, container, false);

		// Runs before activity is assigned, which is fine because it only needs getActivity().
		setUpWaitingDialog();

		activity = (FillNewFormActivity) getActivity();

		customFontRegular = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Bold.ttf");

		edttxt_batch_id = (EditText) viewFragment
				.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);

		txtUploadFormData = (TextView) viewFragment
				.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		// Stays hidden until mMessageReceiver accepts a picked file and makes it visible.
		txtUploadFormData.setVisibility(View.GONE);

		txtUploadFormData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Hide key-board
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

				// Checks run in order: network, a non-empty batch id, GPS availability, then a
				// usable fix; the first that fails picks the message and no upload starts.
				if (isConnectedToInternet()) {

					if (edttxt_batch_id.getText().toString() != null
							&& edttxt_batch_id.getText().toString().length() > 0) {

						if (activity.gps.canGetLocation()) {

							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();

							// A zero in either coordinate counts as no fix, so latitude 12.5 with
							// longitude 0 still shows the location alert.
							if (latitude != 0 && longitude != 0) {

								// Every value goes over as a string; a latitude of 12.97 becomes
								// "12.97" by concatenation, and the device id is the platform
								// ANDROID_ID.
								FileUploadTask fileUploadTask = new FileUploadTask(
										activity.USER_ID + "",
										edttxt_batch_id.getText().toString(),
										activity.STRING_FILE_TYPE_OTH_1,
										activity.OtherAnnexures1Selected_FILEPATH,
										latitude + "", longitude + "",
										Settings.Secure.getString(
												activity.getContentResolver(),
												android.provider.Settings.Secure.ANDROID_ID),
										activity);
								fileUploadTask.execute();

							} else {
								showAlertView(
										"",
										"Unable To Get Your Location.",
										getResources()
												.getString(
														R.string.str_no_internet_connection_dialog_positive_button_text),
										"", false);
							}

						} else {

							activity.gps.showSettingsAlert();
						}

					} else {

						Toast toast = Toast.makeText(activity,
								"Enter Bacth Id", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} else {
					showAlertView(
							getResources().getString(
									R.string.str_no_internet_connection_dialog_title),
							getResources()
									.getString(
											R.string.str_no_internet_connection_dialog_message),
							getResources()
									.getString(
											R.string.str_no_internet_connection_dialog_positive_button_text),
							"", false);
				}
			}
		});

		OtherAnnexures = (TextView) viewFragment
				.findViewById(R.id.textOtherAnnexures);
		OtherAnnexures.setTypeface(customFontBold);

		textOtherAnnexures1 = (TextView) viewFragment
				.findViewById(R.id.textOtherAnnexures1);
		textOtherAnnexures1.setTypeface(customFontBold);

		txtPickOtherAnnexures1 = (TextView) viewFragment
				.findViewById(R.id.txtPickOtherAnnexures1);
		txtPickOtherAnnexures1.setTypeface(customFontBold);

		txtRemoveOtherAnnexures1 = (TextView) viewFragment
				.findViewById(R.id.txtRemoveOtherAnnexures1);
		txtRemoveOtherAnnexures1.setTypeface(customFontBold);

		imageViewOtherAnnexures1SelectedOrNot = (SquareImageView) viewFragment
				.findViewById(R.id.imageViewOtherAnnexures1SelectedOrNot);

		if (activity.show_Details) {

			txtRemoveOtherAnnexures1.setVisibility(View.GONE);
			txtPickOtherAnnexures1.setVisibility(View.GONE);

			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);

			System.out.println("OtherAnnexures1Selected_FILEPATH---"
					+ activity.OtherAnnexures1Selected_FILEPATH);

			// Load images
			if (activity.OtherAnnexures1Selected) {

				activity.imageLoader
						.displayImage(activity.OtherAnnexures1Selected_FILEPATH,
								imageViewOtherAnnexures1SelectedOrNot,
								new SimpleImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										imageViewOtherAnnexures1SelectedOrNot
												.setImageResource(R.drawable.image_not_available);
										super.onLoadingStarted(imageUri, view);
									}

									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										imageViewOtherAnnexures1SelectedOrNot
												.setImageResource(R.drawable.image_not_available);
										super.onLoadingFailed(imageUri, view,
												failReason);
									}
								});
			} else {

				imageViewOtherAnnexures1SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
			}

		} else {

			// In edit mode, each time the view is built the activity's selection is cleared, so a
			// file picked before the view was rebuilt is dropped and must be picked again.
			activity.OtherAnnexures1Selected = false;
			activity.OtherAnnexures1Selected_FILEPATH = "";

			imageViewOtherAnnexures1SelectedOrNot
					.setImageResource(R.drawable.image_not_available);

			txtRemoveOtherAnnexures1.setEnabled(false);
			txtPickOtherAnnexures1.setEnabled(true);

			txtUploadFormData.setVisibility(View.GONE);

			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
		}

		// Pick Button...
		txtPickOtherAnnexures1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The chosen file does not come back here; it arrives later through
				// mMessageReceiver, keyed by the same file_type extra.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type",
						activity.STRING_FILE_TYPE_OTH_1);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(
						intent);
			}
		});

		// Remove Button...
		txtRemoveOtherAnnexures1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Undoes a pick on the activity and restores the initial button states, so
				// uploading needs a new pick.
				activity.OtherAnnexures1Selected = false;
				activity.OtherAnnexures1Selected_FILEPATH = "";

				imageViewOtherAnnexures1SelectedOrNot
						.setImageResource(R.drawable.image_not_available);

				txtRemoveOtherAnnexures1.setEnabled(false);
				txtPickOtherAnnexures1.setEnabled(true);

				txtUploadFormData.setVisibility(View.GONE);
			}
		});

		// Paired with the unregister in onDestroy; without it, picked files would never reach this
		// tab.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("file_selected"));

		return viewFragment;
	}

	// Our handler for received Intents. This will be called whenever an Intent
	// with name "file_selected" is broadcasted.
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// Acts only when file_type matches this tab's type (ignoring case), so replies meant for
		// other file types are ignored.
		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				if (intent.getExtras() != null) {

					Bundle b = intent.getExtras();

					String file_type = b.getString("file_type");

					if (file_type != null
							&& file_type
									.equalsIgnoreCase(activity.STRING_FILE_TYPE_OTH_1)) {

						activity.OtherAnnexures1Selected = true;
						activity.OtherAnnexures1Selected_FILEPATH = b
								.getString("file_path");

						txtRemoveOtherAnnexures1.setEnabled(true);
						txtPickOtherAnnexures1.setEnabled(false);

						activity.imageLoader
								.displayImage(
										"file://"
												+ activity.OtherAnnexures1Selected_FILEPATH,
										imageViewOtherAnnexures1SelectedOrNot,
										new SimpleImageLoadingListener() {

											@Override
											public void onLoadingStarted(
													String imageUri, View view) {
												imageViewOtherAnnexures1SelectedOrNot
														.setImageResource(R.drawable.image_not_available);
												super.onLoadingStarted(
														imageUri, view);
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
	 * Builds a non-cancelable dialog; the title is set after create, so an empty title such as the
	 * one for the location alert shows no heading text.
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
								public void onClick(DialogInterface dialog,
										int id) {
								}
							})
					.setNegativeButton(negativeButtonTitle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
		} else {

			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(positiveButtonTitle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
		}

		AlertDialog alert = builder.create();

		alert.setTitle(title);

		alert.show();
	}

	/**
	 * Counts a network that is still connecting as connected; returns false when there is no
	 * active network.
	 */
	public Boolean isConnectedToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();

		boolean isConnected = activeNetwork != null
				&& activeNetwork.isConnectedOrConnecting();

		return isConnected;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Showing and then dismissing at once creates the dialog instance without leaving it on
	 * screen.
	 */
	public void setUpWaitingDialog() {

		waitProgressDialog = ProgressDialog
				.show(getActivity(), "Loading...",
						"Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}

	/**
	 * Posts the form and returns the server's "status" number, or 0 when the request or the JSON
	 * parsing fails; the server's message is kept in toast_message.
	 */
	private class FileUploadTask extends
			AsyncTask<Void, Void, Integer> {

		private final String user_id;
		private final String batch_id;
		private final String field_name;
		private final String file_name;
		private final String latitude;
		private final String longitude;
		private final String device_id;
		private final Context context;

		/**
		 * Set in doInBackground and read in onPostExecute; it stays null when the reply has no
		 * readable message.
		 */
		private String toast_message = null;

		FileUploadTask(String user_id_f, String batch_id_f,
				String field_name_f, String file_name_f, String latitude_f,
				String longitude_f, String device_id_f, Context context_f) {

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

			String urlString = context
					.getResources()
					.getString(R.string.str_upload_service_url);

			try {

				HttpClient client = new DefaultHttpClient();

				HttpPost post = new HttpPost(urlString);

				MultipartEntity reqEntity = new MultipartEntity();

				reqEntity.addPart("user_id", new StringBody(user_id));
				reqEntity.addPart("batch_id", new StringBody(
						batch_id));
				reqEntity.addPart("lat", new StringBody(latitude));
				reqEntity.addPart("long", new StringBody(longitude));
				reqEntity.addPart("device_id", new StringBody(
						device_id));

				try {

					// Reads the activity flag when the task runs, not when it was built, so a
					// selection removed in between sends an empty part under field_name.
					if (activity.OtherAnnexures1Selected) {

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

			// If the request failed, statusMain is still "" and parsing throws, leaving status 0
			// and toast_message null; if "message" is missing, status may be set while
			// toast_message stays null.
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
			// Skips the dialog and all view updates once the fragment is no longer attached.
			if (!isAdded()) return;

			if (waitProgressDialog != null) {

				waitProgressDialog.dismiss();
			}

			// Status 0 means failure: the server's message is shown if there is one, otherwise the
			// no-internet text, and the selection is kept so the user can retry.
			if (status == 0) {

				if (toast_message != null) {
					Toast toast = Toast.makeText(context,
							toast_message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {

					Toast toast = Toast
							.makeText(
									context,
									context.getResources().getString(
											R.string.str_no_internet_connection),
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			} else {

				// A non-zero status counts as success: the selection is cleared and the tab
				// returns to its picking state before the server message is shown.
				activity.OtherAnnexures1Selected = false;
				activity.OtherAnnexures1Selected_FILEPATH = "";

				imageViewOtherAnnexures1SelectedOrNot
						.setImageResource(R.drawable.image_not_available);

				txtRemoveOtherAnnexures1.setEnabled(false);
				txtPickOtherAnnexures1.setEnabled(true);

				txtUploadFormData.setVisibility(View.GONE);

				Toast toast = Toast.makeText(context, toast_message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
}
