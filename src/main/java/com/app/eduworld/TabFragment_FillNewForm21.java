/*
 * Lets the user attach one photo to a form, then uploads it as a multipart POST together with the
 * batch id, GPS coordinates and device id. Picking is handed off: tapping pick sends a local
 * "choose_file" broadcast, and the chosen path comes back as a "file_selected" broadcast handled
 * by mMessageReceiver. The selection lives on the host activity in PhotoTheory3Selected and
 * PhotoTheory3Selected_FILEPATH, which the upload task reads again on its background thread. When
 * the server answers with a nonzero status, the task clears that state and hides the upload
 * button, while show_Details mode shows the stored image read-only.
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

public class TabFragment_FillNewForm21 extends Fragment {

    /**
     * Cast from getActivity() in onCreateView, so every handler here requires the host to be a
     * FillNewFormActivity.
     */
    FillNewFormActivity activity;

    /**
     * Built and dismissed at once by setUpWaitingDialog, so FileUploadTask can show it again while
     * uploading.
     */
    ProgressDialog waitProgressDialog;
	
	Typeface customFontRegular;
    Typeface customFontBold;
	
	EditText edttxt_batch_id;
	TextView txtUploadFormData, PhotoTheory;
	TextView textPhotoTheory3;
	TextView txtPickPhotoTheory3,txtRemovePhotoTheory3;
	SquareImageView imageViewPhotoTheory3SelectedOrNot;

	/**
	 * Takes the path of a chosen file, enables remove, disables pick, previews the image and
	 * reveals the upload button. Any exception is swallowed, so a malformed broadcast changes
	 * nothing visible.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getExtras() != null) {
					Bundle extras = intent.getExtras();
					String file_type = extras.getString("file_type");
					if (file_type != null) {
						// The match ignores case; a broadcast carrying any other file_type leaves
						// this tab unchanged.
						if (file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_THEORY_3)) {
							activity.PhotoTheory3Selected = true;
							activity.PhotoTheory3Selected_FILEPATH = extras.getString("file_path");
							txtRemovePhotoTheory3.setEnabled(true);
							txtPickPhotoTheory3.setEnabled(false);
							activity.imageLoader.displayImage("file://" + activity.PhotoTheory3Selected_FILEPATH, imageViewPhotoTheory3SelectedOrNot, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
									imageViewPhotoTheory3SelectedOrNot.setImageResource(R.drawable.image_not_available);
									super.onLoadingStarted(imageUri, view);
								}
							});
							txtUploadFormData.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_21, container, false);

        // Runs before activity is assigned, which is why it uses getActivity() directly.
        setUpWaitingDialog();

		activity = (FillNewFormActivity)getActivity();

		customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
		
		edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);

		txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		// Hidden until a file is selected, so an upload cannot start without a chosen photo.
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the keyboard opened by the batch id field before any toast or dialog
				// appears.
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
				
				if (isConnectedToInternet()) {			
					// An empty batch id shows a toast and nothing is sent.
					if ((edttxt_batch_id.getText().toString() != null) && (edttxt_batch_id.getText().toString().length()) > 0) {
						if (activity.gps.canGetLocation()) {
							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();
							// Exactly 0.0 on either axis counts as no fix; e.g. latitude 12.9 with
							// longitude 0.0 shows "Unable To Get Your Location." instead of
							// uploading.
							if(latitude !=0.0 && longitude !=0.0){
								// Numbers become strings by concatenation, e.g. 12.97 becomes
								// "12.97". The activity is passed as the task's Context.
								FileUploadTask fileUploadTask =  new FileUploadTask(
										activity.USER_ID+"",
										edttxt_batch_id.getText().toString(),
										activity.STRING_FILE_TYPE_PHOTO_THEORY_3,
										activity.PhotoTheory3Selected_FILEPATH,
										latitude+"", 
										longitude+"", 
										Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID),
										activity);
								fileUploadTask.execute();
							}else{
								showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
							}
								
						} else {
							// When location cannot be read, the gps helper shows its settings
							// prompt and no upload starts.
							activity.gps.showSettingsAlert();
						}
					} else {
						Toast toast = Toast.makeText(activity,"Enter Bacth Id", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				} else {
					showAlertView(
							getResources().getString(R.string.str_no_internet_connection_dialog_title),
							getResources().getString(R.string.str_no_internet_connection_dialog_message),
							getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), 
							"",
							false);
				}
			}
		});

		PhotoTheory = (TextView) viewFragment.findViewById(R.id.textPhotoTheory);
        PhotoTheory.setTypeface(customFontBold);
        		
		textPhotoTheory3 = (TextView) viewFragment.findViewById(R.id.textPhotoTheory3);
		textPhotoTheory3.setTypeface(customFontBold);
		
		txtPickPhotoTheory3 = (TextView) viewFragment.findViewById(R.id.txtPickPhotoTheory3);
        txtPickPhotoTheory3.setTypeface(customFontBold);
	    
		txtRemovePhotoTheory3 = (TextView) viewFragment.findViewById(R.id.txtRemovePhotoTheory3);
		txtRemovePhotoTheory3.setTypeface(customFontBold);
		
		imageViewPhotoTheory3SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewPhotoTheory3SelectedOrNot);

		// In details mode pick and remove are hidden and the batch id is locked. The upload button
		// stays hidden from the earlier setVisibility unless a file_selected broadcast arrives.
		if(activity.show_Details){

			txtRemovePhotoTheory3.setVisibility(View.GONE);
			txtPickPhotoTheory3.setVisibility(View.GONE);
			
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
			
			System.out.println("PhotoTheory3Selected_FILEPATH---"+activity.PhotoTheory3Selected_FILEPATH);
			if (activity.PhotoTheory3Selected) {
				activity.imageLoader.displayImage(activity.PhotoTheory3Selected_FILEPATH,
						imageViewPhotoTheory3SelectedOrNot,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,View view) {
								imageViewPhotoTheory3SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
								imageViewPhotoTheory3SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingFailed(imageUri, view, failReason);
							}
						});
			}else{
				imageViewPhotoTheory3SelectedOrNot.setImageResource(R.drawable.image_not_available);
			}
		}else{
			
			// Otherwise any earlier selection is cleared each time the view is created, so the
			// shared activity fields start empty for this tab.
			activity.PhotoTheory3Selected = false;
			activity.PhotoTheory3Selected_FILEPATH="";
			imageViewPhotoTheory3SelectedOrNot.setImageResource(R.drawable.image_not_available);

			txtRemovePhotoTheory3.setEnabled(false);
			txtPickPhotoTheory3.setEnabled(true);

			txtUploadFormData.setVisibility(View.GONE);
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);

		}

		
		// The file type travels with the request; the result arrives later as a "file_selected"
		// broadcast handled by mMessageReceiver.
		txtPickPhotoTheory3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type",activity.STRING_FILE_TYPE_PHOTO_THEORY_3);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});
		
		// Resets the same state as a fresh view and as a successful upload, so all three must stay
		// in step.
		txtRemovePhotoTheory3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				activity.PhotoTheory3Selected = false;
				activity.PhotoTheory3Selected_FILEPATH="";
				imageViewPhotoTheory3SelectedOrNot.setImageResource(R.drawable.image_not_available);

				txtRemovePhotoTheory3.setEnabled(false);
				txtPickPhotoTheory3.setEnabled(true);

				txtUploadFormData.setVisibility(View.GONE);

			}
		});

		// Paired with the unregister in onDestroy; the receiver touches views, so it only updates
		// this fragment's view while registered.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));
		return viewFragment;

	}
	
	/**
	 * negative_button_flag chooses between a one-button and a two-button dialog. The positive
	 * handler is empty, so the button only closes the dialog. Being non-cancelable, it can only be
	 * closed with a button.
	 */
	private void showAlertView(String title, String message, String positive_button, String negative_button, Boolean negative_button_flag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (negative_button_flag) {
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(positive_button,	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,final int id) {
						}
					})
					.setNegativeButton(negative_button,	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,final int id) {
							dialog.cancel();
						}
					});
		} else {
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(positive_button,	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,final int id) {
						}
					});
		}
		final AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.show();
	}
	
	/**
	 * A network that is still connecting also counts as online.
	 */
	public Boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return ((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting()));
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Showing and then dismissing leaves a built dialog that onPreExecute can show again without
	 * creating a new one.
	 */
	public void setUpWaitingDialog(){
		waitProgressDialog = ProgressDialog.show(getActivity(),
				"Loading...", "Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}


	/**
	 * Holds every value captured at click time except the selection flag, which doInBackground
	 * reads from the activity while running.
	 */
	private class FileUploadTask extends AsyncTask<Void, Void, Integer> {
		private final String user_id, batch_id, field_name, file_name, latitude, longitude, device_id;
		private String toast_message = null;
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
			if(waitProgressDialog!=null) waitProgressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String statusMain = ""; 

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

				// When no photo is flagged, or building the file part throws, the field is sent as
				// an empty string so the request still carries that field name.
				try {
					if(activity.PhotoTheory3Selected){
						File file = new File(file_name);
						FileBody bin = new FileBody(file);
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
				// The body is read into a string before the connection manager shuts down.
				statusMain = EntityUtils.toString(resEntity);
				client.getConnectionManager().shutdown();
				if (resEntity != null) {
					Log.i("RESPONSE", statusMain);
				}
			}
			catch (Exception ex) {
				Log.e("Debug", "error: " + ex.getMessage(), ex);
				Log.i("error", "" + ex.getMessage());
			} 
			System.out.println("response..."+statusMain);

			// E.g. {"status":1,"message":"Saved"} returns 1 and sets toast_message to "Saved". If
			// "status" parses but "message" is missing, status keeps the parsed value while
			// toast_message stays null.
			try {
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
			// If the fragment is no longer added, this returns before touching the views or the
			// dialog.
			if (!isAdded()) return;
			if(waitProgressDialog!=null) waitProgressDialog.dismiss();

			// 0 covers both a server failure and no response; the server's message is shown when
			// present, otherwise the generic no-internet text.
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

				// Any nonzero status counts as success: the selection is cleared, pick is
				// re-enabled and the upload button is hidden before the server message is shown.
				activity.PhotoTheory3Selected = false;
				activity.PhotoTheory3Selected_FILEPATH="";
				imageViewPhotoTheory3SelectedOrNot.setImageResource(R.drawable.image_not_available);

				txtRemovePhotoTheory3.setEnabled(false);
				txtPickPhotoTheory3.setEnabled(true);

				txtUploadFormData.setVisibility(View.GONE);

				
				Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				
			}

		}
	}
}
