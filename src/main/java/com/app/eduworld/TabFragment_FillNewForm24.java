/*
 * A form tab that lets the user pick one photo, then posts it with the batch id, GPS coordinates
 * and device id to an upload service. Picking goes through local broadcasts: the pick button sends
 * "choose_file" with this tab's file type, and the receiver takes the "file_selected" reply. The
 * receiver stores the path on the hosting FillNewFormActivity and shows the upload button.
 * FileUploadTask builds a multipart POST off the main thread, reads a JSON status and message, and
 * on success clears the selection. The selection flag and path live on the activity, so the
 * receiver, the remove button, the task and details mode all share them.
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

public class TabFragment_FillNewForm24 extends Fragment
{
	/**
	 * Set from getActivity() in onCreateView; every listener, the receiver and the upload task
	 * read shared form state through it, so none of them may run before onCreateView.
	 */
	FillNewFormActivity activity;

	Typeface customFontRegular,customFontBold;

	/**
	 * Created once per view by setUpWaitingDialog, then shown and dismissed by FileUploadTask
	 * around the network call.
	 */
	ProgressDialog waitProgressDialog;

	EditText edttxt_batch_id;

	TextView txtUploadFormData, PhotoViva;

	TextView textPhotoViva3;
	TextView txtPickPhotoViva3, txtRemovePhotoViva3;
	SquareImageView imageViewPhotoViva3SelectedOrNot;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
	{

		final View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_24, container, false);

		// init waiting dialog
		setUpWaitingDialog();

		// The cast throws ClassCastException if another activity hosts this fragment; gps,
		// imageLoader, USER_ID and the selection fields are all read from it.
		this.activity = (FillNewFormActivity) getActivity();

		customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "Roboto-Light.ttf");
		customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/" + "Roboto-Bold.ttf");

		this.edttxt_batch_id = (EditText) viewFragment.findViewById(R.id.edttxt_batch_id);

		this.edttxt_batch_id.setTypeface(customFontRegular);

		this.txtUploadFormData = (TextView) viewFragment.findViewById(R.id.txtUploadFormData);

		this.txtUploadFormData.setTypeface(customFontBold);

		// The upload button starts hidden and only becomes visible once the receiver accepts a
		// file of this tab's type.
		this.txtUploadFormData.setVisibility(View.GONE);

		this.txtUploadFormData.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The keyboard is hidden before any check, so it is dismissed whichever branch
				// runs next.
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);

				if (isConnectedToInternet())
				{
					// An empty batch id falls to the toast branch; no trimming is done, so a value
					// of only spaces passes.
					if (edttxt_batch_id.getText().toString() != null && edttxt_batch_id.getText().toString().length() > 0)
					{
						// Location is read only when the gps helper reports it can supply one;
						// otherwise its settings alert is shown and nothing is uploaded.
						if (activity.gps.canGetLocation())
						{
							double latitude;
							double longitude;
							latitude = activity.gps.getLatitude();
							longitude = activity.gps.getLongitude();

							// A coordinate of exactly 0 counts as no fix; for example latitude
							// 12.97 with longitude 0 still shows the location alert, so both must
							// be nonzero.
							if (latitude != 0 && longitude != 0)
							{
								// User id and coordinates become strings by concatenation, so
								// 12.97 is sent as "12.97", and ANDROID_ID is sent as the device
								// id. The task checks PhotoViva3Selected again on its background
								// thread, so the file part follows the flag at that moment, not at
								// click time.
								FileUploadTask fileUploadTask = new FileUploadTask(activity.USER_ID + "",
										edttxt_batch_id.getText().toString(), activity.STRING_FILE_TYPE_PHOTO_VIVA_3,
										activity.PhotoViva3Selected_FILEPATH, latitude + "", longitude + "",
										Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID), activity);
								// An AsyncTask instance can run only once, so a new task is built
								// for each click.
								fileUploadTask.execute();
							}
							else
							{
								showAlertView("", "Unable To Get Your Location.", getResources().getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);

							}
						}
						else
						{
							// Ask user to enable GPS/network in settings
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
					showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(
							R.string.str_no_internet_connection_dialog_message), getResources().getString(
									R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
				}
			}
		});

		this.PhotoViva = (TextView) viewFragment.findViewById(R.id.textPhotoViva);

		this.PhotoViva.setTypeface(customFontBold);

		this.textPhotoViva3 = (TextView) viewFragment.findViewById(R.id.textPhotoViva3);

		this.textPhotoViva3.setTypeface(customFontBold);

		this.txtPickPhotoViva3 = (TextView) viewFragment.findViewById(R.id.txtPickPhotoViva3);

		this.txtPickPhotoViva3.setTypeface(customFontBold);

		this.txtRemovePhotoViva3 = (TextView) viewFragment.findViewById(R.id.txtRemovePhotoViva3);

		this.txtRemovePhotoViva3.setTypeface(customFontBold);

		this.imageViewPhotoViva3SelectedOrNot = (SquareImageView) viewFragment.findViewById(R.id.imageViewPhotoViva3SelectedOrNot);

		// In details mode the pick and remove buttons are hidden and the stored photo is shown.
		// Otherwise the shared selection is reset, so a fresh form starts with no photo. Both
		// branches lock the batch id field to activity.BATCH_ID.
		if (activity.show_Details)
		{

			this.txtRemovePhotoViva3.setVisibility(View.GONE);

			this.txtPickPhotoViva3.setVisibility(View.GONE);

			this.edttxt_batch_id.setText(activity.BATCH_ID + "");
			this.edttxt_batch_id.setEnabled(false);

			System.out.println("PhotoViva3Selected_FILEPATH---" + activity.PhotoViva3Selected_FILEPATH);
			if (activity.PhotoViva3Selected)
			{
				activity.imageLoader.displayImage(activity.PhotoViva3Selected_FILEPATH, imageViewPhotoViva3SelectedOrNot,
						new SimpleImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						// The placeholder fills the view while loading, and the failure callback
						// puts it back if loading fails.
						TabFragment_FillNewForm24.this.imageViewPhotoViva3SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingStarted(imageUri, view);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						TabFragment_FillNewForm24.this.imageViewPhotoViva3SelectedOrNot.setImageResource(R.drawable.image_not_available);
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
			}
			else
			{
				this.imageViewPhotoViva3SelectedOrNot.setImageResource(R.drawable.image_not_available);
			}

		}
		else
		{
			// Clearing the activity's flag and path here also drops any selection left from an
			// earlier visit to this tab.
			activity.PhotoViva3Selected = false;
			activity.PhotoViva3Selected_FILEPATH = "";
			this.imageViewPhotoViva3SelectedOrNot.setImageResource(R.drawable.image_not_available);
			this.txtRemovePhotoViva3.setEnabled(false);
			this.txtPickPhotoViva3.setEnabled(true);

			this.txtUploadFormData.setVisibility(View.GONE);

			this.edttxt_batch_id.setText(activity.BATCH_ID + "");
			this.edttxt_batch_id.setEnabled(false);
		}

		this.txtPickPhotoViva3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// file_type tells the listener which field to fill, and the reply comes back
				// through mMessageReceiver carrying the same type.
				Intent intent = new Intent("choose_file");
				intent.putExtra("file_type", activity.STRING_FILE_TYPE_PHOTO_VIVA_3);
				LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
			}
		});

		this.txtRemovePhotoViva3.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Performs the same reset as a successful upload: flag off, path empty,
				// placeholder image, pick enabled, upload hidden.
				activity.PhotoViva3Selected = false;
				activity.PhotoViva3Selected_FILEPATH = "";
				imageViewPhotoViva3SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoViva3.setEnabled(false);
				txtPickPhotoViva3.setEnabled(true);

				txtUploadFormData.setVisibility(View.GONE);
			}
		});

		// receives the "file_selected" broadcast sent once a file has been chosen
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("file_selected"));

		return (viewFragment);
	}

	/**
	 * Receives every "file_selected" broadcast but acts only when file_type matches this tab's
	 * type, ignoring case, so selections meant for other tabs are skipped. Any exception is
	 * swallowed, leaving the UI with whatever steps ran before it.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			try
			{
				if (intent.getExtras() != null)
				{
					Bundle b = intent.getExtras();
					String file_type = b.getString("file_type");
					if (file_type != null && file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_PHOTO_VIVA_3))
					{
						activity.PhotoViva3Selected = true;
						activity.PhotoViva3Selected_FILEPATH = b.getString("file_path");
						txtRemovePhotoViva3.setEnabled(true);
						txtPickPhotoViva3.setEnabled(false);

						activity.imageLoader.displayImage("file://" + activity.PhotoViva3Selected_FILEPATH, imageViewPhotoViva3SelectedOrNot,
								new SimpleImageLoadingListener()
						{
							@Override
							public void onLoadingStarted(String imageUri, View view)
							{
								imageViewPhotoViva3SelectedOrNot.setImageResource(R.drawable.image_not_available);
								super.onLoadingStarted(imageUri, view);
							}
						});

						// This is the only place the upload button is made visible, after a
						// matching file is accepted.
						txtUploadFormData.setVisibility(View.VISIBLE);
					}
				}
			}
			catch (Exception e)
			{
				// ignored
			}
		}
	};

	/**
	 * Builds a dialog that cannot be cancelled by back or outside taps; the positive button does
	 * nothing beyond the default dismiss. A negative button, which cancels, is added only when
	 * showNegativeButton is true, and both callers here pass false. Passing null for that Boolean
	 * would throw on unboxing.
	 */
	private void showAlertView(String title, String message, String positiveButtonTitle, String negativeButtonTitle, Boolean showNegativeButton)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		if (showNegativeButton)
		{
			// define positiveButton and negativeButton Listener
			builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// DO NOTHING
				}
			}).setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener()
			{
				public void onClick(final DialogInterface dialog, final int id)
				{
					dialog.cancel();
				}
			});
		}
		else
		{
			// define positiveButton Listener (... and only positiveButton )
			builder.setMessage(message).setCancelable(false).setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					// DO NOTHING
				}
			});
		}

		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.show();
	}

	/**
	 * All request values are captured as strings at construction. The result is 0 for failure and
	 * stays 0 when the request, the read or the JSON parse throws.
	 */
	private class FileUploadTask extends AsyncTask<Void, Void, Integer>
	{
		private final String user_id;
		private final String batch_id, field_name, file_name, latitude, longitude, device_id;
		private String toast_message = null;

		private final Context context;

		FileUploadTask(String user_id_f, String batch_id_f, String field_name_f, String file_name_f, String latitude_f, String longitude_f,
				String device_id_f, Context context_f)
		{
			this.user_id = user_id_f;
			this.batch_id = batch_id_f;
			this.field_name = field_name_f;
			this.file_name = file_name_f;
			this.latitude = latitude_f;
			this.longitude = longitude_f;
			this.device_id = device_id_f;

			this.context = context_f;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// The show is skipped if the dialog was never created.
			if (waitProgressDialog != null)
			{
				waitProgressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Void... params)
		{

			String statusMain = "";
			Integer status = 0;

			// ----------------------------------------------------------------
			//
			// Service URL
			//
			String urlString = (context.getResources().getString(R.string.str_upload_service_url));

			// ----------------------------------------------------------------
			//
			// Call a service using POST
			//
			try
			{
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urlString);

				// The form fields are user_id, batch_id, lat, long and device_id, plus one part
				// named by field_name holding either the file or an empty string.
				MultipartEntity reqEntity = new MultipartEntity();
				reqEntity.addPart("user_id", new StringBody(user_id));
				reqEntity.addPart("batch_id", new StringBody(batch_id));
				reqEntity.addPart("lat", new StringBody(latitude));
				reqEntity.addPart("long", new StringBody(longitude));
				reqEntity.addPart("device_id", new StringBody(device_id));

				try
				{

					// If the flag is off, or building the FileBody throws, an empty string part is
					// sent under the same name, so that field is always present.
					if (activity.PhotoViva3Selected)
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
				catch (Exception e)
				{
					e.printStackTrace();
					reqEntity.addPart(field_name, new StringBody(""));
				}

				post.setEntity(reqEntity);
				HttpResponse response = client.execute(post);

				HttpEntity resEntity = response.getEntity();

				// If we receive some response
				statusMain = EntityUtils.toString(resEntity);
				// The connection manager is shut down only after the body has been read into a
				// string, since reading needs the open connection.
				client.getConnectionManager().shutdown();
				// This null check only guards the log line; the body was already read above.
				if (resEntity != null)
				{
					Log.i("RESPONSE", statusMain);

				}
			}
			catch (Exception ex)
			{
				Log.e("Debug", "error: " + ex.getMessage(), ex);

				Log.i("error", "" + ex.getMessage());
			}

			System.out.println("response..." + statusMain);

			// ----------------------------------------------------------------
			//
			// Process response
			//
			try
			{
				// Expects an object with an int "status" and a string "message"; for example
				// {"status":1,"message":"Saved"} returns 1 and later toasts "Saved".
				JSONObject obj = new JSONObject(statusMain);
				status = obj.getInt("status");
				toast_message = obj.getString("message");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// ----------------------------------------------------------------
			//
			// Return status
			//
			return (status);

		}

		@Override
		protected void onPostExecute(Integer status)
		{
			super.onPostExecute(status);
			// If the fragment is no longer added when the request ends, it returns before touching
			// the dialog or the views.
			if (!isAdded()) return;

			if (waitProgressDialog != null)
			{
				waitProgressDialog.dismiss();
			}

			// ----------------------------------------------------------------
			//
			// Failed
			//
			if (status == 0)
			{
				if (toast_message != null)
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
			// ----------------------------------------------------------------
			//
			// Success
			//
			else
			{
				// Success resets the selection as the remove button does, hiding the upload button
				// until another file is picked.
				activity.PhotoViva3Selected = false;
				activity.PhotoViva3Selected_FILEPATH = "";
				imageViewPhotoViva3SelectedOrNot.setImageResource(R.drawable.image_not_available);
				txtRemovePhotoViva3.setEnabled(false);
				txtPickPhotoViva3.setEnabled(true);

				txtUploadFormData.setVisibility(View.GONE);

				Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Returns true for connecting as well as connected networks; only the active network is
	 * checked, not whether the upload server can be reached.
	 */
	public Boolean isConnectedToInternet()
	{
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
	}

	/**
	 * Removes the receiver registered in onCreateView before the base teardown runs.
	 */
	@Override
	public void onDestroy()
	{
		// unregister the broadcast receiver
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);

		super.onDestroy();
	}

	/**
	 * ProgressDialog.show creates and displays the dialog at once, so it is dismissed straight
	 * away and the upload task shows the same instance later. It runs before the activity field is
	 * set, so it uses getActivity().
	 */
	public void setUpWaitingDialog()
	{
		// init the progress dialog shown while uploading
		waitProgressDialog = ProgressDialog.show(getActivity(), "Loading...", "Please wait...", false);
		waitProgressDialog.setCancelable(false);
		waitProgressDialog.dismiss();
	}
}
