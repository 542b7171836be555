/*
 * A fragment screen that lets the user choose one video for the viva-2 slot, shows whether one is
 * chosen, and uploads it to a server. The POST is multipart and also carries the batch id, the GPS
 * position and the device id. Choosing a file is a broadcast round trip: the pick button sends
 * "choose_file", and a receiver listening for "file_selected" stores the returned path. The
 * selection flag and path live on the host FillNewFormActivity, so the receiver, the buttons and
 * the upload task all read and write the same state. The receiver is registered in onCreateView
 * and unregistered in onDestroy.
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

public class TabFragment_FillNewForm29 extends Fragment{
	
	Typeface customFontRegular,customFontBold;
	/**
	 * Host activity, cast in onCreateView; it supplies the shared selection state, user id, batch
	 * id and GPS helper used by both the fragment and the upload task.
	 */
	FillNewFormActivity activity;
	EditText edttxt_batch_id;
	TextView txtUploadFormData;
	TextView VideoViva,textVideoViva2;
	SquareImageView imageViewVideoViva2SelectedOrNot;
	/**
	 * Created and at once dismissed in setUpWaitingDialog, so the upload task can show it again in
	 * onPreExecute.
	 */
	ProgressDialog waitProgressDialog;
	
	TextView txtPickVideoViva2,txtRemoveVideoViva2;
	
	/**
	 * Acts only when file_type matches the viva-2 type. It then marks the selection on the
	 * activity and stores the path. It switches the buttons to the chosen state: remove enabled,
	 * pick disabled, upload shown. Any exception is caught and ignored.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	try{
        		// Intents with no extras or no file_type fall through without changing anything.
        		if(intent.getExtras()!=null){
            		Bundle bundle = intent.getExtras();
            		String file_type = bundle.getString("file_type");
            		if(file_type!=null){
            			if(file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_VIDEO_VIVA_2)){
                			
                			activity.VideoViva2Selected  = true;
                			activity.VideoViva2Selected_FILEPATH = bundle.getString("file_path");
                			
                			txtRemoveVideoViva2.setEnabled(true);
                			txtPickVideoViva2.setEnabled(false);
                			imageViewVideoViva2SelectedOrNot.setImageResource(R.drawable.video_available);
                			txtUploadFormData.setVisibility(View.VISIBLE);
                		}
            		}
            		
            	}
        	}catch(Exception e){}
        	
        }
    };
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_29, container, false);
		// Runs before the activity field is assigned, so setUpWaitingDialog must use getActivity()
		// itself.
		setUpWaitingDialog();
		
		activity = (FillNewFormActivity)getActivity();
		
		customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
		
        edttxt_batch_id   =  (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);
        
        txtUploadFormData   =  (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        txtUploadFormData.setVisibility(View.GONE);
        
        // The checks run in order: network, non-empty batch id, location available, non-zero
        // coordinates. The upload starts only when all four pass.
        txtUploadFormData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The keyboard is hidden first so the following toast or dialog is not covered by
				// it.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
				if(isConnectedToInternet()){
					if(edttxt_batch_id.getText().toString()!=null && edttxt_batch_id.getText().toString().length()>0){
						if (activity.gps.canGetLocation()) {
							
							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();
							
							// A coordinate of exactly 0 counts as no fix. For example, latitude 0
							// with longitude 12.5 shows the location alert instead of uploading.
							if(latitude!=0 && longitude!=0){
								
								// Numbers become strings by concatenation with "". The device id
								// comes from Settings.Secure.ANDROID_ID, and the activity serves
								// as the task's context.
								FileUploadTask fileUploadTask = new FileUploadTask(""+activity.USER_ID, edttxt_batch_id.getText().toString(),
										 activity.STRING_FILE_TYPE_VIDEO_VIVA_2, activity.VideoViva2Selected_FILEPATH, ""+latitude, ""+longitude, Settings.Secure.getString(activity.getContentResolver(),
										    Settings.Secure.ANDROID_ID),activity);
								fileUploadTask.execute();
							}else {
								showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
							}
						}else {
							activity.gps.showSettingsAlert();
						}
					}else{
						Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
				        toast.setGravity(Gravity.CENTER ,0, 0);
				        toast.show();
					}
				}else{
					showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
				}
			}
		});
        
        VideoViva   =  (TextView) viewFragment.findViewById(R.id.textVideoViva);
        VideoViva.setTypeface(customFontBold);
        
        textVideoViva2   =  (TextView) viewFragment.findViewById(R.id.textVideoViva2);
        textVideoViva2.setTypeface(customFontBold);
        
        txtPickVideoViva2   =  (TextView) viewFragment.findViewById(R.id.txtPickVideoViva2);
        txtPickVideoViva2.setTypeface(customFontBold);
        
        txtRemoveVideoViva2   =  (TextView) viewFragment.findViewById(R.id.txtRemoveVideoViva2);
        txtRemoveVideoViva2.setTypeface(customFontBold);
        
        imageViewVideoViva2SelectedOrNot =  (SquareImageView) viewFragment.findViewById(R.id.imageViewVideoViva2SelectedOrNot);
        
        // Detail mode is read-only: pick and remove are hidden, and the icon reflects the flag
        // already on the activity. Otherwise the shared selection is reset, so a path left from
        // earlier use is not uploaded. Both branches show and lock the batch id.
        if(activity.show_Details){
        	txtRemoveVideoViva2.setVisibility(View.GONE);
        	txtPickVideoViva2.setVisibility(View.GONE);
        	
        	edttxt_batch_id.setText(""+activity.BATCH_ID);
        	edttxt_batch_id.setEnabled(false);
        	
        	System.out.println("VideoViva2Selected_FILEPATH---"+activity.VideoViva2Selected_FILEPATH);
        	
        	 if(activity.VideoViva2Selected){
             	imageViewVideoViva2SelectedOrNot.setImageResource(R.drawable.video_available);
             }else{
             	imageViewVideoViva2SelectedOrNot.setImageResource(R.drawable.video_not_available);
             }
        	
        	
        	
        }else{
        	activity.VideoViva2Selected = false;
        	activity.VideoViva2Selected_FILEPATH = "";
        	
        	imageViewVideoViva2SelectedOrNot.setImageResource(R.drawable.video_not_available);
        	
        	txtRemoveVideoViva2.setEnabled(false);
        	txtPickVideoViva2.setEnabled(true);
        	
        	txtUploadFormData.setVisibility(View.GONE);
        	
        	edttxt_batch_id.setText(""+activity.BATCH_ID);
        	edttxt_batch_id.setEnabled(false);
        }
        
        // Pick only broadcasts a request with the file type. The chosen path arrives later through
        // mMessageReceiver.
        txtPickVideoViva2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("choose_file");
		        intent.putExtra("file_type", activity.STRING_FILE_TYPE_VIDEO_VIVA_2);
		        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});
        
        // Remove restores the same empty state that the new-form branch and a successful upload
        // set.
        txtRemoveVideoViva2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				activity.VideoViva2Selected =false;
         		activity.VideoViva2Selected_FILEPATH = "";
         		
         		imageViewVideoViva2SelectedOrNot.setImageResource(R.drawable.video_not_available);
         		
         		txtRemoveVideoViva2.setEnabled(false);
            	txtPickVideoViva2.setEnabled(true);
            	
            	txtUploadFormData.setVisibility(View.GONE);
			}
		});
        
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
			      new IntentFilter("file_selected"));
		
        return viewFragment;
	}
	
	/**
	 * Builds a dialog that cannot be cancelled. The positive handler is empty because a dialog
	 * button click already dismisses it. The title is set on the created dialog, and callers may
	 * pass "".
	 */
	private void showAlertView(String title, String message,String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton){
	    	
	    	
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			if(showNegativeButton){
				builder.setMessage(message).setCancelable(false)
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
				builder.setMessage(message).setCancelable(false)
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
	 * Reports only whether a network is connected or connecting, not whether the server is
	 * reachable.
	 */
	public Boolean isConnectedToInternet(){
		ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}
	
	@Override
	public void onDestroy() {
		
		 // Matches the registerReceiver call in onCreateView.
		 LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		
		super.onDestroy();
	}
	
	
	/**
	 * ProgressDialog.show followed by dismiss yields a reusable, non-cancellable dialog that is
	 * not left on screen.
	 */
	public void setUpWaitingDialog(){
		// Create Progress Dialog
		waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}
	
	/**
	 * Uploads the form off the main thread. The constructor captures the form values,
	 * doInBackground posts them and parses the reply, and onPostExecute updates the UI.
	 * toast_message carries the server's message from the background step to the UI step.
	 */
	private class FileUploadTask extends AsyncTask<Void, Void, Integer> {

		private final Context context;
		private final String user_id;
		private final String batch_id;
		private final String field_name;
		private final String file_name;
		private final String latitude;
		private final String longitude;
		private final String device_id;
		
		private String toast_message = null;
		
		FileUploadTask(String user_id_f, String batch_id_f, String field_name_f, String file_name_f,String latitude_f,String longitude_f,String device_id_f,Context context_f) {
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
			// show it
			if(waitProgressDialog!=null){
				waitProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// If the request throws, statusMain stays "", so the JSON parse below fails and status
			// remains 0. This leads to the failure branch with no server message.
			String statusMain = "";
			Integer status = 0;

			String urlString = context.getResources().getString(R.string.str_upload_service_url);
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urlString);
				
				// The text parts are user_id, batch_id, lat, long and device_id. The file goes
				// under the field name given to the constructor.
				MultipartEntity reqEntity = new MultipartEntity();
				reqEntity.addPart("user_id",new StringBody(user_id));
				reqEntity.addPart("batch_id",new StringBody(batch_id));
				reqEntity.addPart("lat",new StringBody(latitude));
				reqEntity.addPart("long",new StringBody(longitude));
				reqEntity.addPart("device_id",new StringBody(device_id));
				
				FileBody bin;
				try {
					// Reads the activity's current flag, not a value captured when the task was
					// built. If no file is selected, or building the file part throws, an empty
					// string part is sent under the same field name.
					if(activity.VideoViva2Selected){
						File file = new File(file_name);
						bin = new FileBody(file);
						reqEntity.addPart(field_name, bin);
					}else{
						reqEntity.addPart(field_name, new StringBody(""));
					}
				} catch (Exception e) {
					e.printStackTrace();
					reqEntity.addPart(field_name, new StringBody(""));
				}
				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				// The response body is read into a string before the connection manager is shut
				// down.
				statusMain = EntityUtils.toString(resEntity);
				client.getConnectionManager().shutdown();

				if (resEntity != null) {
					Log.i("RESPONSE", statusMain);
				}

			} catch (Exception ex) {
				Log.e("Debug", "error: " + ex.getMessage(), ex);
				Log.i("error", "" + ex.getMessage());
			}
			
			System.out.println("response..."+statusMain);
			try {
				// The reply must be a JSON object with an integer "status" and a string "message".
				// If "message" is missing, getString throws after status is set, so the status is
				// kept and toast_message stays null.
				JSONObject obj = new JSONObject(statusMain);
				status = obj.getInt("status");
				toast_message = obj.getString("message");
				
                 /*-----------       status-----------
                 *         1 -  Success
                 *         0 -  Failure
                 *         */
                switch (status) {
			        case 1:break;
			        case 0:break;
			        default:break;
                }

			} catch (Exception e) {
				e.printStackTrace();
			}

			return status;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer status) {

			super.onPostExecute(status);
			// Returns before touching views or the dialog once the fragment is no longer attached.
			if (!isAdded()) return;
			if(waitProgressDialog!=null){
				waitProgressDialog.dismiss();
			}
			
			// Only status 0 counts as failure. Any other value, such as 1 or 2, clears the
			// selection and shows the server message.
			if (status == 0) {
				// A null message means no usable reply was parsed, so the generic no-connection
				// text is shown instead.
				if(toast_message!=null){
					Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
			        toast.setGravity(Gravity.CENTER ,0, 0);
			        toast.show();
				}else{
					Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
			        toast.setGravity(Gravity.CENTER ,0, 0);
			        toast.show();
				}
			}else{
				
				// On success the shared selection and buttons are reset so the same file is not
				// sent again.
				activity.VideoViva2Selected =false;
         		activity.VideoViva2Selected_FILEPATH = "";
         		
         		imageViewVideoViva2SelectedOrNot.setImageResource(R.drawable.video_not_available);
         		
         		txtRemoveVideoViva2.setEnabled(false);
            	txtPickVideoViva2.setEnabled(true);
            	
            	txtUploadFormData.setVisibility(View.GONE);
				
				Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
		        toast.setGravity(Gravity.CENTER ,0, 0);
		        toast.show();
			}
			
		}
	}

}
