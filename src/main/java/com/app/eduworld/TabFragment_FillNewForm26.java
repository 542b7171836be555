/*
 * Lets the user pick one photo for a batch, preview it, and upload it as a multipart POST together
 * with the user id, batch id, GPS coordinates and device id. Picking works through local
 * broadcasts: the pick button sends "choose_file", and mMessageReceiver handles the
 * "file_selected" reply. That reply is stored in the activity's shared fields PhotoBatch2Selected
 * and PhotoBatch2Selected_FILEPATH and reveals the upload button. Uploading first checks
 * connectivity, a non-empty batch id and a non-zero location, then runs FileUploadTask, whose JSON
 * reply decides whether the selection is cleared.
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

public class TabFragment_FillNewForm26 extends Fragment {
	TextView PhotoBatch;
	TextView textPhotoBatch2;
	TextView txtPickPhotoBatch2;
	TextView txtRemovePhotoBatch2;
	TextView txtUploadFormData;
	FillNewFormActivity activity;
	EditText edttxt_batch_id;
	Typeface customFontRegular;
	Typeface customFontBold;
	/**
	 * Created once in setUpWaitingDialog and then shown and dismissed around each upload by
	 * FileUploadTask.
	 */
	ProgressDialog waitProgressDialog;
	SquareImageView imageViewPhotoBatch2SelectedOrNot;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewFragment = inflater.inflate(
				R.layout.tab_fragment_fill_new_form_26, container, false);
		// setUpWaitingDialog uses getActivity() itself, so it does not depend on the activity
		// field assigned on the next line.
		setUpWaitingDialog();
		// The host must be a FillNewFormActivity; any other host makes this cast throw a
		// ClassCastException.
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
		// The upload button stays hidden until the receiver gets a matching file selection and
		// makes it visible.
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first so that the toasts and dialogs below are not
				// covered by it.
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						edttxt_batch_id.getWindowToken(), 0);

				if (isConnectedToInternet()) {
					// An empty batch id skips the upload and falls through to the "Enter Bacth Id"
					// toast.
					if (edttxt_batch_id.getText().toString() != null
							&& edttxt_batch_id.getText().toString().length() > 0) {

						if (activity.gps.canGetLocation()) {
							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();
							// A coordinate of exactly 0 on either axis counts as no fix; for
							// example latitude 12.9 with longitude 0.0 shows the location alert
							// instead of uploading.
							if (!(latitude == 0) && !(longitude == 0)) {

								// All values are passed as strings, so the doubles are turned into
								// text by concatenation (12.97 becomes "12.97"). The photo-group
								// type constant is the multipart field name, and the stored path
								// is the file to send.
								FileUploadTask fileUploadTask = new FileUploadTask(
										activity.USER_ID + "",
										edttxt_batch_id.getText().toString(),
										activity.STRING_FILE_TYPE_PHOTO_GROUP_2,
										activity.PhotoBatch2Selected_FILEPATH,
										latitude + "", longitude + "",
										Settings.Secure.getString(
												activity.getContentResolver(),
												Settings.Secure.ANDROID_ID), activity);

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
							// Reached when the gps helper reports that it cannot get a location.
							activity.gps.showSettingsAlert();
						}

					} else {
						Toast toast = Toast.makeText(activity,
								"Enter Bacth Id", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} else {
					showAlertView(getResources().getString(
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
		PhotoBatch = (TextView) viewFragment
				.findViewById(R.id.textPhotoBatch);
		PhotoBatch.setTypeface(customFontBold);

		textPhotoBatch2 = (TextView) viewFragment
				.findViewById(R.id.textPhotoBatch2);
		textPhotoBatch2.setTypeface(customFontBold);

		txtPickPhotoBatch2 = (TextView) viewFragment
				.findViewById(R.id.txtPickPhotoBatch2);
		txtPickPhotoBatch2.setTypeface(customFontBold);

		txtRemovePhotoBatch2 = (TextView) viewFragment
				.findViewById(R.id.txtRemovePhotoBatch2);
		txtRemovePhotoBatch2.setTypeface(customFontBold);
		imageViewPhotoBatch2SelectedOrNot = (SquareImageView) viewFragment
				.findViewById(R.id.imageViewPhotoBatch2SelectedOrNot);

		// In details mode the screen is read-only: pick and remove are hidden, the batch id is
		// locked, and any stored photo path is loaded into the preview.
		if (activity.show_Details) {
			txtRemovePhotoBatch2.setVisibility(View.GONE);
			txtPickPhotoBatch2.setVisibility(View.GONE);

			edttxt_batch_id.setText(activity.BATCH_ID + "");
			edttxt_batch_id.setEnabled(false);

			System.out.println("PhotoBatch2Selected_FILEPATH---"
					+ activity.PhotoBatch2Selected_FILEPATH);

			if (activity.PhotoBatch2Selected) {
				// The placeholder image is set when loading starts and again on failure, so a
				// broken path leaves the placeholder showing.
				activity.imageLoader.displayImage(
						activity.PhotoBatch2Selected_FILEPATH,
						imageViewPhotoBatch2SelectedOrNot,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								imageViewPhotoBatch2SelectedOrNot
										.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								imageViewPhotoBatch2SelectedOrNot
										.setImageResource(R.drawable.image_not_available);
								super.onLoadingFailed(imageUri, view,
										failReason);
							}
						});
			} else {
				imageViewPhotoBatch2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);

			}
		} else {
			// In new-form mode the shared selection is reset each time the view is created, so a
			// photo picked earlier is dropped when this view is rebuilt.
			activity.PhotoBatch2Selected = false;
			activity.PhotoBatch2Selected_FILEPATH = "";
			imageViewPhotoBatch2SelectedOrNot
					.setImageResource(R.drawable.image_not_available);

			txtRemovePhotoBatch2.setEnabled(false);
			txtPickPhotoBatch2.setEnabled(true);
			txtUploadFormData.setVisibility(View.GONE);
			edttxt_batch_id.setText(activity.BATCH_ID + "");
			edttxt_batch_id.setEnabled(false);
		}

		txtPickPhotoBatch2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The file type travels with the request so the receiver can match the reply and
				// ignore selections meant for other photo groups.
				Intent intent = new Intent("choose_file");
				// Adding some data
				intent.putExtra("file_type",
						activity.STRING_FILE_TYPE_PHOTO_GROUP_2);
				// Send local broadcast
				LocalBroadcastManager.getInstance(activity).sendBroadcast(
						intent);

			}
		});

		txtRemovePhotoBatch2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Removing restores the same state as a fresh new form: no selection, pick
				// enabled, remove disabled and upload hidden.
				activity.PhotoBatch2Selected = false;
				activity.PhotoBatch2Selected_FILEPATH = "";
				imageViewPhotoBatch2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);

				txtRemovePhotoBatch2.setEnabled(false);
				txtPickPhotoBatch2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);

			}
		});

		// The receiver is registered here and unregistered in onDestroy; between those two calls,
		// "file_selected" broadcasts update this fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("file_selected"));

		return viewFragment;
	}

	/**
	 * Runs the multipart upload off the UI thread and turns the server's JSON reply into a status,
	 * where 0 means failure.
	 */
	private class FileUploadTask extends
			AsyncTask<Void, Void, Integer> {

		/**
		 * Stays null unless the reply parses and contains a "message" key; onPostExecute uses this
		 * to choose between the server text and a generic error.
		 */
		private String toast_message = null;
		private final String user_id;
		private final String batch_id;
		private final String field_name;
		private final String file_name;
		private final String latitude;
		private final String longitude;
		private final String device_id;
		private final Context context;

		FileUploadTask(String user_id_f, String batch_id_f,
				String field_name_f, String file_name_f, String latitude_f,
				String longitude_f, String device_id_f,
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
			if (waitProgressDialog != null) {
				waitProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... voids) {

			// Stays 0 if the request or the JSON parsing throws, which onPostExecute treats as
			// failure.
			int status = 0;
			String statusMain = "";
			String weburl = context.getResources().getString(
					R.string.str_upload_service_url);
			try {
				HttpClient client = new DefaultHttpClient();

				HttpPost post = new HttpPost(weburl);
				// CREATE POST DATA
				MultipartEntity reqEntity = new MultipartEntity();

				reqEntity.addPart("user_id", new StringBody(user_id));
				reqEntity.addPart("batch_id", new StringBody(batch_id));
				reqEntity.addPart("lat", new StringBody(latitude));
				reqEntity.addPart("long", new StringBody(longitude));
				reqEntity.addPart("device_id", new StringBody(device_id));

				// ADD YOUR IMAGE
				File file;

				FileBody bin;

				try {
					// Whether a file is attached depends on the activity's flag when the
					// background work runs, not when the task was built. If the flag is unset or
					// the file part throws, an empty string part is sent under the same field
					// name.
					if (activity.PhotoBatch2Selected) {
						file = new File(file_name);
						bin = new FileBody(file);
						reqEntity.addPart(field_name, bin);
					} else {
						reqEntity.addPart(field_name, new StringBody(""));
					}
				} catch (Exception e) {
					e.printStackTrace();
					reqEntity.addPart(field_name, new StringBody(""));
				}
				post.setEntity(reqEntity);

				// Blocks this background thread until the server answers. The body is read in full
				// before the connection manager is shut down on the following lines.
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

			// The reply is expected to look like {"status":1,"message":"Saved"}, which returns 1
			// and toasts "Saved". A missing "status" leaves 0. A present status with a missing
			// message leaves toast_message null.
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
			// If the fragment has been detached while the upload ran, nothing is touched,
			// including the dialog.
			if (!isAdded()) return;
			if (waitProgressDialog != null) {
				waitProgressDialog.dismiss();
			}
			// Only 0 is failure; any non-zero status takes the success branch.
			if (status == 0) {// FAILURE

				if (toast_message != null) {

					Toast toast = Toast.makeText(context, toast_message,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

				} else {

					// With no server message, for example after a network exception or an
					// unparsable reply, the generic no-internet text is shown.
					Toast toast = Toast.makeText(
							context,
							context.getResources().getString(
									R.string.str_no_internet_connection),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				// On success the selection is cleared exactly as the remove button does, so a
				// second upload needs a fresh pick.
				activity.PhotoBatch2Selected = false;
				activity.PhotoBatch2Selected_FILEPATH = "";
				imageViewPhotoBatch2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);

				txtRemovePhotoBatch2.setEnabled(false);
				txtPickPhotoBatch2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);

				Toast toast = Toast.makeText(context, toast_message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		}
	}

	/**
	 * Builds a dialog that cannot be cancelled with the back button. The positive listener is
	 * empty, so the button only dismisses the dialog. A negative button is added only when
	 * showNegativeButton is true, and every call in this class passes false.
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
		// The title is set on the built dialog rather than the builder; callers pass "" to leave
		// it without a title.
		alert.setTitle(title);
		alert.show();

	}

	/**
	 * Returns true only when an active network exists and is connected or still connecting, so a
	 * connection that is being set up already counts as online.
	 */
	public Boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if (activeNetwork.isConnectedOrConnecting()) {

				return true;

			} else {

				return false;
			}
		} else {

			return false;
		}
	}

	// When this fragment is about to be destroyed we have to unregister our
	// receiver or else we will leak our Activity context.

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	// Creating broadcast receiver
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// Handles a "file_selected" broadcast. The extras must include a "file_type" equal,
		// ignoring case, to this fragment's photo-group constant, plus a "file_path"; other types
		// are ignored. Any exception is swallowed, so a bad broadcast leaves the screen unchanged.
		@Override
		public void onReceive(Context context, final Intent intent) {

			try {
				if (intent.getExtras() != null) {
					Bundle b = intent.getExtras();
					String file_type = b.getString("file_type");
					if (file_type != null
							&& file_type
									.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_GROUP_2)) {

						// The flag and path are stored on the activity so that FileUploadTask and
						// the details-mode preview read the same selection.
						activity.PhotoBatch2Selected = true;
						activity.PhotoBatch2Selected_FILEPATH = b
								.getString("file_path");
						txtRemovePhotoBatch2.setEnabled(true);
						txtPickPhotoBatch2.setEnabled(false);

						activity.imageLoader.displayImage("file://"
								+ activity.PhotoBatch2Selected_FILEPATH,
								imageViewPhotoBatch2SelectedOrNot,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										imageViewPhotoBatch2SelectedOrNot
												.setImageResource(R.drawable.image_not_available);
										super.onLoadingStarted(imageUri, view);
									}
								});

						// The upload button is revealed only after a matching selection; removal,
						// a successful upload or a rebuilt new form hide it again.
						txtUploadFormData.setVisibility(View.VISIBLE);

					}
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * ProgressDialog.show displays the dialog at once, so it is dismissed immediately. This leaves
	 * a non-cancelable dialog with a spinner, ready for FileUploadTask to show and dismiss.
	 */
	public void setUpWaitingDialog() {
		waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...",
				"Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}

}
