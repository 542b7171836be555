/*
 * Collects a batch id and one picked image for the fourth viva sheet, then uploads them as a
 * multipart POST together with the device location and Android id. Picking works through local
 * broadcasts: the pick button sends "choose_file" with this sheet's file type, and the registered
 * receiver waits for a "file_selected" broadcast carrying the same type and a file path. The
 * selection state lives in the host activity's VivaSheets4Selected and
 * VivaSheets4Selected_FILEPATH fields. The pick, remove, receiver and upload paths all read or
 * reset those fields. FileUploadTask sends the request off the main thread and clears the
 * selection when the server returns a non-zero status.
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

public class TabFragment_FillNewForm14 extends Fragment {

	TextView VivaSheets, textVivaSheets4, txtPickVivaSheets4, txtRemoveVivaSheets4, txtUploadFormData;
	EditText edttxt_batch_id;
	SquareImageView imageViewVivaSheets4SelectedOrNot;
	Typeface customFontRegular, customFontBold;
	FillNewFormActivity activity;
	/**
	 * Created once by setUpWaitingDialog and then shown and dismissed around each upload.
	 */
	ProgressDialog waitProgressDialog;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_14, container, false);

		setUpWaitingDialog();

		// The host must be a FillNewFormActivity, or this cast throws; every later step reads
		// shared form state through this reference.
		activity = (FillNewFormActivity) getActivity();

		customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");

		edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);

		txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		// Stays hidden until the receiver gets a file for this sheet, so an upload can't start
		// without a selection.
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Hides the soft keyboard before any toast, dialog or progress dialog appears.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

				// Checks run in this order: network, non-empty batch id, location available,
				// non-zero coordinates; the task starts only when all of them pass.
				if (isConnectedToInternet()) {

					// The length test is what rejects an empty field.
					if (edttxt_batch_id.getText().toString() != null
							&& edttxt_batch_id.getText().toString().length() > 0) {

						if (activity.gps.canGetLocation()) {

							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();

							// A coordinate of exactly zero counts as no fix: latitude 12.97 with
							// longitude 0.0 shows the location alert instead of uploading.
							if (latitude != 0 && longitude != 0) {

								// Concatenating with "" turns each number into text, e.g. 12.97
								// becomes "12.97"; the viva-4 file type becomes the multipart part
								// name for the file.
								FileUploadTask fileUploadTask = new FileUploadTask(
										"" + activity.USER_ID, edttxt_batch_id.getText().toString(),
										activity.STRING_FILE_TYPE_VIVA_4, activity.VivaSheets4Selected_FILEPATH,
										"" + latitude, "" + longitude,
										Settings.Secure.getString(activity.getContentResolver(),
												Settings.Secure.ANDROID_ID),
										activity);
								fileUploadTask.execute((Void) null);

							} else {

								showAlertView("", "Unable To Get Your Location.", getResources().getString(
										R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
							}

						} else {
							// No upload happens here; the gps helper shows its settings prompt
							// instead.
							activity.gps.showSettingsAlert();
						}

					} else {

						Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				} else {

					showAlertView(
							getResources().getString(R.string.str_no_internet_connection_dialog_title),
							getResources().getString(R.string.str_no_internet_connection_dialog_message),
							getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),
							"", false);
				}

			}
		});

		VivaSheets = (TextView) viewFragment.findViewById(R.id.textVivaSheets);
		VivaSheets.setTypeface(customFontBold);

		textVivaSheets4 = (TextView) viewFragment.findViewById(R.id.textVivaSheets4);
		textVivaSheets4.setTypeface(customFontBold);

		txtPickVivaSheets4 = (TextView) viewFragment.findViewById(R.id.txtPickVivaSheets4);
		txtPickVivaSheets4.setTypeface(customFontBold);

		txtRemoveVivaSheets4 = (TextView) viewFragment.findViewById(R.id.txtRemoveVivaSheets4);
		txtRemoveVivaSheets4.setTypeface(customFontBold);

		imageViewVivaSheets4SelectedOrNot = (SquareImageView) viewFragment
				.findViewById(R.id.imageViewVivaSheets4SelectedOrNot);

		// Details mode is read-only: pick and remove are hidden, and the batch id is locked.
		if (activity.show_Details) {

			txtRemoveVivaSheets4.setVisibility(View.GONE);
			txtPickVivaSheets4.setVisibility(View.GONE);

			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);

			System.out.println("VivaSheets4Selected_FILEPATH---" + activity.VivaSheets4Selected_FILEPATH);

			if (activity.VivaSheets4Selected) {

				activity.imageLoader.displayImage(activity.VivaSheets4Selected_FILEPATH,
						imageViewVivaSheets4SelectedOrNot, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// Shows the placeholder while the image loads, and again if
								// loading fails.
								imageViewVivaSheets4SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								imageViewVivaSheets4SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingFailed(imageUri, view, failReason);
							}

						});

			} else {

				imageViewVivaSheets4SelectedOrNot.setImageResource(R.drawable.image_not_available);
			}

		} else {

			// Starting a new form clears any selection left on the activity, so an earlier path is
			// not uploaded with this batch.
			activity.VivaSheets4Selected = false;
			activity.VivaSheets4Selected_FILEPATH = "";

			imageViewVivaSheets4SelectedOrNot.setImageResource(R.drawable.image_not_available);

			txtRemoveVivaSheets4.setEnabled(false);
			txtPickVivaSheets4.setEnabled(true);

			txtUploadFormData.setVisibility(View.GONE);

			// In both modes the batch id comes from the activity and cannot be edited.
			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);

		}

		txtPickVivaSheets4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Asks whoever listens for "choose_file" to pick a file for this sheet's type; the
				// result comes back through mMessageReceiver.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type", activity.STRING_FILE_TYPE_VIVA_4);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});

		txtRemoveVivaSheets4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Performs the same reset that a successful upload does, returning the controls to
				// the nothing-picked state.
				activity.VivaSheets4Selected = false;
				activity.VivaSheets4Selected_FILEPATH = "";

				imageViewVivaSheets4SelectedOrNot.setImageResource(R.drawable.image_not_available);

				txtRemoveVivaSheets4.setEnabled(false);
				txtPickVivaSheets4.setEnabled(true);

				txtUploadFormData.setVisibility(View.GONE);

			}
		});

		// Paired with the unregister call in onDestroy; registration happens each time the view is
		// created.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("file_selected"));

		return viewFragment;

	}

	/**
	 * Applies a picked file to this sheet. Any exception while reading the extras or updating the
	 * views is swallowed, leaving the state as far as it got.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Get extra data included in the Intent
			try {

				if (intent.getExtras() != null) {

					Bundle b = intent.getExtras();

					String file_type = b.getString("file_type");

					// Broadcasts for other file types are ignored; the type match ignores case.
					if (file_type != null && file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_VIVA_4)) {

						activity.VivaSheets4Selected = true;
						// This path is also what FileUploadTask later opens with new File, so it
						// must be a plain filesystem path.
						activity.VivaSheets4Selected_FILEPATH = b.getString("file_path");
						txtRemoveVivaSheets4.setEnabled(true);
						txtPickVivaSheets4.setEnabled(false);
						activity.imageLoader.displayImage("file://" + activity.VivaSheets4Selected_FILEPATH,
								imageViewVivaSheets4SelectedOrNot, new SimpleImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										imageViewVivaSheets4SelectedOrNot
												.setImageResource(R.drawable.image_not_available);
										super.onLoadingStarted(imageUri, view);
									}

								});

						// Upload becomes available only now, after a file has been chosen.
						txtUploadFormData.setVisibility(View.VISIBLE);

					}

				}

			} catch (Exception e) {

			}

		}
	};

	/**
	 * Builds a dialog that cannot be cancelled, so the user must press a button. The positive
	 * button only closes it, and the negative button is added only when showNegativeButton is
	 * true. The title is set on the built dialog; an empty string leaves it blank.
	 */
	private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle,
			Boolean showNegativeButton) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (showNegativeButton == true) {
			builder.setMessage(message).setCancelable(false)
					.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
						}
					}).setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
						}
					});
		} else {
			builder.setMessage(message).setCancelable(false)
					.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {

						}
					});
		}

		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.show();

	}

	/**
	 * To check whether network is available or not.
	 *
	 * @return - true in case of connection and false in case of no connection.
	 */
	public Boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// Also returns true while a connection is still being set up, not only when it is fully
		// connected.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	@Override
	public void onDestroy() {

		// Removes the receiver registered in onCreateView so broadcasts no longer reach this
		// fragment's views.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

		super.onDestroy();
	}

	public void setUpWaitingDialog() {

		// Shows the dialog and dismisses it at once, so the instance already exists when
		// onPreExecute calls show().
		waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}

	/**
	 * Holds copies of every form value taken on the click, but reads activity.VivaSheets4Selected
	 * at send time and changes the fragment's views when the upload finishes.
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
		 * Stays null unless the response parses as JSON with a "message" field.
		 */
		private String toast_message = null;

		FileUploadTask(String user_id_f, String batch_id_f, String field_name_f, String file_name_f,
				String latitude_f, String longitude_f, String device_id_f, Context context_f) {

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

			// If the request throws, this stays empty; parsing then fails and the result stays 0.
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

					// The flag is read while the task runs, so tapping remove before this point
					// sends an empty part in place of the file.
					if (activity.VivaSheets4Selected) {
						File file = new File(file_name);

						FileBody bin = new FileBody(file);
						reqEntity.addPart(field_name, bin);

					} else {

						reqEntity.addPart(field_name, new StringBody(""));

					}

				} catch (Exception e) {

					e.printStackTrace();
					// If the file part cannot be added, an empty string part with the same name is
					// sent instead, so the field is never left out.
					reqEntity.addPart(field_name, new StringBody(""));

				}

				post.setEntity(reqEntity);

				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				statusMain = EntityUtils.toString(resEntity);
				// The response body is read before shutdown, because closing the connection
				// manager frees the connection.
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

				// Expects a body like {"status":1,"message":"Uploaded"}, which returns 1 and
				// stores the message; a missing field keeps the default of 0.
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
			// If the fragment is no longer attached, the views and dialog are left alone.
			if (!isAdded()) return;

			if (waitProgressDialog != null) {
				waitProgressDialog.dismiss();
			}

			// Zero means failure, whether the server said so or the request or parse failed. A
			// failure from the server shows its message; a null message means nothing was parsed,
			// so the no-connection text is shown.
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

				// Any non-zero status counts as success: the selection is cleared as it is on
				// remove, so the same file is not sent again.
				activity.VivaSheets4Selected = false;
				activity.VivaSheets4Selected_FILEPATH = "";

				imageViewVivaSheets4SelectedOrNot.setImageResource(R.drawable.image_not_available);

				txtRemoveVivaSheets4.setEnabled(false);
				txtPickVivaSheets4.setEnabled(true);

				txtUploadFormData.setVisibility(View.GONE);

				Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		}

	}
}
