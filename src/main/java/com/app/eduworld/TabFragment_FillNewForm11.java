/*
 * Lets the user pick one viva-sheet image, preview it, and upload it together with the batch id,
 * GPS coordinates and device id as a multipart POST. Picking is requested through a local
 * "choose_file" broadcast. The chosen path comes back through a "file_selected" broadcast, which
 * mMessageReceiver stores in the host FillNewFormActivity's VivaSheets1Selected and
 * VivaSheets1Selected_FILEPATH fields before revealing the upload button. The upload click checks
 * connectivity, batch id and location, then runs FileUploadTask. After a nonzero server status,
 * the task clears the same shared selection fields, as the remove button does.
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

public class TabFragment_FillNewForm11 extends Fragment {

	TextView txtPickVivaSheets1,VivaSheets,txtRemoveVivaSheets1,txtUploadFormData,textVivaSheets1;

	SquareImageView imageViewVivaSheets1SelectedOrNot;
	/**
	 * Host activity set in onCreateView; it holds the selection state, BATCH_ID, gps and
	 * imageLoader shared with this tab.
	 */
	FillNewFormActivity activity;
	EditText edttxt_batch_id;

	Typeface customFontRegular,customFontBold;
	/**
	 * Built once in setUpWaitingDialog, then shown and dismissed around each FileUploadTask run.
	 */
	ProgressDialog waitProgressDialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_11,container,false);

		// Runs first because the upload task expects waitProgressDialog to already exist.
		setUpWaitingDialog();
		// The cast throws ClassCastException if this fragment is hosted by any other activity
		// type.
		activity=(FillNewFormActivity)getActivity();

		customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");

		edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
		edttxt_batch_id.setTypeface(customFontRegular);

		txtUploadFormData=(TextView)viewFragment.findViewById(R.id.txtUploadFormData);
		txtUploadFormData.setTypeface(customFontBold);
		// Starts hidden; only mMessageReceiver makes it visible, after a file for this slot is
		// chosen.
		txtUploadFormData.setVisibility(View.GONE);
		txtUploadFormData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hide keyboard
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Closes the keyboard opened from the batch id field before any toast, dialog or
				// upload follows.
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
				if(isConnectedToInternet())
				{
					// An empty batch id stops here with a toast instead of starting an upload.
					if(edttxt_batch_id.getText().toString()!=null&&edttxt_batch_id.getText().toString().length()>0)
					{
						// Without a location source the user is sent to the GPS settings alert and
						// nothing is uploaded.
						if(activity.gps.canGetLocation())
						{
							double latitude_main = activity.gps.getLatitude();
							double longitude_main = activity.gps.getLongitude();
							// Either coordinate being exactly 0.0 counts as no fix, so latitude
							// 0.0 with longitude 12.5 is rejected.
							if(latitude_main!=0.0&&longitude_main!=0.0)
							{
								// Coordinates become strings by concatenation, so 18.52 is sent as
								// "18.52"; the file path and flags are read from the activity at
								// click time.
								FileUploadTask uploadTask=new FileUploadTask(activity.USER_ID+"", edttxt_batch_id.getText().toString(), 
										activity.STRING_FILE_TYPE_VIVA_1, activity.VivaSheets1Selected_FILEPATH, latitude_main+"", longitude_main+"",
										Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID), activity);
								uploadTask.execute();
								
							}
							else
							{
								showAlertView("","Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),"", false);
							}

						}
						else
						{
							activity.gps.showSettingsAlert();
						}
					}
					else
					{
						Toast toast=Toast.makeText(activity, "Enter Bacth Id",Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				else
				{
					showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), 
							getResources().getString(R.string.str_no_internet_connection_dialog_message), 
							getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text),"", false);

				}			
			}
		});
		VivaSheets=(TextView)viewFragment.findViewById(R.id.textVivaSheets);
		VivaSheets.setTypeface(customFontBold);

		textVivaSheets1=(TextView)viewFragment.findViewById(R.id.textVivaSheets1);
		textVivaSheets1.setTypeface(customFontBold);
		txtPickVivaSheets1=(TextView)viewFragment.findViewById(R.id.txtPickVivaSheets1);
		txtPickVivaSheets1.setTypeface(customFontBold);        
		txtRemoveVivaSheets1=(TextView)viewFragment.findViewById(R.id.txtRemoveVivaSheets1);
		txtRemoveVivaSheets1.setTypeface(customFontBold);
		imageViewVivaSheets1SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewVivaSheets1SelectedOrNot);

		if(activity.show_Details)
		{
			txtRemoveVivaSheets1.setVisibility(View.GONE);
			txtPickVivaSheets1.setVisibility(View.GONE);
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
			System.out.println("VivaSheets1Selected_FILEPATH---"+activity.VivaSheets1Selected_FILEPATH);
			if(activity.VivaSheets1Selected)
			{
				activity.imageLoader.displayImage(activity.VivaSheets1Selected_FILEPATH,imageViewVivaSheets1SelectedOrNot, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The placeholder covers the slot while loading and again if loading
						// fails.
						imageViewVivaSheets1SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingStarted(imageUri, view);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						imageViewVivaSheets1SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
			}
			else
			{
				imageViewVivaSheets1SelectedOrNot.setImageResource(R.drawable.image_not_available);
			}
		}
		else
		{
			// New-entry mode wipes any earlier selection held in the activity so an old path
			// cannot be uploaded from this tab.
			activity.VivaSheets1Selected=false;
			activity.VivaSheets1Selected_FILEPATH="";
			imageViewVivaSheets1SelectedOrNot.setImageResource(R.drawable.image_not_available);
			txtRemoveVivaSheets1.setEnabled(false);
			txtPickVivaSheets1.setEnabled(true);
			txtUploadFormData.setVisibility(View.GONE);
			edttxt_batch_id.setText(""+activity.BATCH_ID);
			edttxt_batch_id.setEnabled(false);
		}

		txtPickVivaSheets1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file_type extra names this slot; the reply is matched on that same value in
				// mMessageReceiver.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type",activity.STRING_FILE_TYPE_VIVA_1);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});

		txtRemoveVivaSheets1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resets to the same state the upload task sets after a nonzero server status.
				activity.VivaSheets1Selected=false;
				activity.VivaSheets1Selected_FILEPATH="";
				imageViewVivaSheets1SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemoveVivaSheets1.setEnabled(false);
				txtPickVivaSheets1.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);

			}
		});
		// Paired with the unregister call in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
				new IntentFilter("file_selected"));
		return viewFragment;
	}

	/**
	 * Ignores broadcasts without extras or whose file_type differs, compared without case, so
	 * selections meant for other slots leave this tab untouched. Any exception while handling is
	 * swallowed.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				if (intent.getExtras() != null)
				{
					Bundle b = intent.getExtras();
					String file_type = b.getString("file_type");
					if (file_type!=null&&file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_VIVA_1))
					{
						activity.VivaSheets1Selected=true;
						activity.VivaSheets1Selected_FILEPATH=b.getString("file_path");
						txtRemoveVivaSheets1.setEnabled(true);
						txtPickVivaSheets1.setEnabled(false);
						activity.imageLoader.displayImage("file://"+activity.VivaSheets1Selected_FILEPATH,imageViewVivaSheets1SelectedOrNot, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								imageViewVivaSheets1SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}
						});
						txtUploadFormData.setVisibility(View.VISIBLE);
					}

				}
			}
			catch(Exception e)
			{
			}

		}
	};

	/**
	 * With needOption true a second button is added that cancels the dialog; the positive buttons
	 * only close it. The dialog is not cancelable, so a button must be pressed.
	 */
	private void showAlertView(String title,String message,String button_1,String button_2,Boolean needOption) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		if(needOption)
		{
			builder.setMessage(message).setCancelable(false).setPositiveButton(button_1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id) {
				}
			}).setNegativeButton(button_2,new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel(); 
				}
			}); 
		}
		else
		{

			builder.setMessage(message).setCancelable(false).setPositiveButton(button_1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}
		AlertDialog alert=builder.create();
		alert.setTitle(title);
		alert.show();
	}

	/**
	 * Returns false when there is no active network, and true while one is connected or still
	 * connecting.
	 */
	public   Boolean isConnectedToInternet()
	{
		ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Shows and then immediately dismisses the dialog, so the instance exists for
	 * FileUploadTask.onPreExecute to show again. Setting it non-cancelable keeps the user from
	 * dismissing it mid-upload.
	 */
	public void setUpWaitingDialog()
	{
		// Shows and then immediately dismisses the dialog, so the instance exists for
		// FileUploadTask.onPreExecute to show again. Setting it non-cancelable keeps the
		// user from dismissing it mid-upload.
		waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();

	}
	
	/**
	 * Sends the form fields as a multipart POST off the main thread and returns the server's
	 * integer status. The constructor values are fixed when the task is created, but
	 * activity.VivaSheets1Selected is read again when the request is built.
	 */
	private class FileUploadTask extends AsyncTask<Void, Void, Integer> {

		private final String user_id,batch_id,field_name,file_name,latitude,longitude,device_id;
		private String toast_message=null;
		private final Context context;

		FileUploadTask(String user_id_f,String batch_id_f,String field_name_f,String file_name_f,String latitude_f,String longitude_f,
				String device_id_f,Context context_f)
		{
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
			if(waitProgressDialog!=null){
				waitProgressDialog.show();
			}

		}

		@Override
		protected Integer doInBackground(Void... params) {

			// Status starts at 0, which onPostExecute treats as failure; it stays 0 when the
			// request or the JSON parsing fails.
			String statusMain="";
			Integer status=0;
			// The endpoint comes from a string resource, not from code.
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

				try {
					// Attaches the file under field_name, or an empty text part when nothing is
					// selected. If building the file part throws, the empty part is used so the
					// request is still sent.
					if(activity.VivaSheets1Selected)
					{
						File file = new File(file_name);
						FileBody bin = new FileBody(file);
						reqEntity.addPart(field_name, bin);
					}
					else
					{
						reqEntity.addPart(field_name, new StringBody(""));
					}
				}
				catch(Exception ex) 
				{
					ex.printStackTrace();
					reqEntity.addPart(field_name, new StringBody(""));
				}

				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);
				HttpEntity resEntity = response.getEntity();
				// The body is read before the connection manager is shut down, because the
				// shutdown releases the connection the entity streams from.
				statusMain=EntityUtils.toString(resEntity);
				client.getConnectionManager().shutdown();
				if (resEntity != null) {
					Log.i("RESPONSE",statusMain);
				}
			}
			catch (Exception ex){
				Log.e("Debug", "error: " + ex.getMessage(), ex);
				Log.i("error", "" + ex.getMessage());
			}

			System.out.println("response..."+statusMain);

			// Expects a body like {"status":1,"message":"Uploaded"}, which gives status 1 and that
			// message. A missing message leaves toast_message null, while status keeps any value
			// already parsed.
			try
			{
				JSONObject obj = new JSONObject(statusMain);
				status = obj.getInt("status");
				toast_message= obj.getString("message");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			return status;
		}

		@Override
		protected void onPostExecute(final Integer status) {
			super.onPostExecute(status);
			// If the fragment has been detached while the request ran, the result is dropped
			// without touching views or the dialog.
			if (!isAdded()) return;
			if(waitProgressDialog!=null){
				waitProgressDialog.dismiss();
			}

			// Status 0 covers both a server-reported failure and a failed or unparsable request.
			// The server message is shown when one was parsed; otherwise the no-internet text is
			// shown.
			if(status==0) {
				if(toast_message!=null)
				{
					Toast toast=Toast.makeText(context, toast_message,Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					Toast toast=Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection),Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			else
			{

				// Any nonzero status counts as success here, so a 2 also clears the selection and
				// hides the upload button.
				activity.VivaSheets1Selected=false;
				activity.VivaSheets1Selected_FILEPATH="";
				imageViewVivaSheets1SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemoveVivaSheets1.setEnabled(false);
				txtPickVivaSheets1.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
				Toast toast=Toast.makeText(context, toast_message,Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

}
