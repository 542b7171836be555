/*
 * Lets the user pick one attendance-sheet image, preview it and upload it with the batch id, user
 * id, GPS position and device id as a multipart POST. The pick button only sends a "choose_file"
 * local broadcast. The chosen file comes back through a "file_selected" broadcast whose matching
 * file_type and file_path are handled by mMessageReceiver, which also reveals the upload button.
 * The selection flag and path live on the host FillNewFormActivity, so this fragment, the receiver
 * and FileUploadTask all read and write the same fields. The upload runs only after connectivity,
 * batch id and location checks pass. On a non-zero server status the selection is cleared.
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

public class TabFragment_FillNewForm4 extends Fragment{

	/**
	 * Host activity, cast in onCreateView; holds the shared selection flag and path, USER_ID,
	 * BATCH_ID, the gps helper and the image loader that this fragment uses.
	 */
	FillNewFormActivity activity;

	Typeface customFontRegular, customFontBold;

	TextView textAttendanceSheet, textAttendanceSheet4,txtPickAttendanceSheet4, txtRemoveAttendanceSheet4;
	SquareImageView imageViewAttendanceSheet4SelectedOrNot;
	TextView txtUploadFormData;
	/**
	 * Created once by setUpWaitingDialog and then shown and dismissed only by FileUploadTask.
	 */
	ProgressDialog waitProgressDialog;
	EditText edttxt_batch_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_4, container, false);
		// Runs before activity is assigned, which is why setUpWaitingDialog calls getActivity()
		// itself rather than using the field.
		setUpWaitingDialog();
		activity =(FillNewFormActivity)getActivity();

		customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");

		edttxt_batch_id=(EditText)viewFragment.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);

		txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		// Stays hidden until mMessageReceiver accepts a selected file, so an upload can only start
		// once a path is set.
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Closes the keyboard opened by the batch id field before any toast or dialog
				// appears.
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

				if(isConnectedToInternet()){
					// An empty batch id skips every later check and only shows the "Enter Bacth
					// Id" toast.
					if(edttxt_batch_id.getText().toString()!=null
							&& edttxt_batch_id.getText().toString().length()>0){

						if (activity.gps.canGetLocation()) {
							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();

							// A reading of exactly 0 on either axis counts as no fix; for example
							// latitude 12.97 with longitude 0.0 shows the location alert instead
							// of uploading.
							if(latitude != 0 && longitude != 0){
								// Every form value is sent as text: USER_ID through "" +
								// concatenation, coordinates through Java's double formatting
								// (12.97 becomes "12.97"), and the device id from
								// Settings.Secure.ANDROID_ID. The activity serves as the task's
								// Context.
								FileUploadTask fileUploadTask = new FileUploadTask(""+activity.USER_ID,
										edttxt_batch_id.getText().toString(),
										activity.STRING_FILE_TYPE_ATT_4,
										activity.AttendanceSheet4Selected_FILEPATH,
										latitude+"",
										longitude+"",
										Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
										activity);
								fileUploadTask.execute();
							}else{
								showAlertView("","Unable To Get Your Location."
										,getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text)
										,"",false);
							}
						}else{
							// Without location access, the gps helper's settings prompt is shown
							// and nothing is uploaded.
							activity.gps.showSettingsAlert();
						}
				    }else{
						Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				}else{
					// With no active network, only the no-connection dialog is shown, without a
					// second button.
					showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title),
							getResources().getString(R.string.str_no_internet_connection_dialog_message),
							getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),
							"",false);
				}
			}
		});

		textAttendanceSheet=(TextView)viewFragment.findViewById(R.id.textAttendanceSheet);
		textAttendanceSheet.setTypeface(customFontBold);

		textAttendanceSheet4=(TextView)viewFragment.findViewById(R.id.textAttendanceSheet4);
		textAttendanceSheet4.setTypeface(customFontBold);
		txtPickAttendanceSheet4 = (TextView) viewFragment.findViewById(R.id.txtPickAttendanceSheet4);
		txtPickAttendanceSheet4.setTypeface(customFontBold);
		txtRemoveAttendanceSheet4 = (TextView) viewFragment.findViewById(R.id.txtRemoveAttendanceSheet4);
		txtRemoveAttendanceSheet4.setTypeface(customFontBold);
		imageViewAttendanceSheet4SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewAttendanceSheet4SelectedOrNot);

		if(activity.show_Details){
			txtRemoveAttendanceSheet4.setVisibility(View.GONE);
			txtPickAttendanceSheet4.setVisibility(View.GONE);
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
			System.out.println("AttendanceSheet4Selected_FILEPATH---"+ activity.AttendanceSheet4Selected_FILEPATH);
			if(activity.AttendanceSheet4Selected ){
				activity.imageLoader.displayImage(activity.AttendanceSheet4Selected_FILEPATH,
						imageViewAttendanceSheet4SelectedOrNot,new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								imageViewAttendanceSheet4SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, final FailReason failReason) {
								imageViewAttendanceSheet4SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingFailed(imageUri, view, failReason);
							}
						});
			}else{
				imageViewAttendanceSheet4SelectedOrNot.setImageResource(R.drawable.image_not_available);
			}

		}else{
			// Fresh entry clears any selection already held by the shared activity fields. In both
			// modes the batch id is prefilled from the activity and locked.
			activity.AttendanceSheet4Selected = false;
			activity.AttendanceSheet4Selected_FILEPATH = "";
			imageViewAttendanceSheet4SelectedOrNot.setImageResource(R.drawable.image_not_available);
			txtRemoveAttendanceSheet4.setEnabled(false);
			txtPickAttendanceSheet4.setEnabled(true);
			txtUploadFormData.setVisibility(View.GONE);
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
		}

		txtPickAttendanceSheet4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chooser is not opened here; the request goes out by broadcast tagged with
				// this sheet's file type, and the reply arrives in mMessageReceiver.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type",activity.STRING_FILE_TYPE_ATT_4);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});

		txtRemoveAttendanceSheet4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same reset as the fresh-entry branch and the success branch of onPostExecute;
				// these three places must stay in step.
				activity.AttendanceSheet4Selected = false;
				activity.AttendanceSheet4Selected_FILEPATH = "";
				imageViewAttendanceSheet4SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemoveAttendanceSheet4.setEnabled(false);
				txtPickAttendanceSheet4.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
			}
		});


		// Listens for "file_selected" until onDestroy unregisters this receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("file_selected"));
		return viewFragment;
	}

	/**
	 * Builds a non-cancelable dialog. The positive button just closes it through the dialog's
	 * default dismissal, and a second button that cancels appears only when showNegativeButton is
	 * true. The title is set on the created dialog, and callers may pass an empty string for it.
	 */
	private void showAlertView(String title, String message,
							   String positiveButtonTitle,
							   String negativeButtonTitle,
							   Boolean showNegativeButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if(showNegativeButton){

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

		}else{

			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
		}

		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.show();
	}

	/**
	 * True when an active network exists and is connected or still connecting; having no active
	 * network gives false.
	 */
	public Boolean isConnectedToInternet(){
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null &&
				activeNetwork.isConnectedOrConnecting();

		return isConnected;
	}

	/**
	 * Ignores intents without extras, without file_type, or with a file_type other than this
	 * sheet's, compared case-insensitively. On a match it stores the path, swaps which of pick and
	 * remove is enabled, previews the file and shows the upload button. Any exception inside is
	 * caught and dropped.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{

				if (intent.getExtras() != null) {
					Bundle b = intent.getExtras();
					String file_type = b.getString("file_type");
					if(file_type!=null){

						if(file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_ATT_4)){
							activity.AttendanceSheet4Selected = true;
							activity.AttendanceSheet4Selected_FILEPATH = b.getString("file_path");
							txtRemoveAttendanceSheet4.setEnabled(true);
							txtPickAttendanceSheet4.setEnabled(false);

							activity.imageLoader.displayImage("file://" + activity.AttendanceSheet4Selected_FILEPATH,
									imageViewAttendanceSheet4SelectedOrNot,new SimpleImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri, View view) {
											imageViewAttendanceSheet4SelectedOrNot.setImageResource(R.drawable.image_not_available);
											super.onLoadingStarted(imageUri, view);
										}});
							txtUploadFormData.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch(Exception e) {
			}
		}
	};

	@Override
	public void onDestroy() {
		// Matches the registerReceiver call in onCreateView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Shows and immediately dismisses a non-cancelable dialog, leaving an instance ready for
	 * FileUploadTask to show and dismiss.
	 */
	public void setUpWaitingDialog(){
		waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}

	/**
	 * Form values are captured as strings on the UI thread when the task is built. toast_message
	 * is filled in doInBackground and read in onPostExecute.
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
		private String toast_message = null;

		FileUploadTask(String user_id_f, String batch_id_f, String field_name_f, String file_name_f,String latitude_f,String longitude_f,String device_id_f,Context context_f) {
			user_id = user_id_f;
			batch_id  = batch_id_f;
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
			if(waitProgressDialog != null)
				waitProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			String statusMain = "";
			// Stays 0 when the request throws, or when the body is not JSON or has no integer
			// "status"; onPostExecute treats 0 as failure.
			Integer status = 0;
			String urlString = context.getResources().getString(R.string.str_upload_service_url);

			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urlString);

				MultipartEntity reqEntity = new MultipartEntity();
				reqEntity.addPart("user_id", new StringBody(user_id));
				reqEntity.addPart("batch_id",new StringBody(batch_id));

				reqEntity.addPart("lat", new StringBody(latitude));
				reqEntity.addPart("long", new StringBody(longitude));
				reqEntity.addPart("device_id", new StringBody(device_id));
				try{
					// The selection flag is read from the activity when the task runs, not when it
					// was built. If it is false, or building the file part throws, an empty string
					// is sent under the same part name, so the field is always present.
					if(activity.AttendanceSheet4Selected){
						File file = new File(file_name);
						FileBody bin = new FileBody(file);
						// The sheet's file-type constant doubles as the multipart part name for
						// the file.
						reqEntity.addPart(field_name, bin);
					}
					else{
						reqEntity.addPart(field_name, new StringBody(""));
					}

				}catch(Exception e){
					e.printStackTrace();
					reqEntity.addPart(field_name, new StringBody(""));
				}


				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				statusMain = EntityUtils.toString(resEntity);
				// The body has already been read into statusMain before the connection manager is
				// shut down.
				client.getConnectionManager().shutdown();
				if (resEntity != null) {
					Log.i("RESPONSE", statusMain);
				}
			} catch (Exception ex) {
				Log.e("Debug", "error: " + ex.getMessage(), ex);
				Log.i("error", "" + ex.getMessage());
			}

			System.out.println("response..." + statusMain);
			try{
				// A body such as {"status":1,"message":"Saved"} returns 1 with message "Saved".
				// status is read first, so a body with no "message" still keeps its status while
				// toast_message stays null.
				JSONObject obj = new JSONObject(statusMain);
				status = obj.getInt("status");
				toast_message = obj.getString("message");
			}catch(Exception e){
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(final Integer status) {
			super.onPostExecute(status);
			// Skips every UI update once the fragment is no longer attached, since the views and
			// resources belong to it.
			if (!isAdded()) return;

			if(waitProgressDialog != null)
				waitProgressDialog.dismiss();

			// Status 0 shows the server message if one was parsed, otherwise the generic
			// no-connection text. Any other value counts as success: the selection is cleared and
			// the server message is shown.
			if(status==0) {
				if(toast_message != null){
					Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}else{
				activity.AttendanceSheet4Selected = false;
				activity.AttendanceSheet4Selected_FILEPATH = "";
				imageViewAttendanceSheet4SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemoveAttendanceSheet4.setEnabled(false);
				txtPickAttendanceSheet4.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);

				Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}

		}}
}
