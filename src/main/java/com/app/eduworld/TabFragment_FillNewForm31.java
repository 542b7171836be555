/*
 * Lets the user pick a viva sheet file, preview it, and upload it with the user id, batch id, GPS
 * coordinates and device id as a multipart POST. The fragment never opens a picker itself. It
 * broadcasts "choose_file", and its receiver handles the "file_selected" reply. The selection
 * lives in the host activity's VivaSheets5Selected and VivaSheets5Selected_FILEPATH fields, which
 * onCreateView, the receiver, the remove button and the upload task all read or reset. The upload
 * button appears only after a file arrives. Its click checks connectivity, the batch id and a
 * location fix in that order before starting FileUploadTask.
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

public class TabFragment_FillNewForm31 extends Fragment {

	TextView txtUploadFormData, VivaSheets, textVivaSheets5;
	TextView txtPickVivaSheets5, txtRemoveVivaSheets5;
	/**
	 * Cast from getActivity(), so the host must be a FillNewFormActivity; any other host fails
	 * with a ClassCastException in onCreateView.
	 */
	FillNewFormActivity activity;
	SquareImageView imageViewVivaSheets5SelectedOrNot;
	Typeface customFontRegular, customFontBold;
	/**
	 * Created once by setUpWaitingDialog and reused by every upload, shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	ProgressDialog waitProgressDialog;
	EditText edttxt_batch_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(
				R.layout.tab_fragment_fill_new_form_31, container, false);
		// Runs before activity is assigned, which works because setUpWaitingDialog calls
		// getActivity() itself.
		setUpWaitingDialog();
		activity = (FillNewFormActivity) (getActivity());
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
		// Hidden until mMessageReceiver gets a matching file; the remove button and a successful
		// upload hide it again.
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the keyboard first so it does not cover the dialog or toast that may
				// follow.
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

				if (isConnectedToInternet()) {
					// Only a non-empty batch id reaches the location check; an empty field falls
					// through to the "Enter Bacth Id" toast.
					if (edttxt_batch_id.getText().toString() != null
							&& edttxt_batch_id.getText().toString().length() > 0) {



						if (activity.gps.canGetLocation()) {
							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();

							// A reading of exactly 0 on either axis counts as no fix. For example,
							// latitude 12.9 with longitude 0 shows the location alert instead of
							// uploading.
							if ((latitude != 0) && (longitude != 0)) {

								// Every value is turned into a String here, numbers by
								// concatenation with "", so the task never touches views or
								// activity getters when building the text parts.
								FileUploadTask fileUploadTask = new FileUploadTask(
										"" + activity.USER_ID, edttxt_batch_id.getText()
										.toString(),
										activity.STRING_FILE_TYPE_VIVA_5,
										activity.VivaSheets5Selected_FILEPATH,
										"" + latitude, ""
										+ longitude, Settings.Secure
										.getString(
												activity.getContentResolver(),
												Settings.Secure.ANDROID_ID),
										activity);

								fileUploadTask.execute((Void) null);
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
							// When no location can be obtained, the upload is not attempted and
							// gps.showSettingsAlert() is shown instead.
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

		VivaSheets = (TextView) viewFragment.findViewById(R.id.textVivaSheets);
		VivaSheets.setTypeface(customFontBold);

		textVivaSheets5 = (TextView) viewFragment
				.findViewById(R.id.textVivaSheets5);
		textVivaSheets5.setTypeface(customFontBold);
		txtPickVivaSheets5 = (TextView) viewFragment
				.findViewById(R.id.txtPickVivaSheets5);
		txtPickVivaSheets5.setTypeface(customFontBold);
		txtRemoveVivaSheets5 = (TextView) viewFragment
				.findViewById(R.id.txtRemoveVivaSheets5);
		txtRemoveVivaSheets5.setTypeface(customFontBold);
		imageViewVivaSheets5SelectedOrNot = (SquareImageView) viewFragment
				.findViewById(R.id.imageViewVivaSheets5SelectedOrNot);

		if (activity.show_Details == true) {
			txtRemoveVivaSheets5.setVisibility(View.GONE);
			txtPickVivaSheets5.setVisibility(View.GONE);
			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);

			System.out.println("VivaSheets5Selected_FILEPATH---"
					+ activity.VivaSheets5Selected_FILEPATH);
			if (activity.VivaSheets5Selected == true) {
				// Both callbacks set the placeholder, so the view shows image_not_available while
				// loading and keeps it if loading fails.
				activity.imageLoader.displayImage(
						activity.VivaSheets5Selected_FILEPATH,
						imageViewVivaSheets5SelectedOrNot,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								imageViewVivaSheets5SelectedOrNot
										.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

								imageViewVivaSheets5SelectedOrNot
										.setImageResource(R.drawable.image_not_available);
								super.onLoadingFailed(imageUri, view,
										failReason);
							}
						});
			} else {
				imageViewVivaSheets5SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
			}
		} else {
			// For a new form, any selection left in the shared activity fields is cleared so an
			// earlier path cannot be uploaded by mistake.
			activity.VivaSheets5Selected = false;
			activity.VivaSheets5Selected_FILEPATH = "";
			imageViewVivaSheets5SelectedOrNot
					.setImageResource(R.drawable.image_not_available);
			txtRemoveVivaSheets5.setEnabled(false);
			txtPickVivaSheets5.setEnabled(true);
			txtUploadFormData.setVisibility(View.GONE);

			edttxt_batch_id.setText("" + activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);

		}

		txtPickVivaSheets5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The file type is sent as an extra so the reply can be matched back to this tab
				// in mMessageReceiver.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type",
						activity.STRING_FILE_TYPE_VIVA_5);
				LocalBroadcastManager.getInstance(activity)
						.sendBroadcast(intent);
			}
		});

		txtRemoveVivaSheets5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the same state as a fresh form: nothing selected, pick enabled, remove
				// disabled and the upload button hidden.
				activity.VivaSheets5Selected = false;
				activity.VivaSheets5Selected_FILEPATH = "";
				imageViewVivaSheets5SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
				txtRemoveVivaSheets5.setEnabled(false);
				txtPickVivaSheets5.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
			}
		});

		// Registration here is paired with the unregisterReceiver call in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("file_selected"));

		return viewFragment;
	}

	/*
	 * Receives the file picked for the viva sheet and shows its preview
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Any exception while handling the broadcast is caught and ignored, leaving the UI
				// unchanged.
				if (intent.getExtras() != null) {
					Bundle b = intent.getExtras();
					String file_type = b.getString("file_type");
					// The type is compared case-insensitively, and broadcasts carrying any other
					// file type are ignored, so only replies for the viva 5 slot change this tab.
					if (file_type != null
							&& file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_VIVA_5)) {

						activity.VivaSheets5Selected = true;
						activity.VivaSheets5Selected_FILEPATH = b
								.getString("file_path");
						txtRemoveVivaSheets5.setEnabled(true);
						txtPickVivaSheets5.setEnabled(false);

						activity.imageLoader.displayImage("file://"
								+ activity.VivaSheets5Selected_FILEPATH,
								imageViewVivaSheets5SelectedOrNot,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
										imageViewVivaSheets5SelectedOrNot
												.setImageResource(R.drawable.image_not_available);
										super.onLoadingStarted(imageUri, view);
									}
								});

						// Uploading only becomes possible once a file has been recorded in the
						// activity fields.
						txtUploadFormData.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Builds a non-cancelable dialog. The positive button has an empty listener, which still
	 * closes the dialog. The negative button, added only when showNegativeButton is true, cancels
	 * it. The title is set on the created dialog rather than the builder.
	 */
	private void showAlertView(String title, String message,
			String positiveButtonTitle, String negativeButtonTitle,
			Boolean showNegativeButton) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog alert;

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

			builder.setMessage(message).setCancelable(false)
					.setPositiveButton(positiveButtonTitle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
		}

		alert = builder.create();

		alert.setTitle(title);
		alert.show();
	}

	/**
	 * Reports true for an active network that is connected or still connecting; a null active
	 * network means there is none and returns false.
	 */
	public Boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		// Unregister since the fragment is being destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	// background task to upload the viva sheet with batch and location data
	private class FileUploadTask extends
			AsyncTask<Void, Void, Integer> {

		/**
		 * Values are captured on the UI thread at construction so doInBackground does not read
		 * views.
		 */
		private final String user_id;
		private final String batch_id;
		private String toast_message = null;
		private final String field_name;
		private final String file_name;
		private final String device_id;
		private final Context context;
		private final String latitude;
		private final String longitude;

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
			// Shows the shared dialog on the UI thread before the request starts; the null check
			// covers a dialog that was never set up.
			if (waitProgressDialog != null) {
				waitProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// Status defaults to 0, which onPostExecute treats as failure. It stays 0 if the
			// request, the response read or the JSON parse throws.
			String statusMain = "";
			Integer status = 0;
			String urlString = context
					.getResources()
					.getString(R.string.str_upload_service_url);
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urlString);
				MultipartEntity reqEntity = new MultipartEntity();

				// Text parts go out under fixed names, and the file part uses field_name, the
				// activity's viva 5 type string.
				reqEntity.addPart("user_id", new StringBody(user_id));
				reqEntity.addPart("batch_id", new StringBody(batch_id));
				reqEntity.addPart("lat", new StringBody(latitude));
				reqEntity.addPart("long", new StringBody(longitude));
				reqEntity.addPart("device_id", new StringBody(device_id));

				try {

					// Reads the shared selection flag at send time rather than at construction.
					// With nothing selected, an empty text part is sent under field_name instead
					// of a file.
					if (activity.VivaSheets5Selected == true) {
						File file = new File(file_name);
						FileBody bin = new FileBody(file);
						reqEntity.addPart(field_name, bin);
					} else {
						reqEntity.addPart(field_name, new StringBody(""));
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					reqEntity.addPart(field_name, new StringBody(""));

				}

				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				// The body is read into a string before the connection manager is shut down,
				// because the entity stream cannot be read afterwards.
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
				// Expects a JSON body with an integer "status" and a string "message". For
				// example, {"status":1,"message":"ok"} returns 1 and takes the success branch. A
				// body with "status" but no "message" keeps the status and leaves toast_message
				// null.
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
			// The fragment may have been detached while the request ran, so all UI updates are
			// skipped when it is no longer added.
			if (!isAdded()) return;
			if (waitProgressDialog != null) {
				waitProgressDialog.dismiss();
			}

			// Zero means failure. The toast shows the server message if one was parsed, otherwise
			// the no-internet string, because a failed request never sets toast_message.
			if (status == 0) {
				if (toast_message != null) {
					Toast toast = Toast.makeText(context, toast_message,
							Toast.LENGTH_LONG);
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

				// Any non-zero status counts as success and clears the selection, returning the
				// tab to its fresh state so the same file is not sent twice.
				activity.VivaSheets5Selected = false;
				activity.VivaSheets5Selected_FILEPATH = "";
				imageViewVivaSheets5SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
				txtRemoveVivaSheets5.setEnabled(false);
				txtPickVivaSheets5.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);

				Toast toast = Toast.makeText(context, toast_message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}

	}

	// set up loading dialog
	public void setUpWaitingDialog() {
		// ProgressDialog.show needs a Context and returns a dialog that is already visible, so it
		// is dismissed at once and kept for later show() calls.
		waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...",
				"Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}
}
