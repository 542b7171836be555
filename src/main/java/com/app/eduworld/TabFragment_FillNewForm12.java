/*
 * Lets the user pick one viva sheet image, preview it and upload it with the user id, batch id,
 * GPS position and device id to a multipart HTTP endpoint. The pick control sends a "choose_file"
 * local broadcast; a later "file_selected" broadcast with a matching file_type fills the shared
 * selection fields on the activity, previews the image and shows the upload control. Clicking
 * upload checks connectivity, a non-empty batch id and a nonzero GPS fix, then starts
 * FileUploadTask. A nonzero status in the JSON reply clears the selection the same way the remove
 * control does.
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

/**
 * Second viva sheet tab of the new-form flow: picks one viva sheet image, then uploads it with the
 * batch id, GPS position and device id. Selection state lives on FillNewFormActivity; on a new form it
 * is cleared each time this fragment's views are built.
 */
public class TabFragment_FillNewForm12 extends Fragment {
	/**
	 * Set in onCreateView and used by every handler and by the task. It holds the selection flag
	 * and path, gps, imageLoader, USER_ID and BATCH_ID that this fragment reads and writes.
	 */
	FillNewFormActivity activity;
	Typeface customFontRegular, customFontBold;
	EditText edttxt_batch_id;
	TextView txtUploadFormData;
	TextView VivaSheets, textVivaSheets2, txtPickVivaSheets2, txtRemoveVivaSheets2;
	SquareImageView imageViewVivaSheets2SelectedOrNot;
	/**
	 * Built once in setUpWaitingDialog, then shown in onPreExecute and dismissed in onPostExecute.
	 */
	ProgressDialog waitProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(
				R.layout.tab_fragment_fill_new_form_12, container, false);
		// Runs before activity is assigned, which works because setUpWaitingDialog calls
		// getActivity() itself.
		setUpWaitingDialog();
		activity = (FillNewFormActivity) getActivity();
		customFontRegular = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Bold.ttf");

		edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);

		txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		// Stays hidden until mMessageReceiver accepts a selected file, so an upload cannot start
		// without one in the new-form path.
		txtUploadFormData.setVisibility(View.GONE);

		txtUploadFormData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard first so the alert or toast that follows is not covered.
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(),
						0); // hides
				if (isConnectedToInternet()) {
					// toString() does not return null, so only the length test can reject an empty
					// batch id.
					if (edttxt_batch_id.getText().toString() != null
							&& edttxt_batch_id.getText().toString().length() > 0) {
						if (activity.gps.canGetLocation()) {
							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();

							// A coordinate of exactly 0 on either axis counts as no fix; with
							// latitude 12.9 and longitude 0.0 the alert shows and no upload
							// starts.
							if (latitude == 0 || longitude == 0) {
								showAlertView(
										"",
										"Unable To Get Your Location.",
										getResources()
												.getString(
														R.string.str_no_internet_connection_dialog_positive_button_text),
										"", false);
							} else {
								FileUploadTask fileUploadTask = new FileUploadTask(
										"" + activity.USER_ID,
										edttxt_batch_id.getText().toString(),
										activity.STRING_FILE_TYPE_VIVA_2,
										activity.VivaSheets2Selected_FILEPATH,
										"" + latitude, "" + longitude,
										Settings.Secure.getString(
												activity.getContentResolver(),
												Settings.Secure.ANDROID_ID), activity);
								// Work runs off the UI thread; the outcome returns through
								// onPostExecute.
								fileUploadTask.execute((Void) null);
							}

						} else {
							activity.gps.showSettingsAlert();
						}
					} else {
						Toast toast = Toast.makeText(
								activity, "Enter Bacth Id",
								Toast.LENGTH_LONG);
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

		// Initializing Views
		VivaSheets = (TextView) viewFragment.findViewById(R.id.textVivaSheets);
		VivaSheets.setTypeface(customFontBold);

		textVivaSheets2 = (TextView) viewFragment.findViewById(R.id.textVivaSheets2);
		textVivaSheets2.setTypeface(customFontBold);

		txtPickVivaSheets2 = (TextView) viewFragment
				.findViewById(R.id.txtPickVivaSheets2);
		txtPickVivaSheets2.setTypeface(customFontBold);

		txtRemoveVivaSheets2 = (TextView) viewFragment
				.findViewById(R.id.txtRemoveVivaSheets2);
		txtRemoveVivaSheets2.setTypeface(customFontBold);

		imageViewVivaSheets2SelectedOrNot = (SquareImageView) viewFragment
				.findViewById(R.id.imageViewVivaSheets2SelectedOrNot);

		// Details mode is read-only: pick and remove are hidden and the upload control stays GONE
		// from earlier, so only the stored batch id and image are shown.
		if (activity.show_Details) {
			txtRemoveVivaSheets2.setVisibility(View.GONE);
			txtPickVivaSheets2.setVisibility(View.GONE);
			edttxt_batch_id.setText(activity.BATCH_ID + "");
			edttxt_batch_id.setEnabled(false);
			System.out.println("VivaSheets2Selected_FILEPATH---"
					+ activity.VivaSheets2Selected_FILEPATH);
			if (activity.VivaSheets2Selected) {
				activity.imageLoader.displayImage(
						activity.VivaSheets2Selected_FILEPATH,
						imageViewVivaSheets2SelectedOrNot,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
														 View view) {
								// The placeholder is shown while loading and again if loading
								// fails, so a stale image never stays in the reused view.
								imageViewVivaSheets2SelectedOrNot
										.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
								imageViewVivaSheets2SelectedOrNot
										.setImageResource(R.drawable.image_not_available);
								super.onLoadingFailed(imageUri, view, failReason);
							}
						});
			} else {
				imageViewVivaSheets2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
			}

		} else {
			// A new form clears the shared selection each time the view is built, so a path left
			// over from an earlier form is not uploaded.
			activity.VivaSheets2Selected = false;
			activity.VivaSheets2Selected_FILEPATH = "";
			imageViewVivaSheets2SelectedOrNot
					.setImageResource(R.drawable.image_not_available);
			txtRemoveVivaSheets2.setEnabled(false);
			txtPickVivaSheets2.setEnabled(true);

			txtUploadFormData.setVisibility(View.GONE);
			edttxt_batch_id.setText(activity.BATCH_ID + "");
			edttxt_batch_id.setEnabled(false);
		}

		// No chooser opens here; the request goes out as a broadcast tagged with this tab's file
		// type, and the chosen path comes back through mMessageReceiver.
		txtPickVivaSheets2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type",
						activity.STRING_FILE_TYPE_VIVA_2);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(
						intent);
			}
		});

		// Undoes a selection with the same steps as the success branch of onPostExecute, hiding
		// upload again so an empty submission cannot start.
		txtRemoveVivaSheets2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.VivaSheets2Selected = false;
				activity.VivaSheets2Selected_FILEPATH = "";
				imageViewVivaSheets2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
				txtRemoveVivaSheets2.setEnabled(false);
				txtPickVivaSheets2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
			}
		});

		// register to receive messages.
		// we are registering ourselves as a receiver for "file_selected"
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("file_selected"));
		return viewFragment;
	}

	/**
	 * Builds a non-cancelable dialog whose positive button only closes it; a negative button is
	 * added only when showNegativeButton is true. The title is set on the built dialog. Every
	 * caller here passes false.
	 */
	private void showAlertView(String title, String message,
							   String positiveButtonTitle, String negativeButtonTitle,
							   Boolean showNegativeButton) {
		AlertDialog alert;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (showNegativeButton == true) {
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
		alert = builder.create();
		alert.setTitle(title);
		alert.show();
	}

	/**
	 * A network that is still connecting also counts as connected, so the request can still fail
	 * later; the task then reports status 0.
	 */
	public Boolean isConnectedToInternet() {
		Boolean isConnected = false;
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if (activeNetwork.isConnectedOrConnecting()) {
				isConnected = true;
			}
		}
		return isConnected;
	}

	// this is the receiver
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		// Only broadcasts whose file_type equals this tab's type, ignoring case, change state;
		// others and broadcasts without extras are ignored, and any exception is swallowed.
		@Override
		public void onReceive(Context context, Intent intent) {
			// extract our message from intent
			try {
				if (intent.getExtras() != null) {
					Bundle extras = intent.getExtras();
					String file_type = extras.getString("file_type");
					if (file_type != null
							&& file_type
							.equalsIgnoreCase(activity.STRING_FILE_TYPE_VIVA_2)) {
						activity.VivaSheets2Selected = true;
						activity.VivaSheets2Selected_FILEPATH = extras
								.getString("file_path");
						txtRemoveVivaSheets2.setEnabled(true);
						txtPickVivaSheets2.setEnabled(false);
						activity.imageLoader.displayImage("file://"
										+ activity.VivaSheets2Selected_FILEPATH,
								imageViewVivaSheets2SelectedOrNot,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
										imageViewVivaSheets2SelectedOrNot
												.setImageResource(R.drawable.image_not_available);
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
	 * Unregisters the receiver that onCreateView registers, so later broadcasts do not touch this
	 * fragment's views.
	 */
	@Override
	public void onDestroy() {
		// Unregister the file selection receiver.
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	
	/**
	 * Calls show and then dismiss right away, just to create the dialog instance that onPreExecute
	 * shows later; it is not cancelable, so the user cannot close it while the upload runs.
	 */
	public void setUpWaitingDialog() {
		waitProgressDialog = ProgressDialog.show(getActivity(),
				"Loading...", "Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}

	/**
	 * The constructor captures its values on the UI thread, doInBackground posts them as one
	 * multipart request, and the Integer result is the server's status, or 0 when sending or
	 * parsing fails.
	 */
	private class FileUploadTask extends AsyncTask<Void, Void, Integer> {
		private final String user_id,batch_id, field_name,file_name,latitude, longitude,
				device_id;
		private final Context context;
		/**
		 * Filled from the reply's "message"; it stays null when the reply cannot be parsed, which
		 * onPostExecute uses to choose the no-connection text.
		 */
		private String toast_message = null;

		FileUploadTask(String user_id_f, String batch_id_f,String field_name_f,
							   String file_name_f, String latitude_f, String longitude_f,
							   String device_id_f, Context context_f) {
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
			if(waitProgressDialog != null){
	    		  waitProgressDialog.show();
	      }
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String statusMain = "";
			// 0 means failure to onPostExecute and stays 0 if the request or the JSON parse
			// throws.
			Integer status = 0;
			String urlString = context.getResources().getString(
                    R.string.str_upload_service_url);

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
					// Reads the activity's live selection flag at send time, not a value captured
					// by the constructor. When it is false, or building the file part throws, the
					// field is sent as an empty string so the request still goes out.
					if (activity.VivaSheets2Selected) {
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
				// Blocks until the server answers, which is why this runs in doInBackground.
				HttpResponse response_http = client.execute(post);
				HttpEntity resEntity = response_http.getEntity();
				statusMain = EntityUtils.toString(resEntity);
				// Shutdown comes after the body is read into statusMain, because reading needs the
				// connection still open.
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
				// An empty statusMain left by a failed request makes the constructor throw,
				// keeping status 0. A reply such as {"status":1,"message":"Uploaded"} gives status
				// 1 and that message.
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
			// The task can finish after the fragment is detached; without this return the view and
			// resource calls below could fail.
			if (!isAdded()) return;
			if(waitProgressDialog != null){
				  waitProgressDialog.dismiss();
             }
			// On failure the server message is shown if there is one, otherwise the no-connection
			// text, and the selection is kept so the user can retry.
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
									context.getResources()
											.getString(
													R.string.str_no_internet_connection),
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {
				// Any nonzero status, such as 1, counts as success: the shared selection is
				// cleared and the controls reset so the same file is not sent again.
				activity.VivaSheets2Selected = false;
				activity.VivaSheets2Selected_FILEPATH = "";
				imageViewVivaSheets2SelectedOrNot
						.setImageResource(R.drawable.image_not_available);
				txtRemoveVivaSheets2.setEnabled(false);
				txtPickVivaSheets2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
				Toast toast = Toast.makeText(context, toast_message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	

}
