/*
 * Shows one tab of a form where a single theory photo is picked, previewed and uploaded together
 * with a batch id, the device location and the Android id. Picking goes out as a local
 * "choose_file" broadcast, and the chosen path comes back through a "file_selected" broadcast that
 * this fragment registers for in onCreateView and unregisters in onDestroy. The selection state
 * lives on the host FillNewFormActivity (PhotoTheory2Selected and its file path), so the
 * listeners, the receiver and the background upload task all read and reset the same fields. The
 * upload is an AsyncTask that posts a multipart request to a URL from resources and parses a JSON
 * status and message. A status of 0 shows an error toast, and any other status clears the
 * selection.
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

public class TabFragment_FillNewForm20 extends Fragment {

	/**
	 * Set in onCreateView by casting getActivity(), so the host must be a FillNewFormActivity; the
	 * receiver and the upload task both use it.
	 */
	FillNewFormActivity activity;
	Typeface customFontRegular, customFontBold;
	EditText edttxt_batch_id;
	TextView txtUploadFormData, PhotoTheory, textPhotoTheory2,
			txtPickPhotoTheory2, txtRemovePhotoTheory2;
	SquareImageView imageViewPhotoTheory2SelectedOrNot;
	/**
	 * Built and dismissed at once in setUpWaitingDialog, so the upload task only has to show and
	 * dismiss this same instance.
	 */
	ProgressDialog waitProgressDialog;

	/**
	 * Handles "file_selected" results and acts only when file_type matches the theory-2 type, so
	 * results meant for other file types are ignored; any exception inside is swallowed.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getExtras() != null) {
					// for received file
					Bundle bundle = intent.getExtras();
					String file_type = bundle.getString("file_type");

					if ((file_type != null)
							&& (file_type
									.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_THEORY_2))) {
						// Records the pick on the activity, which the upload task checks to decide
						// whether to attach the file.
						activity.PhotoTheory2Selected = true;
						activity.PhotoTheory2Selected_FILEPATH = bundle
								.getString("file_path");
						txtRemovePhotoTheory2.setEnabled(true);
						txtPickPhotoTheory2.setEnabled(false);
						activity.imageLoader
								.displayImage(
										"file://"
												+ activity.PhotoTheory2Selected_FILEPATH,
										imageViewPhotoTheory2SelectedOrNot,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingStarted(
													String imageUri, View view) {
												// Shows the placeholder while the loader fetches the
												// picked image.
												imageViewPhotoTheory2SelectedOrNot
														.setImageResource(R.drawable.image_not_available);
												super.onLoadingStarted(
														imageUri, view);
											}
										});
						// The upload button appears only after a photo is picked; remove and a
						// successful upload hide it again.
						txtUploadFormData.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(
				R.layout.tab_fragment_fill_new_form_20, container, false);

		// Runs before activity is assigned, which works because setUpWaitingDialog calls
		// getActivity() itself.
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
		txtUploadFormData.setVisibility(View.GONE);// after selecting attach then
													// show

		txtUploadFormData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard opened by the batch id field before any toast or dialog
				// appears.
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						edttxt_batch_id.getWindowToken(),
						0);
				if (isConnectedToInternet()) {
					// toString() on the field text never returns null, so the length check
					// decides; an empty batch id leads to the "Enter Bacth Id" toast.
					if (edttxt_batch_id.getText().toString() != null
							&& edttxt_batch_id.getText().toString().length() > 0) {

						if (activity.gps.canGetLocation()) {
							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();
							// A reading of exactly 0 on either axis counts as no fix, e.g.
							// latitude 0.0 with longitude 77.2 still shows "Unable To Get Your
							// Location."
							if (latitude != 0 && longitude != 0) {

								// The file type constant also serves as the multipart field name,
								// and the activity is passed as the task's context.
								FileUploadTask fileUploadTask = new FileUploadTask(
										"" + activity.USER_ID,
										edttxt_batch_id.getText().toString(),
										activity.STRING_FILE_TYPE_PHOTO_THEORY_2,
										activity.PhotoTheory2Selected_FILEPATH,
										"" + latitude,
										"" + longitude,
										Settings.Secure.getString(
												activity.getContentResolver(),
												Settings.Secure.ANDROID_ID),
										activity);
								fileUploadTask
										.execute();

							}

							else {
								// show error

								showAlertView(
										"",
										"Unable To Get Your Location.",
										getResources()
												.getString(
														R.string.str_no_internet_connection_dialog_positive_button_text),
										"", false);

							}
						} else {
							// can't get location
							// GPS or Network is not enabled
							// Ask user to enable GPS/network in settings
							activity.gps.showSettingsAlert();
						}

					} else {
						// EDIT BATCH ID FIRST
						Toast toast = Toast.makeText(
								activity,
								"Enter Bacth Id",
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					// SHOW INTERNET CONNECTION PROBLEM
					showAlertView(
							getResources()
									.getString(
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

		PhotoTheory = (TextView) viewFragment
				.findViewById(R.id.textPhotoTheory);
		PhotoTheory.setTypeface(customFontBold);
		textPhotoTheory2 = (TextView) viewFragment
				.findViewById(R.id.textPhotoTheory2);
		textPhotoTheory2.setTypeface(customFontBold);
		txtPickPhotoTheory2 = (TextView) viewFragment
				.findViewById(R.id.txtPickPhotoTheory2);
		txtPickPhotoTheory2.setTypeface(customFontBold);
		txtRemovePhotoTheory2 = (TextView) viewFragment
				.findViewById(R.id.txtRemovePhotoTheory2);
		txtRemovePhotoTheory2.setTypeface(customFontBold);
		imageViewPhotoTheory2SelectedOrNot = (SquareImageView) viewFragment
				.findViewById(R.id.imageViewPhotoTheory2SelectedOrNot);

		if (activity.show_Details) {
			// set values to display details of existing record
			txtRemovePhotoTheory2.setVisibility(View.GONE);
			txtPickPhotoTheory2.setVisibility(View.GONE);

			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);

			System.out
					.println("PhotoTheory2Selected_FILEPATH---" + activity.PhotoTheory2Selected_FILEPATH);
			// The placeholder is shown both while loading and when loading fails, so the view
			// never stays blank.
			if (activity.PhotoTheory2Selected) {
				activity.imageLoader.displayImage(
						activity.PhotoTheory2Selected_FILEPATH,
						imageViewPhotoTheory2SelectedOrNot,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

								imageViewPhotoTheory2SelectedOrNot
										.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

								imageViewPhotoTheory2SelectedOrNot
										.setImageResource(R.drawable.image_not_available);
								super.onLoadingFailed(imageUri, view,
										failReason);
							}
						});
			} else {
				imageViewPhotoTheory2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
			}

		} else {
			// set values for normal use case.

			activity.PhotoTheory2Selected = false;
			activity.PhotoTheory2Selected_FILEPATH = "";
			imageViewPhotoTheory2SelectedOrNot
					.setImageResource(R.drawable.image_not_available);
			txtRemovePhotoTheory2.setEnabled(false);
			txtPickPhotoTheory2.setEnabled(true);
			txtUploadFormData.setVisibility(View.GONE);
			// The batch id comes from the activity and is locked in both modes.
			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);

		}

		txtPickPhotoTheory2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fragment does not pick the file itself; it asks by broadcast and receives
				// the result in mMessageReceiver.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type",
						activity.STRING_FILE_TYPE_PHOTO_THEORY_2);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(
						intent);
			}
		});

		txtRemovePhotoTheory2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes a pick with the same steps as the normal-mode reset in onCreateView.
				activity.PhotoTheory2Selected = false;
				activity.PhotoTheory2Selected_FILEPATH = "";
				imageViewPhotoTheory2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoTheory2.setEnabled(false);
				txtPickPhotoTheory2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);

			}
		});

		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("file_selected"));

		return viewFragment;
	}

	/**
	 * Builds a non-cancelable dialog, so a button is the only way to close it; the negative button
	 * is added only when show_negative_button is true, and the positive button has no action
	 * beyond closing. Passing null for show_negative_button would fail on unboxing.
	 */
	private void showAlertView(String title, String message,
			String positive_button_title, String negative_button_title,
			Boolean show_negative_button) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (show_negative_button) {
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(positive_button_title,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							})
					.setNegativeButton(negative_button_title,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// do things for cancel
									dialog.cancel();
								}
							});
		} else {
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(positive_button_title,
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
	 * Counts a connecting network as connected, so a request can still fail later; the upload task
	 * reports that through its toast.
	 */
	public Boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Shows the dialog only to create the instance, then dismisses it at once so nothing is
	 * visible until an upload starts.
	 */
	public void setUpWaitingDialog() {
		waitProgressDialog = ProgressDialog.show(getActivity(),
				"Loading...",
				"Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}

	/**
	 * Returns the server's integer status; 0 means failure, including every network or parsing
	 * error.
	 */
	private class FileUploadTask extends
			AsyncTask<Void, Void, Integer> {

		private final String user_id, batch_id, field_name, file_name,
				latitude, longitude, device_id;
		private final Context context;
		/**
		 * Written in doInBackground and read in onPostExecute; it stays null when no message was
		 * parsed.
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

			// Stays 0 unless the JSON reply supplies a status, so every exception path ends as a
			// failure.
			int status = 0;
			String urlString = context
					.getResources()
					.getString(R.string.str_upload_service_url);
			String statusMain = "";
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
					// Reads the activity flag at send time; when no photo is set or the file part
					// cannot be built, an empty string is sent under the same field name, so the
					// field is always present.
					if (activity.PhotoTheory2Selected) {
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
				// Reads the whole reply body as text, then shuts down the connection manager,
				// since each task creates its own client.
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

				// statusMain starts as "" and never becomes null here, so an empty reply reaches
				// JSONObject, which throws; the catch returns 0 and toast_message stays null.
				if (statusMain != null) {
					JSONObject obj = new JSONObject(statusMain);
					status = obj.getInt("status");
					// If the reply has a status but no message, getString throws after status is
					// set, so the catch returns the parsed status with toast_message still null.
					toast_message = obj.getString("message");

					return status;
				} else {
					return status;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return status;
			}
		}

		@Override
		protected void onPostExecute(final Integer status) {
			super.onPostExecute(status);
			// Stops here if the fragment is no longer attached, because the steps below use its
			// views and resources.
			if (!isAdded()) return;
			if (waitProgressDialog != null) {
				waitProgressDialog.dismiss();
			}

			// On failure the server message is shown when one was parsed, e.g.
			// {"status":0,"message":"Invalid batch"} shows "Invalid batch"; otherwise the generic
			// no-internet string appears.
			if (status == 0) {
				// failed
				if (toast_message != null) {
					Toast toast = Toast.makeText(context,
							toast_message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(
							context,
							context.getResources().getString(
									R.string.str_no_internet_connection),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				// Any nonzero status counts as success and clears the pick with the same steps as
				// the remove button.
				activity.PhotoTheory2Selected = false;
				activity.PhotoTheory2Selected_FILEPATH = "";
				imageViewPhotoTheory2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoTheory2.setEnabled(false);
				txtPickPhotoTheory2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
				// success

				Toast toast = Toast.makeText(
						context,
						toast_message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		}

	}
}
