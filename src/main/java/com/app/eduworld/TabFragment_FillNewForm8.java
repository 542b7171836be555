/*
 * Manages the "other annexure 2" attachment slot of a tabbed form and uploads it. A pick tap sends
 * a "choose_file" local broadcast. A "file_selected" broadcast for this slot stores the path on
 * the hosting FillNewFormActivity, shows a preview and reveals the upload button. The upload
 * button checks connectivity, batch id and GPS, then runs FileUploadTask, which posts a multipart
 * request off the UI thread. It parses a JSON status from the reply and, on any nonzero status,
 * clears the slot. Selection state lives in the activity fields OtherAnnexures2Selected and
 * OtherAnnexures2Selected_FILEPATH, which this fragment and the task both read and write.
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

public class TabFragment_FillNewForm8 extends Fragment {

	/**
	 * Created once in setUpWaitingDialog and then kept hidden; FileUploadTask shows it before the
	 * request and dismisses it afterwards.
	 */
	ProgressDialog waitProgressDialog;
	/**
	 * Acts only when file_type equals STRING_FILE_TYPE_OTH_2, ignoring case, so broadcasts meant
	 * for other slots leave this one untouched; any exception is swallowed.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getExtras() != null) {
					Bundle b = intent.getExtras();
					String file_type = b.getString("file_type");
					if (file_type != null
							&& file_type
									.equalsIgnoreCase(activity.STRING_FILE_TYPE_OTH_2)) {
						// The path is stored on the activity rather than here, because
						// FileUploadTask reads these fields when it runs.
						activity.OtherAnnexures2Selected = true;
						activity.OtherAnnexures2Selected_FILEPATH = b
								.getString("file_path");
						// Enabling remove and disabling pick keeps the slot to a single file until
						// it is removed or uploaded.
						txtRemoveOtherAnnexures2.setEnabled(true);
						txtPickOtherAnnexures2.setEnabled(false);
						activity.imageLoader.displayImage("file://"
								+ activity.OtherAnnexures2Selected_FILEPATH,
								imageViewOtherAnnexures2SelectedOrNot,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
										imageViewOtherAnnexures2SelectedOrNot
												.setImageResource(R.drawable.image_not_available);
										super.onLoadingStarted(imageUri, view);
									}
								});
						// The upload button is revealed only once a file has been selected here.
						txtUploadFormData.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {

			}
		}
	};
	Typeface customFontRegular, customFontBold;
	EditText edttxt_batch_id;
	TextView textOtherAnnexures2, OtherAnnexures, txtPickOtherAnnexures2,
			txtRemoveOtherAnnexures2, txtUploadFormData;
	SquareImageView imageViewOtherAnnexures2SelectedOrNot;
	FillNewFormActivity activity;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		View viewFragment = inflater.inflate(
				R.layout.tab_fragment_fill_new_form_8, container, false);
		// Called before activity is assigned, so setUpWaitingDialog uses getActivity() directly.
		setUpWaitingDialog();
		activity = ((FillNewFormActivity) getActivity());
		// init font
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
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first so that the toast or dialog that follows is not
				// covered by it.
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
				if (isConnectedToInternet()) {
					if (edttxt_batch_id.getText().toString() != null
							&& edttxt_batch_id.getText().toString().length() > 0) {
						if (activity.gps.canGetLocation()) {
							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();
							// A coordinate of exactly 0.0 is treated as no fix; for example,
							// latitude 0.0 with longitude 12.5 is still refused.
							if (latitude == 0.0 || longitude == 0.0) {
								showAlertView(
										"",
										"Unable To Get Your Location.",
										getResources()
												.getString(
														R.string.str_no_internet_connection_dialog_positive_button_text),
										"", false);
							} else {
								// Numbers become strings by concatenation with "", e.g. latitude
								// 18.52 becomes "18.52". The device id is the Settings.Secure
								// ANDROID_ID value.
								FileUploadTask uploadTask = new FileUploadTask(
										"" + activity.USER_ID, edttxt_batch_id
												.getText().toString(),
										activity.STRING_FILE_TYPE_OTH_2,
										activity.OtherAnnexures2Selected_FILEPATH,
										"" + latitude, "" + longitude,
										Settings.Secure.getString(
												activity.getContentResolver(),
												Settings.Secure.ANDROID_ID), activity);
								uploadTask.execute();
							}
						} else {
							// When no location source is available, the gps helper's settings
							// alert is shown and nothing is uploaded.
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

		OtherAnnexures = (TextView) viewFragment
				.findViewById(R.id.textOtherAnnexures);
		OtherAnnexures.setTypeface(customFontBold);

		textOtherAnnexures2 = (TextView) viewFragment
				.findViewById(R.id.textOtherAnnexures2);
		textOtherAnnexures2.setTypeface(customFontBold);
		txtPickOtherAnnexures2 = (TextView) viewFragment
				.findViewById(R.id.txtPickOtherAnnexures2);
		txtPickOtherAnnexures2.setTypeface(customFontBold);
		txtRemoveOtherAnnexures2 = (TextView) viewFragment
				.findViewById(R.id.txtRemoveOtherAnnexures2);
		txtRemoveOtherAnnexures2.setTypeface(customFontBold);
		imageViewOtherAnnexures2SelectedOrNot = (SquareImageView) viewFragment
				.findViewById(R.id.imageViewOtherAnnexures2SelectedOrNot);
		if (activity.show_Details) {
			txtRemoveOtherAnnexures2.setVisibility(View.GONE);
			txtPickOtherAnnexures2.setVisibility(View.GONE);
			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
			System.out.println("OtherAnnexures2Selected_FILEPATH---"
					+ activity.OtherAnnexures2Selected_FILEPATH);
			if (activity.OtherAnnexures2Selected) {
				activity.imageLoader.displayImage(
						activity.OtherAnnexures2Selected_FILEPATH,
						imageViewOtherAnnexures2SelectedOrNot,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								imageViewOtherAnnexures2SelectedOrNot
										.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								imageViewOtherAnnexures2SelectedOrNot
										.setImageResource(R.drawable.image_not_available);
								super.onLoadingFailed(imageUri, view,
										failReason);
							}
						});
			} else {
				imageViewOtherAnnexures2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
			}
		} else {
			// In editing mode, every creation of this view clears any earlier selection on the
			// activity, so a rebuilt tab starts with an empty slot.
			activity.OtherAnnexures2Selected = false;
			activity.OtherAnnexures2Selected_FILEPATH = "";
			imageViewOtherAnnexures2SelectedOrNot
					.setImageResource(R.drawable.image_not_available);

			txtRemoveOtherAnnexures2.setEnabled(false);
			txtPickOtherAnnexures2.setEnabled(true);
			txtUploadFormData.setVisibility(View.GONE);
			// In both modes the batch id is filled from activity.BATCH_ID and locked, so the
			// upload always sends that value.
			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
		}

		txtPickOtherAnnexures2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the slot's file type is sent; the chosen path comes back through
				// mMessageReceiver.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type", activity.STRING_FILE_TYPE_OTH_2);
				LocalBroadcastManager.getInstance(activity)
						.sendBroadcast(intent);
			}
		});

		txtRemoveOtherAnnexures2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the slot back into the same state the editing branch of onCreateView sets
				// up.
				activity.OtherAnnexures2Selected = false;
				activity.OtherAnnexures2Selected_FILEPATH = "";
				imageViewOtherAnnexures2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
				txtRemoveOtherAnnexures2.setEnabled(false);
				txtPickOtherAnnexures2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
			}
		});

		// Registered here and unregistered in onDestroy, so selections are only received while the
		// fragment exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("file_selected"));

		return viewFragment;
	}

	/**
	 * Builds a non-cancelable dialog, so the user must tap a button to close it. In both branches
	 * the positive button's handler is empty and closing relies on the dialog's default dismissal.
	 * The title is set on the created dialog, not on the builder.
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
										final DialogInterface dialog, int id) {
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
								public void onClick(
										final DialogInterface dialog, int id) {
								}
							});
		}

		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.show();

	}

	/**
	 * Returns true for a network that is still connecting, not only a fully connected one.
	 */
	public Boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) this.getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}

	@Override
	public void onDestroy() {
		// Must pair with the registration in onCreateView, or the receiver would keep referencing
		// this fragment's views after destruction.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * show() followed at once by dismiss() creates a configured, non-cancelable dialog without
	 * leaving it on screen; FileUploadTask later calls show() on the same instance.
	 */
	public void setUpWaitingDialog() {
		waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...",
				"Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}

	/**
	 * Captures the form values at click time. The context passed in is the activity, used for
	 * resources and toasts.
	 */
	private class FileUploadTask extends AsyncTask<Void, Void, Integer> {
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
			// statusMain stays empty if the request throws; the JSON parse below then fails,
			// status remains 0 and toast_message remains null.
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
				reqEntity.addPart("batch_id", new StringBody(batch_id));
				reqEntity.addPart("lat", new StringBody(latitude));
				reqEntity.addPart("long", new StringBody(longitude));

				reqEntity.addPart("device_id", new StringBody(device_id));

				try {

					// Reads the selection flag when the task runs, not when it was built. If no
					// file is selected, or building the FileBody throws, an empty string part is
					// sent under the same field name so the field is still present.
					if (activity.OtherAnnexures2Selected) {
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
				// The connection manager is shut down only after the response body has been read
				// into statusMain.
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
				// Expects a reply like {"status":1,"message":"Uploaded"}, which yields status 1.
				// If "message" is missing, status is already set but toast_message stays null.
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
			// Once the fragment is detached, all UI work is skipped, including dismissing the
			// dialog.
			if (!isAdded()) return;
			if (waitProgressDialog != null) {
				waitProgressDialog.dismiss();
			}
			// Status 0 covers both a server-reported failure and a failed request or parse; a
			// non-null toast_message tells them apart, and without it the no-internet text is
			// shown.
			if (status == 0) {
				if (toast_message != null) {
					Toast toast = Toast.makeText(context, toast_message,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Toast toast = Toast.makeText(context, context
							.getResources().getString(
									R.string.str_no_internet_connection),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				// Any nonzero status counts as success: the slot is cleared exactly as the remove
				// button does, and the server message is shown.
				activity.OtherAnnexures2Selected = false;
				activity.OtherAnnexures2Selected_FILEPATH = "";
				imageViewOtherAnnexures2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
				txtRemoveOtherAnnexures2.setEnabled(false);
				txtPickOtherAnnexures2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
				Toast toast = Toast.makeText(context, toast_message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		}

	}

}
