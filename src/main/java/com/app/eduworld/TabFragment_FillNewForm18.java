/*
 * Shows one form tab where the user picks a single photo, previews it and uploads it as a
 * multipart POST along with a batch id, GPS coordinates and the device id. The selection lives in
 * the host FillNewFormActivity as PhotoBranding2Selected and PhotoBranding2Selected_FILEPATH. The
 * broadcast receiver, the remove button, view setup and the upload task all read or reset these
 * two fields. Tapping pick sends a "choose_file" local broadcast, and a later "file_selected"
 * broadcast carrying a path fills in the preview and reveals the upload button. Upload runs
 * FileUploadTask only after network, batch id and location checks pass. The receiver is registered
 * in onCreateView and unregistered in onDestroy.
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

public class TabFragment_FillNewForm18 extends Fragment{
	
	/**
	 * Host activity, cast in onCreateView; it owns the selection flag, file path, batch id, GPS
	 * helper and image loader used throughout this tab.
	 */
	FillNewFormActivity activity;
	EditText edttxt_batch_id;
	Typeface customFontRegular, customFontBold;
	TextView txtUploadFormData, PhotoBranding, textPhotoBranding2, txtPickPhotoBranding2, txtRemovePhotoBranding2;
	SquareImageView imageViewPhotoBranding2SelectedOrNot;
	/**
	 * Created hidden by setUpWaitingDialog and then shown and dismissed around each upload by
	 * FileUploadTask.
	 */
	ProgressDialog waitProgressDialog;
	
	/**
	 * Listens for "file_selected" and acts only when file_type matches this tab's photo type, so
	 * broadcasts for other file types change nothing here.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      try{
	    	  // Extract data included in the Intent
	    	  if(intent.getExtras()!=null)
	    	  {
	    		  Bundle b = intent.getExtras();
	    		  String file_type = b.getString("file_type");
	    		  if(file_type!=null && file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_BRANDING_2))
	    		  {
	    			  	activity.PhotoBranding2Selected = true;
	    			  	activity.PhotoBranding2Selected_FILEPATH = b.getString("file_path");
	    			  	txtRemovePhotoBranding2.setEnabled(true);
	    	  			txtPickPhotoBranding2.setEnabled(false);
	    	  			activity.imageLoader.displayImage("file://"+activity.PhotoBranding2Selected_FILEPATH, imageViewPhotoBranding2SelectedOrNot, new SimpleImageLoadingListener(){
	    					@Override
	    					public void onLoadingStarted(String imageUri, View view) {
	    					    // The placeholder is shown while the image loads.
	    					    imageViewPhotoBranding2SelectedOrNot.setImageResource(R.drawable.image_not_available);
	    	    				super.onLoadingStarted(imageUri, view);
	    					}
	    				});
	    	  			// The upload button becomes visible only once a photo is chosen; remove
	    	  			// and a successful upload hide it again.
	    	  			txtUploadFormData.setVisibility(View.VISIBLE);
	    		  }
	    	  }
	      }catch(Exception e){}
	    }
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setUpWaitingDialog uses getActivity() itself, so it works even though the activity field
		// is assigned on the next line.
		View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_18, container, false);
		setUpWaitingDialog();
		activity  = ((FillNewFormActivity) getActivity());
		customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
		edttxt_batch_id = (EditText)viewFragment.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);
		txtUploadFormData = (TextView)viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before any check, so it closes whichever check fails
				// below.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
				// Checks run in order: network, non-empty batch id, location available, non-zero
				// coordinates; the first that fails shows its own message and nothing is uploaded.
				if(isConnectedToInternet())
				{
					if(edttxt_batch_id.getText().toString()!=null && edttxt_batch_id.getText().toString().length()>0)
					{
						if(activity.gps.canGetLocation())
						{
							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();
							// A value of exactly 0 in either coordinate counts as no fix; for
							// example latitude 12.97 with longitude 0 shows the location alert
							// instead of uploading.
							if(latitude!=0 && longitude!=0)
							{
								// Coordinates are turned into strings by concatenation, so 12.97
								// is sent as "12.97"; the device id is Settings.Secure.ANDROID_ID.
								// All arguments are captured now, on the UI thread.
								FileUploadTask fileUploadTask = new FileUploadTask(activity.USER_ID+"", edttxt_batch_id.getText().toString(), activity.STRING_FILE_TYPE_PHOTO_BRANDING_2, activity.PhotoBranding2Selected_FILEPATH, latitude+"", longitude+"", Secure.getString(activity.getContentResolver(), Secure.ANDROID_ID), activity);
								fileUploadTask.execute();
							}
							else
							{
								showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
							}
						}
						else
						{
							// Location is off, so the activity's GPS helper shows its own settings
							// prompt.
							activity.gps.showSettingsAlert();
						}
					}
					else
					{
						Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();
					}
				}
				else
				{
					showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
				}
			}
		});
		
		PhotoBranding = (TextView)viewFragment.findViewById(R.id.textPhotoBranding);
		PhotoBranding.setTypeface(customFontBold);
		
		textPhotoBranding2 = (TextView)viewFragment.findViewById(R.id.textPhotoBranding2);
		textPhotoBranding2.setTypeface(customFontBold);
		txtPickPhotoBranding2 = (TextView)viewFragment.findViewById(R.id.txtPickPhotoBranding2);
		txtPickPhotoBranding2.setTypeface(customFontBold);
		txtRemovePhotoBranding2 = (TextView)viewFragment.findViewById(R.id.txtRemovePhotoBranding2);
		txtRemovePhotoBranding2.setTypeface(customFontBold);
		imageViewPhotoBranding2SelectedOrNot = (SquareImageView)viewFragment.findViewById(R.id.imageViewPhotoBranding2SelectedOrNot);
		
		// Read-only mode shows a saved entry: pick and remove are hidden, the batch id is locked,
		// and the upload button stays hidden as set above.
		if(activity.show_Details)
		{
			
			txtRemovePhotoBranding2.setVisibility(View.GONE);
			txtPickPhotoBranding2.setVisibility(View.GONE);
			
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
			System.out.println("PhotoBranding2Selected_FILEPATH---"+activity.PhotoBranding2Selected_FILEPATH);
			if(activity.PhotoBranding2Selected)
			{
			    activity.imageLoader.displayImage(activity.PhotoBranding2Selected_FILEPATH, imageViewPhotoBranding2SelectedOrNot, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						imageViewPhotoBranding2SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingStarted(imageUri, view);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						imageViewPhotoBranding2SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
			}
			else
			{
				imageViewPhotoBranding2SelectedOrNot.setImageResource(R.drawable.image_not_available);
			}
		}
		else
		{
			// For a new entry the shared selection is cleared first, so a path left from an
			// earlier form is not previewed or uploaded.
			activity.PhotoBranding2Selected = false;
			activity.PhotoBranding2Selected_FILEPATH = "";
			imageViewPhotoBranding2SelectedOrNot.setImageResource(R.drawable.image_not_available);
			txtRemovePhotoBranding2.setEnabled(false);
			txtPickPhotoBranding2.setEnabled(true);
			txtUploadFormData.setVisibility(View.GONE);
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
		}
		
		txtPickPhotoBranding2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen file comes back later through mMessageReceiver as a "file_selected"
				// broadcast tagged with this same file type.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type",activity.STRING_FILE_TYPE_PHOTO_BRANDING_2);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});
		
		txtRemovePhotoBranding2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remove resets exactly the same state as a successful upload does in
				// onPostExecute.
				activity.PhotoBranding2Selected = false;
				activity.PhotoBranding2Selected_FILEPATH = "";
				imageViewPhotoBranding2SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoBranding2.setEnabled(false);
				txtPickPhotoBranding2.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
			}
		});
		
		// This registration is paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));
		return viewFragment;
	}
	
	/**
	 * Builds a non-cancelable dialog whose positive button only dismisses it; a cancelling
	 * negative button is added only when showNegativeButton is true, and every caller here passes
	 * false. The title is set on the created dialog, so an empty title gives a dialog with just
	 * the message.
	 */
	private void showAlertView(String title,String message, String positiveButtonTitle, String negativeButtonTitle,Boolean showNegativeButton)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    if(showNegativeButton)
	    {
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
	    }
	    else
	    {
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
	
	/*********** Method To Check Internet Connection **************/

	public Boolean isConnectedToInternet() {
			
	    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // A null active network returns false; isConnectedOrConnecting also returns true for a
	    // network that is still coming up.
	    return activeNetwork != null  && activeNetwork.isConnectedOrConnecting();
	}
	
	
	@Override
	public void onDestroy() {
	  LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
	  super.onDestroy();
	}
	
	/*********** Upload File To Remote Server **************/
	
	
	//////// http post - start
	private class FileUploadTask extends AsyncTask<Void, Void, Integer> {
		 
			/**
			 * Inputs are fixed at construction so the background thread reads no views; the
			 * selection flag is the exception and is read from the activity inside doInBackground.
			 */
			private final String user_id, batch_id, field_name, file_name, latitude, longitude, device_id;
			private final Context context;
			/**
			 * Stays null unless the response parses and carries "message"; onPostExecute uses null
			 * to choose the generic failure text.
			 */
			private String toast_message = null;
			
			
			FileUploadTask(String user_id_f,String batch_id_f,String field_name_f,String file_name_f, String latitude_f, String longitude_f, String device_id_f, Context context_f) {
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
				if(waitProgressDialog != null)
				{
					waitProgressDialog.show();
				}
			}
			@Override
			protected Integer doInBackground(Void... params) {		
				// If the request throws, statusMain stays empty and status stays 0, so the JSON
				// parse below fails and 0 is returned.
				String statusMain ="";
				Integer status = 0;
				
				String urlString = context.getResources().getString(R.string.str_upload_service_url);
			    try
			    {
			          HttpClient client = new DefaultHttpClient();  
			          HttpPost post = new HttpPost(urlString);
			          MultipartEntity reqEntity = new MultipartEntity();
			        
			          // The form carries user_id, batch_id, lat, long and device_id, plus one part
			          // named by field_name that holds either the photo or an empty string.
			          reqEntity.addPart("user_id", new StringBody(user_id));
			          reqEntity.addPart("batch_id", new StringBody(batch_id));
			          reqEntity.addPart("lat", new StringBody(latitude));
			          reqEntity.addPart("long", new StringBody(longitude));
			          reqEntity.addPart("device_id", new StringBody(device_id));
			        
			          try{
			        	  // When no photo is selected, or building the file part throws, the part
			        	  // is still sent with an empty value, so the server always receives that
			        	  // field name.
			        	  if(activity.PhotoBranding2Selected)
			        	  {
			        		  File file = new File(file_name);
				              FileBody bin = new FileBody(file);
				              reqEntity.addPart(field_name, bin);
			             }
			        	  else
			        	  {
			        		  reqEntity.addPart(field_name, new StringBody(""));
			        	  }
			          }catch (Exception e) {
			                 e.printStackTrace();
			                 reqEntity.addPart(field_name, new StringBody(""));
			          }
			          post.setEntity(reqEntity);
			          HttpResponse response = client.execute(post);
			          HttpEntity resEntity = response.getEntity();
			          statusMain = EntityUtils.toString(resEntity);
			          // The connection manager is shut down only after the response body has been
			          // read into a string.
			          client.getConnectionManager().shutdown();
			          if (resEntity != null)
			          {
			              Log.i("RESPONSE",statusMain);
			          }
			    }
			    catch (Exception ex)
			    {
			          Log.e("Debug", "error: " + ex.getMessage(), ex);
			          Log.i("error","" + ex.getMessage());
			    }
			    System.out.println("response..."+statusMain);
			   try
			   {
				   // Expects a body like {"status":1,"message":"Uploaded"}, which returns 1 and
				   // later shows "Uploaded". If "message" is missing, getString throws after
				   // status was already set, so the status is kept but toast_message stays null.
				   JSONObject obj = new JSONObject(statusMain);
				   status = obj.getInt("status");
				   toast_message = obj.getString("message");
				   if(status==1)
				   {
					   
				   }
			   }catch(Exception e)
			   {
				   e.printStackTrace();
			   }
			    return status;
			}
		 
			@Override
			protected void onPostExecute(final Integer status) {
				super.onPostExecute(status);
				// The task can finish after the fragment is detached; in that case no dialog or
				// view is touched.
				if (!isAdded()) return;
				if(waitProgressDialog != null)
				{
					waitProgressDialog.dismiss();
				}
				// Status 0 covers both a server-reported failure and a network or parse failure;
				// the server's message is shown when present, otherwise the generic no-internet
				// string. Any non-zero status is handled as success.
				if(status==0)
				{
					if(toast_message!=null)
					{
						Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();
					}
					else
					{
						Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();
					}
				}
				else
				{
					// On success the shared selection is cleared and the pick state restored, the
					// same as the remove button.
					activity.PhotoBranding2Selected = false;
					activity.PhotoBranding2Selected_FILEPATH = "";
					imageViewPhotoBranding2SelectedOrNot.setImageResource(R.drawable.image_not_available);
					txtRemovePhotoBranding2.setEnabled(false);
					txtPickPhotoBranding2.setEnabled(true);
					txtUploadFormData.setVisibility(View.GONE);
					Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				}
			}
	}
	///// end of http post
	
	public void setUpWaitingDialog() {

        // ProgressDialog.show followed at once by dismiss creates the dialog without leaving it on
        // screen, ready for FileUploadTask to reuse.
        waitProgressDialog = ProgressDialog.show(getActivity(),  "Loading...", "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();

    }
	
}
