/*
 * Lets the user attach one attendance-sheet image to a batch and upload it with the device's
 * location and device id. The pick button asks for a file by sending a local "choose_file"
 * broadcast, and the "file_selected" receiver stores the returned path, previews it and reveals
 * the upload button. The selected flag and path live on the host FillNewFormActivity, where this
 * fragment and its upload task both read and write them. The upload runs in an AsyncTask that
 * posts a multipart request and reads a JSON status and message. On a nonzero status it clears the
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

public class TabFragment_FillNewForm30 extends Fragment {

	EditText edttxt_batch_id;
	TextView txtUploadFormData,textAttendanceSheet,textAttendanceSheet5,txtPickAttendanceSheet5,txtRemoveAttendanceSheet5;
	/**
	 * Shows either a preview of the chosen sheet or the image_not_available placeholder.
	 */
	SquareImageView imageViewAttendanceSheet5SelectedOrNot;
	Typeface customFontRegular,customFontBold;
	FillNewFormActivity activity;
	/**
	 * Built once by setUpWaitingDialog and shown and dismissed again by each upload task.
	 */
	ProgressDialog waitProgressDialog ;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Get the view from tab_fragment_fill_new_form_30.xml
				View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_30, container, false);
				// Runs before activity is assigned, so setUpWaitingDialog uses getActivity()
				// directly.
				setUpWaitingDialog();
				// The host must be a FillNewFormActivity; the fragment reads its gps, imageLoader,
				// ids and selection fields throughout.
				activity=((FillNewFormActivity)  getActivity());
				//Fonts
				customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
				customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
				
				//EditText
				edttxt_batch_id=(EditText)viewFragment.findViewById(R.id.edttxt_batch_id);
				edttxt_batch_id.setTypeface(customFontRegular);
				
				
				//TextViews
				txtUploadFormData=(TextView)viewFragment.findViewById(R.id.txtUploadFormData);
				txtUploadFormData.setTypeface(customFontBold);
				// Stays hidden until the receiver records a chosen file, so an upload cannot start
				// without a selection.
				txtUploadFormData.setVisibility(View.GONE);
				txtUploadFormData.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard opened by the batch id field before any toast or
						// dialog appears.
						imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
						if (isConnectedToInternet()) {
							// toString() never returns null, so only the length test decides; an
							// empty batch id shows a toast instead of uploading.
							if(edttxt_batch_id.getText().toString()!=null&&edttxt_batch_id.getText().toString().length()>0){
								
								if (activity.gps.canGetLocation()) {
									double latitude = activity.gps.getLatitude();
									double longitude = activity.gps.getLongitude();
									// A value of exactly 0 in either coordinate counts as no fix;
									// for example latitude 12.9 with longitude 0 shows the
									// location alert.
									if (latitude!=0 && longitude!=0) {
										// Coordinates become strings by concatenation, for example
										// 12.97 gives "12.97". ANDROID_ID is sent as the device
										// id, and the activity serves as the task's context.
										FileUploadTask fileUploadTask= new FileUploadTask(""+activity.USER_ID, edttxt_batch_id.getText().toString(), activity.STRING_FILE_TYPE_ATT_5,
												activity.AttendanceSheet5Selected_FILEPATH, ""+latitude, ""+longitude, 
												Secure.getString(activity.getContentResolver(),Secure.ANDROID_ID), activity);
										fileUploadTask.execute();
									}else{
										showAlertView("", "Unable To Get Your Location.", getResources().getString(
												R.string.str_no_internet_connection_dialog_positive_button_text),
												"",false);
									}
								} else {
									// Can't get location.
									// GPS or network is not enabled.
									// Ask user to enable GPS/network in settings.
									activity.gps.showSettingsAlert();
								} 
							}else{
								Toast toast = Toast.makeText(	activity, "Enter Bacth Id", Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();					
							}
						} else {
							showAlertView(getResources().getString(
									R.string.str_no_internet_connection_dialog_title),
									getResources().getString(
									R.string.str_no_internet_connection_dialog_message),
									getResources().getString(
									R.string.str_no_internet_connection_dialog_positive_button_text),
									"",false);
						}
					}
				});
				
				textAttendanceSheet=(TextView)viewFragment.findViewById(R.id.textAttendanceSheet);
				textAttendanceSheet.setTypeface(customFontBold);
				textAttendanceSheet5=(TextView)viewFragment.findViewById(R.id.textAttendanceSheet5);
				textAttendanceSheet5.setTypeface(customFontBold);
				
				
				txtPickAttendanceSheet5=(TextView)viewFragment.findViewById(R.id.txtPickAttendanceSheet5);
				txtPickAttendanceSheet5.setTypeface(customFontBold);
				txtRemoveAttendanceSheet5=(TextView)viewFragment.findViewById(R.id.txtRemoveAttendanceSheet5);
				txtRemoveAttendanceSheet5.setTypeface(customFontBold);
				
				
				imageViewAttendanceSheet5SelectedOrNot=(SquareImageView)viewFragment.findViewById(R.id.imageViewAttendanceSheet5SelectedOrNot);
				// In show-details mode the pick and remove buttons are hidden and the batch id is
				// locked, so the saved sheet can only be viewed.
				if(activity.show_Details)
				{
					txtRemoveAttendanceSheet5.setVisibility(View.GONE);
					txtPickAttendanceSheet5.setVisibility(View.GONE);
					 edttxt_batch_id.setText(""+activity.BATCH_ID);
					 edttxt_batch_id.setEnabled(false);
					 System.out.println("AttendanceSheet5Selected_FILEPATH---"+activity.AttendanceSheet5Selected_FILEPATH);
					if(activity.AttendanceSheet5Selected)
					{
						activity.imageLoader.displayImage(activity.AttendanceSheet5Selected_FILEPATH	,imageViewAttendanceSheet5SelectedOrNot,new SimpleImageLoadingListener() {
							
							
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The placeholder stays in view while loading and replaces the
								// image if loading fails.
								imageViewAttendanceSheet5SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								imageViewAttendanceSheet5SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingFailed(imageUri, view, failReason);
							}});
							
							}
					else
					{
						imageViewAttendanceSheet5SelectedOrNot.setImageResource(R.drawable.image_not_available);
					
					}
				
				}
				else
				{
				// Starting a new form clears any earlier selection on the activity, so the task
				// never sends a leftover path. The batch id is still filled in and locked.
				activity.AttendanceSheet5Selected = false;
				activity.AttendanceSheet5Selected_FILEPATH="";
				imageViewAttendanceSheet5SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemoveAttendanceSheet5.setEnabled(false);
				txtPickAttendanceSheet5.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
				edttxt_batch_id.setText(""+activity.BATCH_ID);
				edttxt_batch_id.setEnabled(false);
				}
				txtPickAttendanceSheet5.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The file chooser listens for this broadcast; file_type tells it which
						// slot to fill when it answers with "file_selected".
						Intent intent = new Intent("choose_file");
						intent.putExtra("file_type",activity.STRING_FILE_TYPE_ATT_5);
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
						}
				});
				
				txtRemoveAttendanceSheet5.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Restores the same state as a fresh form and as a successful upload: flag
						// false, path empty, placeholder shown, pick enabled, upload hidden.
						activity.AttendanceSheet5Selected = false;
						activity.AttendanceSheet5Selected_FILEPATH="";
						imageViewAttendanceSheet5SelectedOrNot.setImageResource(R.drawable.image_not_available);
						txtRemoveAttendanceSheet5.setEnabled(false);
						txtPickAttendanceSheet5.setEnabled(true);
						txtUploadFormData.setVisibility(View.GONE);
					}
				});
				
				// Registered here and unregistered in onDestroy, so selections arrive only while
				// this fragment exists.
				LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
						new IntentFilter("file_selected"));
				
				return viewFragment;
	}
	
	/**
	 * Both buttons only close the dialog; the positive handler is empty and relies on the default
	 * dismiss. setCancelable(false) means a button must be tapped. The title is set on the built
	 * dialog, and callers pass "" when they want no title.
	 */
	private void showAlertView(String title,String message,String positiveButtonTitle,String negativeButtonTitle,Boolean showNegativeButton) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	       if(showNegativeButton){
	  	   		builder.setMessage(message)
	  	   			.setCancelable(false)
	  	   			.setPositiveButton(positiveButtonTitle,
	  	  		      new DialogInterface.OnClickListener() {
	  	  		              public void onClick(DialogInterface dialog, int id) {
	  	  		              }
	  	  		          })
	  	  			.setNegativeButton(negativeButtonTitle,
		  	   	      new DialogInterface.OnClickListener() {
		  	   		              public void onClick(DialogInterface dialog, int id) {
		  	   		            	  dialog.cancel();
		  	   		              }
		  	   		          });
	       }else{
	    	   		builder.setMessage(message)
	    	   			.setCancelable(false)
	    	   			.setPositiveButton(positiveButtonTitle,
	    	  		      new DialogInterface.OnClickListener() {
	    	  		              public void onClick(DialogInterface dialog, int id) {
	    	  		              }
	    	  		          });
	       }
	       AlertDialog alert = builder.create();
	       alert.setTitle(title);
	       alert.show();
	}

	//Checking For Internet Connection
	public Boolean isConnectedToInternet() {
		// Returns true when there is an active network that is connected or still connecting. It
		// returns false when getActiveNetworkInfo gives null.
		ConnectivityManager connectivity = (ConnectivityManager) getActivity()
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null)
		if (info.isConnectedOrConnecting())
		return true;
		return false;
	}
	
	/**
	 * Pairs with the registerReceiver call in onCreateView.
	 */
	@Override
	public void onDestroy() {
		// Unregister since the activity is about to be closed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Receives the chooser's reply and turns a matching file_path into the current selection with
	 * a preview.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	  @Override
	  public void onReceive(Context context, Intent intent) {
		  try {
			  if(intent.getExtras()!=null){
				  Bundle b = intent.getExtras();
				  String file_type = b.getString("file_type");
				  // A case-insensitive match on the file type makes this tab ignore files chosen
				  // for other attachment types.
				  if (file_type!=null && file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_ATT_5)) {
					  activity.AttendanceSheet5Selected = true;
					  activity.AttendanceSheet5Selected_FILEPATH = b.getString("file_path");
					  txtRemoveAttendanceSheet5.setEnabled(true);
					  txtPickAttendanceSheet5.setEnabled(false);
					  activity.imageLoader
							.displayImage("file://"+activity.AttendanceSheet5Selected_FILEPATH,
									imageViewAttendanceSheet5SelectedOrNot,
									new SimpleImageLoadingListener() {
										
										
										
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											imageViewAttendanceSheet5SelectedOrNot.setImageResource(R.drawable.image_not_available);
											super.onLoadingStarted(imageUri, view);
										}});
					  txtUploadFormData.setVisibility(View.VISIBLE);
				  	}
			  }
		} catch (Exception e) {
		}
		
	  }
	};
	
	/**
	 * Captures the form values at creation. It reads activity.AttendanceSheet5Selected again when
	 * it runs, so clearing the selection before then sends an empty file part.
	 */
	private class FileUploadTask extends AsyncTask<Void, Void, Integer>{
		private final String user_id,batch_id,field_name,file_name,latitude,longitude,device_id;
		private final Context context;
		/**
		 * Set only when the server reply parses as JSON that contains a message.
		 */
		private String toast_message=null;
		
		FileUploadTask(String user_id_f,String batch_id_f,String field_name_f,String file_name_f,String latitude_f,String longitude_f,String device_id_f, Context context_f) {
			user_id=user_id_f;
			batch_id=batch_id_f;
			field_name=field_name_f;
			file_name=file_name_f;
			latitude=latitude_f;
			longitude=longitude_f;
			device_id=device_id_f;
			context=context_f;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (waitProgressDialog != null){
				waitProgressDialog.show();
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			String statusMain="";
			// Stays 0 if the request or JSON parsing fails, and onPostExecute treats 0 as failure.
			Integer status = 0;
			String urlString = context.getResources().getString(R.string.str_upload_service_url);
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(urlString);
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("user_id",new StringBody(user_id));
			reqEntity.addPart("batch_id",new StringBody(batch_id));
			reqEntity.addPart("lat",new StringBody(latitude));
			reqEntity.addPart("long",new StringBody(longitude));
			reqEntity.addPart("device_id",new StringBody(device_id));
			try {
				// Falls back to an empty string part when no file is selected or the file cannot
				// be attached, so the request still goes out under the same field name.
				if (activity.AttendanceSheet5Selected) {
					File file = new File(file_name);
					FileBody bin = new FileBody(file);
					reqEntity.addPart(field_name,bin);				
				}else{
					reqEntity.addPart(field_name,new StringBody(""));
				}
			} catch (Exception e) {
				e.printStackTrace();
				reqEntity.addPart(field_name,new StringBody(""));
			}
			post.setEntity(reqEntity);
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			statusMain = EntityUtils.toString(resEntity);
			// Shuts down the client only after the body has been read into statusMain.
			client.getConnectionManager().shutdown();
			if (resEntity != null) {
				Log.i("RESPONSE", statusMain);
			}
		} catch (Exception ex) {
			Log.e("Debug", "error: " + ex.getMessage(), ex);
			Log.i("error", "" + ex.getMessage());
		}
		//Parsing Response
		System.out.println("response..."+statusMain);
		try {
			
			// Expects a reply such as {"status":1,"message":"Saved"}, which gives status 1 and the
			// success branch. If "message" is missing, status is already set but toast_message
			// stays null.
			JSONObject obj=new JSONObject(statusMain);
			status=obj.getInt("status");
			toast_message=obj.getString("message");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
		}
		
		@Override
		protected void onPostExecute(Integer status) {
			super.onPostExecute(status);
			// When the fragment is no longer attached, the method stops here and leaves views and
			// the dialog untouched.
			if (!isAdded()) return;
			if (waitProgressDialog != null){
				waitProgressDialog.dismiss();
			}
			// Zero means failure: the server's message is shown if there is one, otherwise the
			// generic no-connection text.
			if (status==0) {
				if (toast_message != null) {
					Toast toast = Toast.makeText(	context, toast_message,	Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();					
				}else{
					Toast toast = Toast.makeText(	context,
							context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();	
				}
			}else{
				// A nonzero status clears the selection in the same way as the remove button, so a
				// second tap cannot upload the same file again.
				activity.AttendanceSheet5Selected = false;
				activity.AttendanceSheet5Selected_FILEPATH="";
				imageViewAttendanceSheet5SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemoveAttendanceSheet5.setEnabled(false);
				txtPickAttendanceSheet5.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);				
				Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();	
			}
		}
	}
	
	public void setUpWaitingDialog() {
		// ProgressDialog.show followed by dismiss leaves a configured, non-cancelable dialog that
		// onPreExecute can simply show again.
		waitProgressDialog = ProgressDialog
				.show(getActivity() /* Context */, "Loading..."/* TITLE */,
						"Please wait..."/* Message */, false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}
}
