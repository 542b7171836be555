/*
 * A form tab that lets the user attach one attendance-sheet image to a batch and upload it with
 * the device's location. Tapping pick sends a "choose_file" local broadcast, and a "file_selected"
 * broadcast comes back to mMessageReceiver, which previews the image and shows the upload button.
 * Upload checks the network, the batch id and a GPS fix, then runs FileUploadTask, which posts a
 * multipart request and reads a JSON status. Selection state (AttendanceSheet2Selected and its
 * file path) lives on the hosting FillNewFormActivity and is shared with that activity, not held
 * by the fragment.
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

public class TabFragment_FillNewForm2 extends Fragment {
	/**
	 * The host activity, which holds the shared selection flags, user and batch ids, the GPS
	 * helper and the image loader that every handler here reads or writes.
	 */
	FillNewFormActivity activity;

	EditText edttxt_batch_id;
	TextView textAttendanceSheet;
	TextView textAttendanceSheet2;
	TextView txtPickAttendanceSheet2;
	TextView txtRemoveAttendanceSheet2;
	SquareImageView imageViewAttendanceSheet2SelectedOrNot;
	TextView txtUploadFormData;

	/**
	 * Created once in setUpWaitingDialog and then shown and dismissed by FileUploadTask around
	 * each upload.
	 */
	ProgressDialog waitProgressDialog;

	Typeface customFontRegular,customFontBold;
	
	/**
	 * Reacts only to a "file_selected" broadcast whose file_type matches this tab's type, ignoring
	 * case, so selections meant for other file types are ignored. Any exception in handling is
	 * swallowed, which leaves the view unchanged.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent.getExtras()!=null){
					Bundle b = intent.getExtras();
					String file_type = b.getString("file_type");
					if(file_type !=null && file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_ATT_2) ){
						activity.AttendanceSheet2Selected = true;
						activity.AttendanceSheet2Selected_FILEPATH = b.getString("file_path");
						txtRemoveAttendanceSheet2.setEnabled(true);
						txtPickAttendanceSheet2.setEnabled(false);
						activity.imageLoader.displayImage("file://" + activity.AttendanceSheet2Selected_FILEPATH, imageViewAttendanceSheet2SelectedOrNot, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								imageViewAttendanceSheet2SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}
						});
						
						txtUploadFormData.setVisibility(View.VISIBLE);
					}
				}
			}
			catch (Exception e) {
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_2, container, false);
		
		setUpWaitingDialog();
		
		// The hosting activity must be a FillNewFormActivity, or this cast throws a
		// ClassCastException.
		activity = (FillNewFormActivity) getActivity();
		customFontRegular=Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
		customFontBold=Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
		
		
		
		edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);
		
		txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		// Upload stays hidden until a file is selected through mMessageReceiver.
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard left open by the batch id field before any dialog or toast
				// appears.
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
				
				if(isConnectedToInternet()){
						// Only an empty batch id is rejected here; any other text, including
						// spaces, passes.
						if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0 ) {
							if (activity.gps.canGetLocation()) {
			            		double latitude = activity.gps.getLatitude(); // returns latitude
			            		double longitude = activity.gps.getLongitude(); // returns longitude
				            	// A coordinate of exactly 0 is taken as no fix. For example,
				            	// latitude 0.0 with longitude 77.1 stops the upload with an alert.
				            	if(latitude==0 || longitude == 0){
				            		showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
				            	}
				            	else{
				            		// Coordinates become strings by concatenation (12.5 becomes
				            		// "12.5"), the Android ID is sent as the device id, and the
				            		// file path comes from the activity's shared state.
				            		FileUploadTask fileUploadTask = new FileUploadTask(activity.USER_ID + "", edttxt_batch_id.getText().toString(), activity.STRING_FILE_TYPE_ATT_2, activity.AttendanceSheet2Selected_FILEPATH, latitude + "", longitude + "", Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID), activity);
				            		fileUploadTask.execute();
				            	}
			            		
			            	}
			    			else {
			    				// can't get location
			    				// GPS or Network is not enabled
			    				// Ask user to enable GPS/network in settings
			    				activity.gps.showSettingsAlert();
			    			}
						}
						else{
							Toast toast = Toast.makeText(activity, "Enter Batch Id", Toast.LENGTH_LONG);
	    					toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.show();
						}
					
				} else {
					// No Internet Connection
					showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
				}
			}
		});
		
		
		textAttendanceSheet=(TextView)viewFragment.findViewById(R.id.textAttendanceSheet);
		textAttendanceSheet.setTypeface(customFontBold);
		textAttendanceSheet2=(TextView)viewFragment.findViewById(R.id.textAttendanceSheet2);
		textAttendanceSheet2.setTypeface(customFontBold);
		
		txtPickAttendanceSheet2 = (TextView) viewFragment.findViewById(R.id.txtPickAttendanceSheet2);
		txtPickAttendanceSheet2.setTypeface(customFontBold);
		
		txtRemoveAttendanceSheet2 = (TextView) viewFragment.findViewById(R.id.txtRemoveAttendanceSheet2);
		txtRemoveAttendanceSheet2.setTypeface(customFontBold);
		
		imageViewAttendanceSheet2SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewAttendanceSheet2SelectedOrNot);
		
		if(activity.show_Details){
			txtRemoveAttendanceSheet2.setVisibility(View.GONE);
			txtPickAttendanceSheet2.setVisibility(View.GONE);
			edttxt_batch_id.setText(activity.BATCH_ID + "");
			edttxt_batch_id.setEnabled(false);
			
			System.out.println("AttendanceSheet2Selected_FILEPATH---" + activity.AttendanceSheet2Selected_FILEPATH);
			
			if(activity.AttendanceSheet2Selected){
				activity.imageLoader.displayImage(activity.AttendanceSheet2Selected_FILEPATH, imageViewAttendanceSheet2SelectedOrNot, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						imageViewAttendanceSheet2SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingStarted(imageUri, view);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						imageViewAttendanceSheet2SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
			}
			else{
				imageViewAttendanceSheet2SelectedOrNot.setImageResource(R.drawable.image_not_available);
			}
			
		}
		else{
			// For a new form, any earlier selection on the activity is cleared so the tab starts
			// empty; in both modes the batch id is prefilled and cannot be edited.
			activity.AttendanceSheet2Selected = false;
			activity.AttendanceSheet2Selected_FILEPATH = "";
			imageViewAttendanceSheet2SelectedOrNot.setImageResource(R.drawable.image_not_available);
			txtRemoveAttendanceSheet2.setEnabled(false);
			txtPickAttendanceSheet2.setEnabled(true);
			txtUploadFormData.setVisibility(View.GONE);
			edttxt_batch_id.setText(activity.BATCH_ID + "");
			edttxt_batch_id.setEnabled(false);
		}
		
		
		txtPickAttendanceSheet2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// The selection itself is handled by whatever receives "choose_file"; the
					// result returns to this fragment through the "file_selected" broadcast.
					Intent intent = new Intent("choose_file");
					intent.putExtra("file_type", activity.STRING_FILE_TYPE_ATT_2);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});
		txtRemoveAttendanceSheet2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes a selection: clears the shared flag and path, restores the placeholder,
				// swaps which button is enabled, and hides upload.
				activity.AttendanceSheet2Selected = false;
				activity.AttendanceSheet2Selected_FILEPATH = "";
				imageViewAttendanceSheet2SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemoveAttendanceSheet2.setEnabled(false);
				txtPickAttendanceSheet2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
			}
		});
		
		// Registered here and unregistered in onDestroy, so the fragment keeps receiving
		// selections for its whole lifetime.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));
		
		return viewFragment;
	}
	
	/**
	 * Builds a dialog that the back key cannot dismiss. The positive button only closes it; the
	 * negative button, shown only when showNegativeButton is true, cancels it.
	 */
	private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (showNegativeButton){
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
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.show();
	}
	
	/**
	 * Returns true while a network is still connecting, not only once it is connected.
	 */
	public Boolean isConnectedToInternet(){
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	/**
	 * The dialog is shown and dismissed at once, so it exists but stays hidden until
	 * FileUploadTask shows it again.
	 */
	public void setUpWaitingDialog() {
		waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}
	
	/**
	 * Posts the attendance sheet and the form fields on a background thread, then updates the UI
	 * with the server's integer status: 0 means failure, and any other value means success.
	 */
	private class FileUploadTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Stays null unless the response parses and has a "message" field; onPostExecute uses this
		 * to choose its failure toast.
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

		FileUploadTask(String user_id_f, String batch_id_f, String field_name_f, String file_name_f, String latitude_f, String longitude_f, String device_id_f, Context context_f) {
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
			// Starts at 0, so a failed request or an unparsable response follows the failure path.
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
				FileBody bin;
				try {
					// The selection flag is read again from the activity when the task runs. If
					// the sheet is not selected, or the FileBody cannot be built, an empty string
					// is sent under the same field name, so the field is always present.
					if(activity.AttendanceSheet2Selected){
						File file = new File(file_name);
						bin = new FileBody(file);
						reqEntity.addPart(field_name, bin);
					}
					else{
						reqEntity.addPart(field_name, new StringBody(""));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					reqEntity.addPart(field_name, new StringBody(""));
				}

				post.setEntity(reqEntity);
				// Any failure while sending or reading the response is caught below and leaves
				// statusMain empty.
				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();

				statusMain = EntityUtils.toString(resEntity);
				// The connection manager is shut down only after the body has been read into a
				// string.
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
				// A body like {"status":1,"message":"Uploaded"} gives status 1 and that message.
				// An empty or non-JSON body throws, so status stays 0 and toast_message stays
				// null, which leads to the no-internet toast.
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
			// Returns without touching the dialog or views if the fragment is no longer attached
			// to its activity.
			if (!isAdded()) return;
			if (waitProgressDialog != null) {
				waitProgressDialog.dismiss();
			}
			// On failure, the server's message is shown if there is one, otherwise the generic
			// no-internet string.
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
				// On success, the form is reset the same way as the remove button, so the same
				// file is not sent again, and the server's message is shown.
				activity.AttendanceSheet2Selected = false;
				activity.AttendanceSheet2Selected_FILEPATH = "";
				imageViewAttendanceSheet2SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemoveAttendanceSheet2.setEnabled(false);
				txtPickAttendanceSheet2.setEnabled(true);
				
				txtUploadFormData.setVisibility(View.GONE);
				
				Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}
		}

	}
	
}
