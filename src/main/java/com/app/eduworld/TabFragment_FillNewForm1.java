/*
 * Lets the user attach one attendance-sheet image to a form, preview it and upload it with the
 * batch id, GPS coordinates and device id. Selection state lives on the host FillNewFormActivity
 * (AttendanceSheet1Selected and AttendanceSheet1Selected_FILEPATH), so the click handlers, the
 * broadcast receiver and the upload task all read and reset the same fields. The flow runs in
 * order: the pick button broadcasts "choose_file", a "file_selected" broadcast stores the path,
 * shows the preview and reveals the upload button, and the upload click checks network, batch id
 * and location before starting FileUploadTask. A reply with a nonzero status clears the selection
 * so the form returns to its empty state.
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

public class TabFragment_FillNewForm1 extends Fragment {
	FillNewFormActivity activity;
	TextView textAttendanceSheet, textAttendanceSheet1,
			txtPickAttendanceSheet1, txtUploadFormData,
			txtRemoveAttendanceSheet1;

	EditText edttxt_batch_id;
	SquareImageView imageViewAttendanceSheet1SelectedOrNot;
	Typeface customFontRegular, customFontBold;

	/**
	 * One dialog instance, built hidden in setUpWaitingDialog, is shown in onPreExecute and
	 * dismissed in onPostExecute of the upload task.
	 */
	ProgressDialog waitProgressDialog;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_1, container,
				false);

		// Runs before this.activity is assigned because it only needs getActivity(), not the cast
		// host.
		setUpWaitingDialog();
		this.activity = (FillNewFormActivity) this.getActivity();
		this.customFontRegular = Typeface.createFromAsset(  this.activity.getAssets(), "fonts/Roboto-Light.ttf");
		this.customFontBold = Typeface.createFromAsset(  this.activity.getAssets(), "fonts/Roboto-Bold.ttf");
		
		
		

		//edit text Batch ID
		this.edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);
		this.edttxt_batch_id.setTypeface(this.customFontRegular);
		
		
		
		// upload button
		this.txtUploadFormData = (TextView) viewFragment
				.findViewById(R.id.txtUploadFormData);
		this.txtUploadFormData.setTypeface(this.customFontBold);
		this.txtUploadFormData.setVisibility(View.GONE);
		// The button starts hidden and becomes visible only once the receiver has stored a picked
		// file.
		txtUploadFormData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The keyboard is hidden first so toasts and alerts from the checks below are not
				// covered by it.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
			    
			    
				if(isConnectedToInternet())
				{
					// An empty batch id stops here with a centred toast, and no location or
					// network request is made.
					if(edttxt_batch_id.getText().toString()!=null && edttxt_batch_id.getText().toString().length()>0)
					{

						if(activity.gps.canGetLocation() )
						{

							double latitude = activity.gps.getLatitude();
							double longitude = activity.gps.getLongitude();
							// Either coordinate being exactly 0 counts as having no fix, e.g.
							// latitude 12.9 with longitude 0 goes to the alert below.
							if( (latitude!=0 && longitude!=0 ))
							{
								// Coordinates become text by string concatenation, e.g. 12.5
								// becomes "12.5". The file type constant is passed as the
								// multipart part name and the stored path as the file to send.
								FileUploadTask fileUploadTask = new FileUploadTask(""
										+ activity.USER_ID, edttxt_batch_id.getText().toString(), activity.STRING_FILE_TYPE_ATT_1,
										activity.AttendanceSheet1Selected_FILEPATH, ""+latitude, ""+longitude, android.provider.Settings.Secure.getString(activity.getContentResolver(),
												android.provider.Settings.Secure.ANDROID_ID), activity);	
								fileUploadTask.execute();
							}
							else
							{

								showAlertView("","Unable To Get Your Location.",  getResources().getString(
										R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
							}

						}else
						{
							// Without a location provider, the activity's gps helper is asked to
							// show its settings prompt, and no upload starts.
							activity.gps.showSettingsAlert();
						}
					}
					else
					{
						Toast toast = Toast.makeText(activity,  "Enter Batch Id", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}else
				{
					showAlertView(
							getResources().getString(
									R.string.str_no_internet_connection_dialog_title),
									getResources().getString(
											R.string.str_no_internet_connection_dialog_message), getResources().getString(
													R.string.str_no_internet_connection_dialog_positive_button_text), "", false);

				}												



			}
		});

		// attendance sheet views
		this.textAttendanceSheet = (TextView) viewFragment
				.findViewById(R.id.textAttendanceSheet);
		this.textAttendanceSheet.setTypeface(this.customFontBold);

		this.textAttendanceSheet1 = (TextView) viewFragment
				.findViewById(R.id.textAttendanceSheet1);
		this.textAttendanceSheet1.setTypeface(this.customFontBold);

		this.txtPickAttendanceSheet1 = (TextView) viewFragment
				.findViewById(R.id.txtPickAttendanceSheet1);
		this.txtPickAttendanceSheet1.setTypeface(this.customFontBold);

		this.txtRemoveAttendanceSheet1 = (TextView) viewFragment
				.findViewById(R.id.txtRemoveAttendanceSheet1);
		this.txtRemoveAttendanceSheet1.setTypeface(this.customFontBold);

		this.imageViewAttendanceSheet1SelectedOrNot = (SquareImageView) viewFragment
				.findViewById(R.id.imageViewAttendanceSheet1SelectedOrNot);





		// Read-only mode shows an existing record: pick and remove are hidden, the batch id is
		// locked, and the upload button stays hidden from earlier.
		if (this.activity.show_Details) {
			this.txtRemoveAttendanceSheet1.setVisibility(View.GONE);
			this.txtPickAttendanceSheet1.setVisibility(View.GONE);
			
			this.edttxt_batch_id.setText(""+this.activity.BATCH_ID);
			this.edttxt_batch_id.setEnabled(false);
			
			System.out
			.println("AttendanceSheet1Selected_FILEPATH---"
					+ this.activity.AttendanceSheet1Selected_FILEPATH);
			if (this.activity.AttendanceSheet1Selected) {
				

				this.activity.imageLoader.displayImage(
						this.activity.AttendanceSheet1Selected_FILEPATH,
						imageViewAttendanceSheet1SelectedOrNot,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								imageViewAttendanceSheet1SelectedOrNot
								.setImageResource(R.drawable.image_not_available);

								super.onLoadingStarted(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								imageViewAttendanceSheet1SelectedOrNot
								.setImageResource(R.drawable.image_not_available);

								super.onLoadingFailed(imageUri, view,
										failReason);
							}
						});
			} else {
				imageViewAttendanceSheet1SelectedOrNot
				.setImageResource(R.drawable.image_not_available);
			}

		} else {

			// A new form clears any selection left on the shared activity fields, so the upload
			// task cannot send a previous file.
			this.activity.AttendanceSheet1Selected = false;
			this.activity.AttendanceSheet1Selected_FILEPATH = "";

			this.imageViewAttendanceSheet1SelectedOrNot
			.setImageResource(R.drawable.image_not_available);
			this.txtRemoveAttendanceSheet1.setEnabled(false);
			this.txtPickAttendanceSheet1.setEnabled(true);
			
			this.txtUploadFormData.setVisibility(View.GONE);
			
			this.edttxt_batch_id.setText(""+this.activity.BATCH_ID);
			this.edttxt_batch_id.setEnabled(false);
			

		}




		this.txtPickAttendanceSheet1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The request carries only the file type. The receiver below matches a reply
				// carrying that same type and a file_path.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type", activity.STRING_FILE_TYPE_ATT_1);

				LocalBroadcastManager.getInstance(activity).sendBroadcast(
						intent);

				
				

			}
		});



		this.txtRemoveAttendanceSheet1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				// Resets the shared fields and the buttons to the same state a new form starts in,
				// hiding upload again.
				activity.AttendanceSheet1Selected = false;
				activity.AttendanceSheet1Selected_FILEPATH = "";
				imageViewAttendanceSheet1SelectedOrNot
				.setImageResource(R.drawable.image_not_available);
				txtRemoveAttendanceSheet1.setEnabled(false);
				txtPickAttendanceSheet1.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);

			}
		});


		
	

		// Registration happens with each view creation and is paired with the unregister in
		// onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("file_selected"));


		return viewFragment;
	}





	// shows an alert dialog with the given texts
	private void showAlertView(String title, String message,
			String positiveButtonTitle, String negativeButtonTitle,
			Boolean showNegativeButton) {
		// Every caller here passes false, so only the single-button branch is used. The dialog is
		// not cancelable, so it closes only through a button.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (showNegativeButton) {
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
		} else {
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(positiveButtonTitle,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}
		// The title is set on the built dialog, so an empty string still gives a title area with
		// no text.
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.show();
	}

	/**
	 * Counts a network that is still connecting as connected. A null active network, such as
	 * airplane mode, returns false.
	 */
	public Boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	// receives the file chosen for the attendance sheet
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (intent.getExtras() != null) {

					Bundle b = intent.getExtras();
					String file_type = b.getString("file_type");

					if (file_type != null
							&& file_type
							.equalsIgnoreCase(activity.STRING_FILE_TYPE_ATT_1)) {
						activity.AttendanceSheet1Selected = true;
						activity.AttendanceSheet1Selected_FILEPATH = b
								.getString("file_path");

						txtRemoveAttendanceSheet1.setEnabled(true);
						txtPickAttendanceSheet1.setEnabled(false);


						// A raw filesystem path is turned into a file URI here so the image loader
						// reads it as a local file.
						activity.imageLoader.displayImage("file://"
								+ activity.AttendanceSheet1Selected_FILEPATH,
								imageViewAttendanceSheet1SelectedOrNot,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri,
											View view) {
										imageViewAttendanceSheet1SelectedOrNot
										.setImageResource(R.drawable.image_not_available);

										super.onLoadingStarted(imageUri, view);
									}
								});
						// Upload is offered only after a file has been stored, which keeps the
						// task's file branch reachable.
						txtUploadFormData.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {

			}

		}
	};

	@Override
	public void onDestroy() {

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);

		super.onDestroy();
	}

	/**
	 * Creating and then dismissing the dialog at once leaves a ready, non-cancelable instance for
	 * the upload task to show later.
	 */
	public void setUpWaitingDialog() {

		this.waitProgressDialog = ProgressDialog.show(getActivity(),
				"Loading...", "Please wait...", false);
		this.waitProgressDialog.setCancelable(false);
		this.waitProgressDialog.dismiss();
	}

	// code for uploading attendance sheet
	private class FileUploadTask extends AsyncTask<Void, Void, Integer> {
		private final Context context;
		private final String user_id;
		private final String batch_id;
		private final String file_name;
		private final String field_name;
		/**
		 * Written in the background from the JSON "message" and read in onPostExecute. It stays
		 * null when the request or parsing fails.
		 */
		private String toast_message = null;
		private final String latitude;
		private final String longitude;
		private final String device_id;

		FileUploadTask(String user_id_f, String batch_id_f,
				String field_name_f, String file_name_f, String latitude_f,
				String longitude_f, String device_id_f, Context context_f) {
			this.user_id = user_id_f;
			this.batch_id = batch_id_f;
			this.field_name = field_name_f;
			this.file_name = file_name_f;
			this.latitude = latitude_f;
			this.longitude = longitude_f;
			this.device_id = device_id_f;
			this.context = context_f;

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
			// Stays 0 unless the JSON reply parses, so any network or parse failure reports as
			// status 0.
			Integer status = 0;
			String urlString = context.getResources().getString(
					R.string.str_upload_service_url);

			try {
				HttpClient client = new DefaultHttpClient();

				HttpPost post = new HttpPost(urlString);
				MultipartEntity reqEntity = new MultipartEntity();

				reqEntity.addPart("user_id", new StringBody(this.user_id));
				
				
				reqEntity.addPart("batch_id", new StringBody(this.batch_id));
				
				reqEntity.addPart("lat", new StringBody(this.latitude));
				reqEntity.addPart("long", new StringBody(this.longitude));
				reqEntity.addPart("device_id", new StringBody(this.device_id));

				try {

					// The shared flag is read at run time, not captured at construction. If it is
					// false, the part is sent with an empty string instead of a file.
					if(activity.AttendanceSheet1Selected )
					{
						// The file is read from the path when the entity is written during
						// execute. If building the body throws here, the empty-string part below
						// is added instead.
						File file = new File(file_name);
						FileBody bin = new FileBody(file);
						reqEntity.addPart(field_name, bin);
					}
					else
					{

						reqEntity.addPart(field_name, new StringBody(""));
					}



				} catch (Exception e) {
					e.printStackTrace();

					reqEntity.addPart(field_name, new StringBody(""));

				}



				post.setEntity(reqEntity);

				HttpResponse response;

				response = client.execute(post);

				HttpEntity resEntity = response.getEntity();
				statusMain = EntityUtils.toString(resEntity);
				// The body is read into statusMain before shutdown, because the connection
				// manager's streams are unusable afterwards.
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

				// Expects a reply such as {"status":1,"message":"Uploaded"}, which returns 1 and
				// sets toast_message to "Uploaded". If "status" parses but "message" is missing,
				// status is nonzero while toast_message stays null.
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
			// The task can finish after the fragment is detached; returning here avoids touching
			// views, resources and the dialog of a gone fragment.
			if (!isAdded()) return;

			if (waitProgressDialog != null) {
				waitProgressDialog.dismiss();
			}

			// A failure shows the server's message if one came back, otherwise the generic
			// no-internet text, and keeps the selection so the user can retry.
			if (status == 0) {

				if(toast_message!=null)
				{
					Toast toast = Toast.makeText(context, toast_message,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else
				{
					Toast toast = Toast.makeText(
							context,
							context.getResources().getString(
									R.string.str_no_internet_connection),
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

			} else {
								

				// A nonzero status means success: the shared selection and the buttons are reset
				// so the same sheet is not sent twice.
				activity.AttendanceSheet1Selected = false;
				activity.AttendanceSheet1Selected_FILEPATH = "";
				imageViewAttendanceSheet1SelectedOrNot
				.setImageResource(R.drawable.image_not_available);
				txtRemoveAttendanceSheet1.setEnabled(false);
				txtPickAttendanceSheet1.setEnabled(true);
				txtUploadFormData.setVisibility(View.GONE);
				
				Toast toast = Toast.makeText(context, toast_message,
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		}

	}

}
