/*
 * A form tab that lets the user pick one front photo, preview it, and upload it together with the
 * batch id, user id, GPS coordinates and device id as a multipart POST. The pick button sends a
 * local "choose_file" broadcast, and a later "file_selected" broadcast carrying file_type and
 * file_path is handled by mMessageReceiver. That receiver stores the path in the host activity's
 * shared fields PhotoFront1Selected and PhotoFront1Selected_FILEPATH and reveals the upload
 * button. Clicking upload checks connectivity, the batch id and the location, then starts
 * FileUploadTask, which posts the data, reads a JSON status and resets the selection on success.
 * The receiver is registered in onCreateView and unregistered in onDestroy.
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

public class TabFragment_FillNewForm15 extends Fragment 
{
	/**
	 * Host activity cast once in onCreateView; it owns the state shared with the upload task: the
	 * selection flag, file path, user and batch ids, GPS helper and image loader.
	 */
	FillNewFormActivity activity;
	
	//Declarations
		Typeface customFontRegular,customFontBold;
		/**
		 * Built in setUpWaitingDialog, then shown and dismissed by FileUploadTask around the
		 * network call.
		 */
		ProgressDialog waitProgressDialog;
		EditText edttxt_batch_id;
		TextView PhotoFront,textPhotoFront1,txtPickPhotoFront1,txtRemovePhotoFront1;
		TextView txtUploadFormData;
		/**
		 * Shows either the chosen photo or the image_not_available placeholder.
		 */
		SquareImageView imageViewPhotoFront1SelectedOrNot ;
		
		
	//Load Only When Fragment Ready
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_15, container, false);
		
		// Runs before activity is assigned; setUpWaitingDialog calls getActivity() itself, so it
		// does not depend on that field.
		setUpWaitingDialog();
		// Throws ClassCastException if this fragment is hosted by any other activity type.
		activity = (FillNewFormActivity)getActivity();
		
		//Setup fonts
		customFontRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(activity.getAssets(),"fonts/Roboto-Bold.ttf");
		
		edttxt_batch_id = (EditText)viewFragment.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);
		
		//Setup "Upload Form Data TextView"
		txtUploadFormData = (TextView)viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		// Stays hidden until the receiver records a selected photo.
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the keyboard so the toast or dialog that follows is not covered.
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
				
				// Four gates in order: network, non-empty batch id, location available, non-zero
				// coordinates; each failure shows its own message and no upload starts.
				if(isConnectedToInternet())
				{
					// toString() never returns null here, so only the length test matters: an
					// empty field gives the "Enter Bacth Id" toast.
					if(edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length()>0)
					{
						//Check Whether GPS Enabled or Not
			            if (activity.gps.canGetLocation()) 
			            {
			            	double latitude = activity.gps.getLatitude();
			                double longitude = activity.gps.getLongitude();
			                
			                // A coordinate of exactly 0.0 counts as no fix; for example latitude
			                // 12.5 with longitude 0.0 is rejected.
			                if(latitude != 0.0 && longitude != 0.0)
			                {
			                	// Coordinates become strings by concatenation, the device id comes
			                	// from ANDROID_ID, and the activity serves as the task's Context.
			                	FileUploadTask fileUploadTask = new FileUploadTask
			                																(
			                																	""+activity.USER_ID,
			                																	edttxt_batch_id.getText().toString(),
			                																	activity.STRING_FILE_TYPE_PHOTO_FRONT_1,activity.PhotoFront1Selected_FILEPATH,
			                																	""+latitude,
			                																	""+longitude,
			                																	Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
			                																	
			                																	activity
			                																);
								// Runs in the background; the click handler returns at once.
								fileUploadTask.execute();
			                }
			                else
			                {
			                	// Empty title, and the negative button is unused because
			                	// showNegativeButton is false.
			                	showAlertView
												(
													"",
													"Unable To Get Your Location.", 
													getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),
													"",
													false
												);
			                }
			                
			            }else
			            {
			            	// Can't get location.
		                    // GPS or network is not enabled.
		                    // Ask user to enable GPS/network in settings.
		                    activity.gps.showSettingsAlert();
			            }
						//Check Whether GPS Enabled or Not
					}else
					{
						Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER,0,0);
						toast.show();
					}
				}else
				{
					showAlertView
									(
											getResources().getString(R.string.str_no_internet_connection_dialog_title),
											getResources().getString(R.string.str_no_internet_connection_dialog_message), 
											getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),
											"",
											false
									);
					
					
				}
				
				
			}
		});
		//Setup "Upload Form Data TextView"
		
		PhotoFront  = (TextView)viewFragment.findViewById(R.id.textPhotoFront);
		PhotoFront.setTypeface(customFontBold);
		
		textPhotoFront1  = (TextView)viewFragment.findViewById(R.id.textPhotoFront1);
		textPhotoFront1.setTypeface(customFontBold);
		
		txtPickPhotoFront1  = (TextView)viewFragment.findViewById(R.id.txtPickPhotoFront1);
		txtPickPhotoFront1.setTypeface(customFontBold);
		
		txtRemovePhotoFront1  = (TextView)viewFragment.findViewById(R.id.txtRemovePhotoFront1);
		txtRemovePhotoFront1.setTypeface(customFontBold);
		
		imageViewPhotoFront1SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewPhotoFront1SelectedOrNot);
		
		if(activity.show_Details)
		{
			txtRemovePhotoFront1.setVisibility(View.GONE);
			txtPickPhotoFront1.setVisibility(View.GONE);
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
			
			System.out.println("PhotoFront1Selected_FILEPATH---"+activity.PhotoFront1Selected_FILEPATH);
			
			if(activity.PhotoFront1Selected)
			{
				// The placeholder is shown while loading and again if loading fails.
				activity.imageLoader.displayImage(activity.PhotoFront1Selected_FILEPATH, imageViewPhotoFront1SelectedOrNot,new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view) 
					{
						imageViewPhotoFront1SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingStarted(imageUri, view);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) 
					{
						imageViewPhotoFront1SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
			}else
			{
				imageViewPhotoFront1SelectedOrNot.setImageResource(R.drawable.image_not_available);
			}
		}else
		{
			//Reset the selected photo
			activity.PhotoFront1Selected = false;
			// New-form branch: clears any selection left in the shared activity state so an
			// earlier photo does not carry into this form.
			activity.PhotoFront1Selected_FILEPATH = "";
			
			imageViewPhotoFront1SelectedOrNot.setImageResource(R.drawable.image_not_available);
			txtRemovePhotoFront1.setEnabled(false);
			txtPickPhotoFront1.setEnabled(true);
			txtUploadFormData.setVisibility(View.GONE);
			
			// The field is prefilled and disabled in both branches, so its text always comes from
			// activity.BATCH_ID.
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
		}
		
		
		
		txtPickPhotoFront1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// file_type tells the receiver of "choose_file" which slot is being filled; the
				// result comes back as a "file_selected" broadcast.
				Intent intent = new Intent("choose_file");
            	intent.putExtra("file_type", activity.STRING_FILE_TYPE_PHOTO_FRONT_1);
            	LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});
		
		txtRemovePhotoFront1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Returns everything to the no-photo state: flag and path cleared, remove
				// disabled, pick enabled, upload hidden.
				activity.PhotoFront1Selected = false;
				activity.PhotoFront1Selected_FILEPATH = "";
				imageViewPhotoFront1SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoFront1.setEnabled(false);
				txtPickPhotoFront1.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
			}
		});
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "file_selected".
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));
		
		return viewFragment;
	}
	// Our handler for received Intents. This will be called whenever an Intent
    // with an action named "file_selected" is broadcasted.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	// Ignores intents with no extras, no file_type, or a file_type for another slot
        	// (compared case-insensitively); any exception is swallowed without feedback.
        	try
        	{
        		if(intent.getExtras() != null)
            	{
            		Bundle b = intent.getExtras();
            		
            		String file_type = b.getString("file_type");
            		if(file_type != null)
            		{
            			if(file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_FRONT_1))
                		{
                    		activity.PhotoFront1Selected = true;
                    		activity.PhotoFront1Selected_FILEPATH = b.getString("file_path");
                    		txtRemovePhotoFront1.setEnabled(true);
            				txtPickPhotoFront1.setEnabled(false);
            				
            				//Show Bitmap on screen if selected
            				activity.imageLoader.displayImage("file://"+activity.PhotoFront1Selected_FILEPATH, imageViewPhotoFront1SelectedOrNot,new SimpleImageLoadingListener()
            				{
            					@Override
            					public void onLoadingStarted(String imageUri, View view) 
            					{
            						imageViewPhotoFront1SelectedOrNot.setImageResource(R.drawable.image_not_available);
            						super.onLoadingStarted(imageUri, view);
            					}
            				});
                    		// This is the only place the upload button becomes visible.
                    		txtUploadFormData.setVisibility(View.VISIBLE);
                    		
                    	}
            		}
            	}
        	}catch(Exception e)
        	{
        		
        	}
        }
    };
	//Dialog to Show Alert
		private void showAlertView(String title,String message,String positiveButtonTitle,String negativeButtonTitle,Boolean showNegativeButton)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The flag decides whether a cancel button is added; the positive button has an empty
			// handler and just closes the dialog.
			if(showNegativeButton)
			{
				builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{}
				}).setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				});
			}else
			{
				// Not cancelable, so the back key cannot dismiss it; only the button can.
				builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{}
				});
			}
			
			AlertDialog alert = builder.create();
			// The title is set on the built dialog rather than on the builder.
			alert.setTitle(title);
			alert.show();
		}
	//Dialog to Show Alert
		
	//Check Internet Connection
		public Boolean isConnectedToInternet()
		{
			ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// A network that is still connecting also counts as connected.
			if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) 
			{
				return true;
			}
			else 
			{
				return false;
			}
		}
	//Check Internet Connection
	@Override
	public void onDestroy() 
	{
		// Removes the receiver registered in onCreateView so it stops touching this fragment's
		// views.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}	
	//Setup Waiting Dialog
	public void setUpWaitingDialog()
	{
		// The dialog is created and dismissed at once so that FileUploadTask can show and
		// dismiss the same instance later.
		waitProgressDialog = ProgressDialog.show(getActivity(),"Loading...","Please wait...",false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}
	/**
	 * Background upload of one form submission. The constructor captures its inputs on the UI
	 * thread; doInBackground builds and sends the request and parses the reply; onPostExecute
	 * updates the UI from the status.
	 */
	private class FileUploadTask extends AsyncTask<Void, Void, Integer> 
	{
		/**
		 * Remains null unless the reply JSON holds "message"; onPostExecute uses null to choose
		 * fallback text.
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
		
		FileUploadTask(String user_id_f,String batch_id_f,String field_name_f,
								String file_name_f,String latitude_f,String longitude_f,String device_id_f,Context context_f) 
		{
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
		protected void onPreExecute()
		{
			super.onPreExecute();
			if(waitProgressDialog != null)
			{
				// Reuses the single dialog instance prepared in setUpWaitingDialog.
				waitProgressDialog.show();
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) 
		{
			// If the request fails, statusMain stays empty, JSON parsing throws, and status stays
			// 0, so network errors and a server status of 0 follow the same path.
			String statusMain = "";
			Integer status = 0;
			
			// The endpoint comes from a string resource.
			String urlString = context.getResources().getString(R.string.str_upload_service_url);
			
		    try 
		    {
		        HttpClient client = new DefaultHttpClient();
		        HttpPost post = new HttpPost(urlString);
		
		        MultipartEntity reqEntity = new MultipartEntity();
		        reqEntity.addPart("user_id", new StringBody(user_id));
		        reqEntity.addPart("batch_id", new StringBody(batch_id));
		        reqEntity.addPart("lat", new StringBody(latitude));
		        reqEntity.addPart("long", new StringBody(longitude));
		        reqEntity.addPart("device_id", new StringBody(device_id));
		      
		        try
		        {
		        	// The selection flag is read from the activity at send time, not captured at
		        	// construction; with no photo, an empty string part is sent under the same
		        	// field name.
		        	if(activity.PhotoFront1Selected)
		        	{
		        		File file = new File(file_name);
			            FileBody bin = new FileBody(file);
			            reqEntity.addPart(field_name, bin);
		        	}else
		        	{
		        		reqEntity.addPart(field_name, new StringBody(""));
		        	}
		        	
		        }catch(Exception e)
		        {
		        	e.printStackTrace();
		        	// If attaching the file throws, an empty part replaces it and the request is
		        	// still sent.
		        	reqEntity.addPart(field_name, new StringBody(""));
		        }
		        
		        post.setEntity(reqEntity);
		        HttpResponse response = client.execute(post);
		        
		        HttpEntity resEntity = response.getEntity();
		        statusMain = EntityUtils.toString(resEntity);
		        // The connection manager is shut down after the body has been read into a string.
		        client.getConnectionManager().shutdown();
		        if (resEntity != null) 
		        {
		            Log.i("RESPONSE",statusMain);
		        }
		    }
		    catch (Exception ex) 
		    {
		        Log.e("Debug", "error: " + ex.getMessage(), ex);
		        Log.i("error", "" + ex.getMessage());
		    }
		    System.out.println("response..."+statusMain);
		    
			try 
			{
				// Expects a reply like {"status":1,"message":"..."}; status is read first, so for
				// {"status":1} status is 1 and toast_message stays null when getString throws.
				JSONObject obj  = new JSONObject(statusMain);
				status = obj.getInt("status");
				toast_message = obj.getString("message");
				
				if(status == 1)
				{
					
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			return status;
		}
		
		@Override
		protected void onPostExecute(Integer status)
		{
			super.onPostExecute(status);
			// If the fragment is no longer attached, the task returns before touching the dialog
			// or views.
			if (!isAdded()) return;
			if(waitProgressDialog != null)
			{
				waitProgressDialog.dismiss();
			}
			// 0 means failure or an unreadable reply; every non-zero status, not just 1, takes the
			// success branch.
			if(status == 0)
			{
				if(toast_message != null)
				{
					Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER,0,0);
					toast.show();
				}else
				{
					// Fallback text when the server gave no message, for example when there was no
					// response at all.
					Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER,0,0);
					toast.show();
				}
			}
			else
			{
				//Upload done, reset the selected photo
				activity.PhotoFront1Selected = false;
				// Success clears the shared selection and restores the buttons, the same way the
				// remove button does.
				activity.PhotoFront1Selected_FILEPATH = "";
				imageViewPhotoFront1SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoFront1.setEnabled(false);
				txtPickPhotoFront1.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
				Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER,0,0);
				toast.show();
			}
		}
	}
	
}
