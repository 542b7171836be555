/*
 * Shows one tab of a form where the user picks a single photo, previews it and uploads it. The
 * photo is uploaded together with a batch ID, the GPS position and the device ID as a multipart
 * POST. Picking is delegated through a local broadcast: the tab sends "choose_file" and waits for
 * a "file_selected" reply carrying the path. The selection state lives in the host activity's
 * PhotoViva1Selected and PhotoViva1Selected_FILEPATH fields, which the click listeners, the
 * receiver and the background upload task all read or reset. The upload button is visible only
 * while a photo is selected, and a non-zero server status clears the selection again.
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
import android.provider.Settings.Secure;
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

public class TabFragment_FillNewForm22 extends Fragment {

	/**
	 * Host activity, cast in onCreateView; it supplies the GPS helper, image loader, user and
	 * batch IDs, file-type constant and the shared selection flags.
	 */
	FillNewFormActivity activity;
	Typeface customFontRegular;
	Typeface customFontBold;
	TextView txtUploadFormData;
	EditText edttxt_batch_id;
	TextView textPhotoViva1;
	TextView PhotoViva;
	TextView txtPickPhotoViva1;
	TextView txtRemovePhotoViva1;
	SquareImageView imageViewPhotoViva1SelectedOrNot;
	/**
	 * Built hidden by setUpWaitingDialog, then shown and dismissed around each upload by
	 * FileUploadTask.
	 */
	ProgressDialog waitProgressDialog;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View viewFragment = inflater.inflate(
				R.layout.tab_fragment_fill_new_form_22, container, false);
		
		// Runs before activity is assigned, so the dialog is built from getActivity() directly.
		setUpWaitingDialog();
		activity = (FillNewFormActivity) getActivity();

		customFontRegular = Typeface.createFromAsset(
				this.activity.getAssets(), "fonts/Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(
				this.activity.getAssets(), "fonts/Roboto-Bold.ttf");


		edttxt_batch_id = (EditText) viewFragment
				.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);
		
		txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);	
		// Hidden until the receiver reports a chosen file, so an upload cannot start without a
		// selection.
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the keyboard opened for the batch ID field before any dialog or toast
				// appears.
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

				if (isConnectedToInternet()) {
					// A blank batch ID only produces the toast below; nothing is uploaded.
					if(edttxt_batch_id.getText().toString()!=null && edttxt_batch_id.getText().toString().length()>0){

						if (activity.gps.canGetLocation()) {
							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();
							// Both coordinates must be non-zero, so a fix such as latitude 12.97
							// with longitude 0 is treated as no location and gets the alert
							// instead.
							if(latitude!=0 && longitude!=0){
								// The coordinates become strings through double concatenation,
								// e.g. 12.9716 becomes "12.9716", and the path is whatever the
								// receiver last stored.
								FileUploadTask fileUploadTask = new FileUploadTask(activity.USER_ID+"", edttxt_batch_id.getText().toString(),activity.STRING_FILE_TYPE_PHOTO_VIVA_1,activity.PhotoViva1Selected_FILEPATH,latitude+"",longitude+"",Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID),activity);

								fileUploadTask.execute();
							}else{
								showAlertView("", "Unable To Get Your Location.",getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),"",false);	
							}
						} else {
							// With location unavailable, the GPS helper's settings prompt is shown
							// and no upload happens.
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
					showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),"",false);

				}
			}
		});
		
		
		PhotoViva = (TextView) viewFragment.findViewById(R.id.textPhotoViva);
		PhotoViva.setTypeface(customFontBold);
		
		textPhotoViva1 = (TextView) viewFragment.findViewById(R.id.textPhotoViva1);
		textPhotoViva1.setTypeface(customFontBold);
		
		txtPickPhotoViva1 = (TextView) viewFragment.findViewById(R.id.txtPickPhotoViva1);
		txtPickPhotoViva1.setTypeface(customFontBold);	
		
		txtRemovePhotoViva1 = (TextView) viewFragment.findViewById(R.id.txtRemovePhotoViva1);
		txtRemovePhotoViva1.setTypeface(customFontBold);		
		
		imageViewPhotoViva1SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewPhotoViva1SelectedOrNot);
		
		
		// In detail mode the picker buttons are hidden, the batch field is read-only, and any
		// stored photo path is handed to the image loader unchanged.
		if(activity.show_Details){
			txtRemovePhotoViva1.setVisibility(View.GONE);
			txtPickPhotoViva1.setVisibility(View.GONE);
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
			
			System.out.println("PhotoViva1Selected_FILEPATH---"+activity.PhotoViva1Selected_FILEPATH);
			if(activity.PhotoViva1Selected){
				activity.imageLoader.displayImage(activity.PhotoViva1Selected_FILEPATH, imageViewPhotoViva1SelectedOrNot, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The placeholder is shown while loading so the view never keeps an older
						// image.
						imageViewPhotoViva1SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingStarted(imageUri, view);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						imageViewPhotoViva1SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
			}else{
				imageViewPhotoViva1SelectedOrNot.setImageResource(R.drawable.image_not_available);
			}

		}else{
			// In edit mode any selection left on the activity is cleared, so each new form starts
			// with no photo and the upload button hidden.
			activity.PhotoViva1Selected = false;
			activity.PhotoViva1Selected_FILEPATH = "";
			imageViewPhotoViva1SelectedOrNot.setImageResource(R.drawable.image_not_available);
			txtRemovePhotoViva1.setEnabled(false);
			txtPickPhotoViva1.setEnabled(true);	
			txtUploadFormData.setVisibility(View.GONE);
			
			// Both branches fill the batch ID from the activity and lock the field, so the user
			// cannot edit it here.
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
		}



		txtPickPhotoViva1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Asks the host, through a local broadcast, to open a chooser; the file type tells
				// the reply which slot it belongs to.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type",activity.STRING_FILE_TYPE_PHOTO_VIVA_1);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});


		txtRemovePhotoViva1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Undoes a selection and returns the controls to the same state as a fresh form.
				activity.PhotoViva1Selected = false;
				activity.PhotoViva1Selected_FILEPATH = "";
				imageViewPhotoViva1SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoViva1.setEnabled(false);
				txtPickPhotoViva1.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
			}
		});
		// Registered on every view creation and removed only in onDestroy, so replies arrive while
		// this fragment exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("file_selected"));
		return viewFragment;
	}

	/**
	 * Handles the "file_selected" reply, ignoring intents with no extras or with a file_type other
	 * than this tab's (compared without case).
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(intent.getExtras() != null){	  
					Bundle b = intent.getExtras();	    	             

					String file_type = b.getString("file_type");

					if(file_type!=null && file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_VIVA_1)){

						activity.PhotoViva1Selected = true;
						activity.PhotoViva1Selected_FILEPATH = b.getString("file_path");
						txtRemovePhotoViva1.setEnabled(true);
						txtPickPhotoViva1.setEnabled(false);
						activity.imageLoader.displayImage("file://"+activity.PhotoViva1Selected_FILEPATH, imageViewPhotoViva1SelectedOrNot, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								imageViewPhotoViva1SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}
						});
						// The upload button appears only after a path has been stored.
						txtUploadFormData.setVisibility(View.VISIBLE);
					}
				}  
			}catch(Exception ex){}
		}
	};

	/**
	 * With showNegativeButton false the dialog has just one button, and in both cases tapping a
	 * button closes it; setCancelable(false) stops back-press dismissal.
	 */
	private void showAlertView(String title, String message,
			String positiveButtonTitle, String negativeButtonTitle,Boolean showNegativeButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if(showNegativeButton){
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(positiveButtonTitle,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {

				}
			})
			.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int id) {
					dialog.cancel();
				}
			});
		}
		else{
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
		// The title is set on the built dialog, so an empty string gives a blank title.
		alert.setTitle(title);
		alert.show();
	}

	public Boolean isConnectedToInternet() {

		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected, so the later POST can still fail
		// and end in the status-0 path.
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Sends the multipart upload off the UI thread and turns the server's JSON reply into a status
	 * code and a message.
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
		 * Set only if the reply parses, and read in onPostExecute to choose which toast text to
		 * show.
		 */
		private String toast_message = null;

		FileUploadTask(String user_id_f,String batch_id_f,String field_name_f,String file_name_f,String latitude_f,String longitude_f,String device_id_f,Context context_f) {            	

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
			// The dialog is normally already built by setUpWaitingDialog; the null check only
			// covers a missing one.
			if (waitProgressDialog != null) {
				waitProgressDialog.show();	
			}
		}



		@Override
		protected Integer doInBackground(Void... params) {

			String statusMain="";
			// Stays 0 unless the reply parses, so any network or parse failure ends up on the
			// status-0 branch.
			Integer status = 0;
			String urlString = context.getResources().getString(R.string.str_upload_service_url); // URL
			try {

				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urlString);		


				MultipartEntity reqEntity = new MultipartEntity();

				// Text fields sent are user_id, batch_id, lat, long and device_id; the file goes
				// under the name held in field_name.
				reqEntity.addPart("user_id",new StringBody(user_id));
				reqEntity.addPart("batch_id",new StringBody(batch_id));
				reqEntity.addPart("lat",new StringBody(latitude));
				reqEntity.addPart("long",new StringBody(longitude));
				reqEntity.addPart("device_id",new StringBody(device_id));

				try {
					// The shared flag is read again here, so a selection cleared after the task
					// started sends an empty string instead of the file.
					if(activity.PhotoViva1Selected){
						File file = new File(file_name);
						FileBody bin = new FileBody(file);
						reqEntity.addPart(field_name, bin);
					}else{
						reqEntity.addPart(field_name,new StringBody(""));
					}
				} catch (Exception e) {

					e.printStackTrace();
					// If building the file part throws, the request still goes out with an empty
					// value for that field.
					reqEntity.addPart(field_name,new StringBody(""));
				}

				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				// The whole response body is read as one string before the connection manager is
				// shut down.
				statusMain =   EntityUtils.toString(resEntity);
				client.getConnectionManager().shutdown();

				if (resEntity != null) {

					Log.i("RESPONSE",statusMain);

				}
			} catch (Exception ex) {
				Log.e("Debug", "error: " + ex.getMessage(), ex);

				Log.i("error","" + ex.getMessage());
			}


			System.out.println("response..."+statusMain);

			try {
				// The reply must be a JSON object with an integer "status" and a string "message";
				// without either, status stays 0.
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
			// Stops here if the fragment is no longer attached, since the views and resources
			// below need it.
			if (!isAdded()) return;
			if (waitProgressDialog != null) {
				waitProgressDialog.dismiss();	
			}
			// Status 0 covers server rejection and local failure alike; the server message is
			// shown when it was parsed, otherwise the no-internet text.
			if (0 == status) {

				if(toast_message!=null){
					Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
					Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} else {

				// Any non-zero status clears the selection and hides the upload button, the same
				// reset as the remove button.
				activity.PhotoViva1Selected = false;
				activity.PhotoViva1Selected_FILEPATH = "";
				imageViewPhotoViva1SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoViva1.setEnabled(false);
				txtPickPhotoViva1.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
				Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
	/**
	 * Creates the progress dialog once and dismisses it at once, so the task can later just show
	 * and dismiss the same non-cancelable instance.
	 */
	public void setUpWaitingDialog() {
		waitProgressDialog = ProgressDialog.show(getActivity(),
		"Loading...", "Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}
}
