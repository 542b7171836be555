/*
 * Lets the user pick one viva-sheet file, preview it, and upload it to a server along with the
 * user id, batch id, GPS coordinates and device id. The pick button does not open a chooser
 * itself. It sends a local "choose_file" broadcast tagged with the file type, and mMessageReceiver
 * handles the "file_selected" broadcast that carries the chosen path back. Selection state is kept
 * in the host FillNewFormActivity fields VivaSheets3Selected and VivaSheets3Selected_FILEPATH.
 * That state is shared between the click handlers, the receiver and FileUploadTask, which reads it
 * on a background thread and clears it after a nonzero server status. When show_Details is set,
 * the pick and remove controls are hidden and the stored file is only displayed.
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

public class TabFragment_FillNewForm13 extends Fragment{

    /**
     * Assigned in onCreateView by casting getActivity(), so this fragment only works inside
     * FillNewFormActivity; any other host throws ClassCastException there.
     */
    FillNewFormActivity activity;
    Typeface customFontRegular,customFontBold;
    EditText edttxt_batch_id;

    TextView txtPickVivaSheets3,txtRemoveVivaSheets3,txtUploadFormData;
    TextView VivaSheets,textVivaSheets3;
    SquareImageView imageViewVivaSheets3SelectedOrNot;

    /**
     * Created once in setUpWaitingDialog, then shown in FileUploadTask.onPreExecute and dismissed
     * in onPostExecute.
     */
    ProgressDialog waitProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.tab_fragment_fill_new_form_13,container,false);
        // Runs before activity is assigned, which is fine because setUpWaitingDialog uses
        // getActivity() directly.
        setUpWaitingDialog();
        activity=(FillNewFormActivity) getActivity();
        customFontRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");

        edttxt_batch_id=(EditText)viewFragment.findViewById(R.id.edttxt_batch_id);
        edttxt_batch_id.setTypeface(customFontRegular);

        txtUploadFormData=(TextView)viewFragment.findViewById(R.id.txtUploadFormData);
        txtUploadFormData.setTypeface(customFontBold);
        // The upload button stays hidden until the receiver records a selected file, so an upload
        // cannot start with nothing chosen from this screen.
        txtUploadFormData.setVisibility(View.GONE);

        txtUploadFormData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the keyboard first so the toast or dialog that follows is not covered.
                InputMethodManager imm =(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edttxt_batch_id.getWindowToken(), 0);
                if(isConnectedToInternet()){
                    // An empty batch id stops here with a toast; in both branches below the field
                    // is filled from activity.BATCH_ID and disabled, so the value normally comes
                    // from the activity.
                    if(edttxt_batch_id.getText().toString()!=null && edttxt_batch_id.getText().toString().length()>0){

                        if (activity.gps.canGetLocation()) {
                            double latitude = activity.gps.getLatitude(); // returns latitude
                            double longitude = activity.gps.getLongitude(); // returns longitude

                            // A reading of exactly 0.0 on either axis counts as no fix. For
                            // example, latitude 0.0 with longitude 77.2 is rejected and the
                            // "Unable To Get Your Location." alert is shown.
                            if(latitude!=0.0 && longitude!=0.0) {

                                // The file type string doubles as the multipart field name for the
                                // file. Coordinates are turned into text with + "", and the device
                                // id is the platform ANDROID_ID.
                                FileUploadTask fileUploadTask = new FileUploadTask(
                                        activity.USER_ID + "",
                                        edttxt_batch_id.getText().toString(),
                                        activity.STRING_FILE_TYPE_VIVA_3,
                                        activity.VivaSheets3Selected_FILEPATH,
                                        latitude + "",
                                        longitude + "",
                                        Settings.Secure.getString(activity.getContentResolver(),
                                                Settings.Secure.ANDROID_ID),
                                        activity
                                );
                                fileUploadTask.execute();
                            }else{
                                // Reuses the no-internet dialog's button text for the location
                                // failure message.
                                showAlertView("", "Unable To Get Your Location.", getResources()
                                        .getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                            }

                        } else {
                            // can't get location
                            // GPS or Network is not enabled
                            // Ask user to enable GPS/network in settings
                            activity.gps.showSettingsAlert();
                        }

                    }else{
                        Toast toast = Toast.makeText(activity, "Enter Bacth Id", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }else{
                    // Shown when isConnectedToInternet finds no active network.
                    showAlertView(getResources().getString(R.string.str_no_internet_connection_dialog_title), getResources().getString(R.string.str_no_internet_connection_dialog_message), getResources()
                            .getString(R.string.str_no_internet_connection_dialog_positive_button_text), "", false);
                }
            }
        });

        VivaSheets=(TextView)viewFragment.findViewById(R.id.textVivaSheets);
        VivaSheets.setTypeface(customFontBold);

        textVivaSheets3=(TextView)viewFragment.findViewById(R.id.textVivaSheets3);
        textVivaSheets3.setTypeface(customFontBold);

        txtPickVivaSheets3=(TextView)viewFragment.findViewById(R.id.txtPickVivaSheets3);
        txtPickVivaSheets3.setTypeface(customFontBold);

        txtRemoveVivaSheets3=(TextView)viewFragment.findViewById(R.id.txtRemoveVivaSheets3);
        txtRemoveVivaSheets3.setTypeface(customFontBold);

        imageViewVivaSheets3SelectedOrNot=(SquareImageView)viewFragment.findViewById(R.id.imageViewVivaSheets3SelectedOrNot);

        if(activity.show_Details){
            txtRemoveVivaSheets3.setVisibility(View.GONE);
            txtPickVivaSheets3.setVisibility(View.GONE);

            edttxt_batch_id.setText(activity.BATCH_ID + "");
            edttxt_batch_id.setEnabled(false);
            System.out.println("VivaSheets3Selected_FILEPATH---"+activity.VivaSheets3Selected_FILEPATH);
            if(activity.VivaSheets3Selected){
                activity.imageLoader.displayImage(activity.VivaSheets3Selected_FILEPATH,
                        imageViewVivaSheets3SelectedOrNot, new SimpleImageLoadingListener(){

                            @Override
                            public void onLoadingStarted(String imageUri, View view)
                            {
                                // Puts the placeholder up while loading, so a stale image is not
                                // left showing; a failed load keeps the same placeholder.
                                imageViewVivaSheets3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingStarted(imageUri, view);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                            {
                                imageViewVivaSheets3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                super.onLoadingFailed(imageUri, view, failReason);
                            }

                        });
            }else{
                imageViewVivaSheets3SelectedOrNot.setImageResource(R.drawable.image_not_available);
            }
        }
        else{

            // In edit mode, each view creation drops any earlier selection of this type, so the
            // screen always starts with nothing picked.
            activity.VivaSheets3Selected=false;
            activity.VivaSheets3Selected_FILEPATH = "";

            imageViewVivaSheets3SelectedOrNot.setImageResource(R.drawable.image_not_available);

            txtRemoveVivaSheets3.setEnabled(false);
            txtPickVivaSheets3.setEnabled(true);
            txtUploadFormData.setVisibility(View.GONE);

            edttxt_batch_id.setText(activity.BATCH_ID + "");
            edttxt_batch_id.setEnabled(false);
        }


        txtPickVivaSheets3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The request carries only the file type; the answer is expected as a
                // "file_selected" broadcast with matching file_type and a file_path extra.
                Intent intent=new Intent("choose_file");
                intent.putExtra("file_type",activity.STRING_FILE_TYPE_VIVA_3);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });

        txtRemoveVivaSheets3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.VivaSheets3Selected=false;
                activity.VivaSheets3Selected_FILEPATH = "";

                imageViewVivaSheets3SelectedOrNot.setImageResource(R.drawable.image_not_available);

                txtRemoveVivaSheets3.setEnabled(false);
                txtPickVivaSheets3.setEnabled(true);
                txtUploadFormData.setVisibility(View.GONE);
            }
        });

        // Registered against getActivity() in every onCreateView, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("file_selected"));

        return viewFragment;
    }


    /**
     * Handles the chooser's reply. Intents without extras, without file_type, or with a different
     * type (compared ignoring case) are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent

            try{
                if(intent.getExtras()!=null){
                    Bundle b=intent.getExtras();

                    String file_type=b.getString("file_type");
                    if(file_type!=null){
                        if(file_type.equalsIgnoreCase(activity.STRING_FILE_TYPE_VIVA_3)){
                            activity.VivaSheets3Selected=true;
                            // The path is stored on the activity, so FileUploadTask and any later
                            // view of this screen see the same value.
                            activity.VivaSheets3Selected_FILEPATH=b.getString("file_path");
                            txtRemoveVivaSheets3.setEnabled(true);
                            txtPickVivaSheets3.setEnabled(false);
                            activity.imageLoader.displayImage("file://"+activity.VivaSheets3Selected_FILEPATH, imageViewVivaSheets3SelectedOrNot,
                                    new SimpleImageLoadingListener(){

                                        @Override
                                        public void onLoadingStarted(String imageUri, View view)
                                        {
                                            imageViewVivaSheets3SelectedOrNot.setImageResource(R.drawable.image_not_available);
                                            super.onLoadingStarted(imageUri, view);
                                        }

                                    });
                            // Upload is offered only once a file of this type has been recorded.
                            txtUploadFormData.setVisibility(View.VISIBLE);
                        }

                    }

                }
            }catch(Exception e){

            }

        }
    };


    /**
     * Builds a dialog that cannot be dismissed by back or outside touch, so only its buttons close
     * it. Both calls in this class pass showNegativeButton false, so only the positive button ever
     * appears. The title is set on the created dialog rather than through the builder.
     */
    private void showAlertView(String title,String message,String postiveButtonTitle,String negativeButtonTitle,Boolean showNegativeButton){
        AlertDialog.Builder builder1 =new AlertDialog.Builder(getActivity());
        if(showNegativeButton){
            builder1.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(postiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })

                    .setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
        }else{
            builder1.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(postiveButtonTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }

        AlertDialog alert = builder1.create();
        alert.setTitle(title);
        alert.show();
    }


    /**
     * Returns true while the network is still connecting, so an upload can start before the
     * connection is fully up; a null NetworkInfo means no active network.
     */
    public Boolean isConnectedToInternet() {
        ConnectivityManager cm = (ConnectivityManager) getActivity()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * Pairs with the registration in onCreateView so the receiver stops touching this fragment's
     * views once it is destroyed.
     */
    @Override
    public void onDestroy(){
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Showing and then at once dismissing leaves a ready, non-cancelable dialog object that
     * FileUploadTask can show and dismiss later.
     */
    public void setUpWaitingDialog()
    {
        waitProgressDialog = ProgressDialog.show(getActivity(),"Loading...", "Please wait...", false);
        waitProgressDialog.setCancelable(false);
        waitProgressDialog.dismiss();
    }


    /**
     * Sends one multipart POST with the form values captured at click time. It returns the integer
     * "status" from the server's JSON reply, or 0 when the request or the parsing fails.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, Integer> {

        private final String user_id;
        private final String batch_id;
        private final String field_name;
        private final String file_name;
        private final String latitude;
        private final String longitude;
        private final String device_id;
        /**
         * Stays null unless the reply parses and has a "message" string; onPostExecute chooses its
         * toast text based on this.
         */
        private String toast_message=null;
        private final Context context;

        FileUploadTask(String user_id_f,String batch_id_f, String field_name_f,String file_name_f,
                               String latitude_f,String longitude_f,String device_id_f,Context context_f) {

            user_id=user_id_f;
            batch_id=batch_id_f;
            field_name = field_name_f;
            file_name=file_name_f;
            latitude= latitude_f;
            longitude=longitude_f;
            device_id=device_id_f;
            context=context_f;
        }


        @Override
        protected  void onPreExecute(){
            super.onPreExecute();
            // The null check guards against setUpWaitingDialog not having run.
            if(waitProgressDialog!=null)
                waitProgressDialog.show();
        }


        @Override
        protected Integer doInBackground(Void... params) {

            // If the request throws, statusMain stays empty and status stays 0, and the JSON step
            // below then reports failure.
            String statusMain = "";
            Integer status=0;

            // The endpoint comes from a string resource, so it can differ per build configuration
            // without code changes.
            String urlString = context.getResources().getString(R.string.str_upload_service_url);
            try{
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(urlString);

                MultipartEntity reqEntity = new MultipartEntity();

                // Text parts sent under the names user_id, batch_id, lat, long and device_id; the
                // server is expected to read these exact names.
                reqEntity.addPart("user_id", new StringBody(user_id));
                reqEntity.addPart("batch_id", new StringBody(batch_id));
                reqEntity.addPart("lat", new StringBody(latitude));
                reqEntity.addPart("long", new StringBody(longitude));
                reqEntity.addPart("device_id", new StringBody(device_id));

                try{
                    // Reads the shared flag at send time rather than at click time. If the
                    // selection was removed meanwhile, an empty text part is sent under the same
                    // field name.
                    if(activity.VivaSheets3Selected){
                        File file = new File(file_name);
                        FileBody bin = new FileBody(file);
                        reqEntity.addPart(field_name, bin);
                    }else{
                        reqEntity.addPart(field_name, new StringBody(""));
                    }

                }catch(Exception e){
                    e.printStackTrace();
                    // If building the file part throws, the request still goes out with an empty
                    // value under field_name instead of being abandoned.
                    reqEntity.addPart(field_name, new StringBody(""));
                }

                post.setEntity(reqEntity);

                HttpResponse response = client.execute(post);
                HttpEntity resEntity = response.getEntity();

                statusMain = EntityUtils.toString(resEntity);
                // The client is created per task and its connection manager is shut down once the
                // body has been read.
                client.getConnectionManager().shutdown();
                if (resEntity != null)
                {
                    Log.i("RESPONSE", statusMain);
                }
            }catch (Exception ex) {
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                Log.i("error", "" + ex.getMessage());
            }
            System.out.println("response..." + statusMain);

            try
            {
                // Expects a reply such as {"status":1,"message":"Uploaded"}, which yields status 1
                // and toast text "Uploaded". A reply that is empty or not JSON leaves status 0 and
                // toast_message null. A reply with a status but no message sets status and then
                // throws, so toast_message stays null.
                JSONObject obj= new JSONObject(statusMain);

                status=obj.getInt("status");
                toast_message=obj.getString("message");
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            return status;
        }



        @Override
        protected void onPostExecute(Integer status)
        {
            super.onPostExecute(status);
            // The fragment may have been detached while the upload ran; returning here avoids
            // touching its resources and views. In that case the waiting dialog is not dismissed.
            if (!isAdded()) return;
            if(waitProgressDialog!=null)
                waitProgressDialog.dismiss();

            switch(status.intValue())
            {
                // 0 covers both a server-reported failure and any network or parse failure. The
                // server's message is preferred, and the no-internet string is the fallback.
                case 0: // error connecting to server
                    if(toast_message!=null){
                        Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.str_no_internet_connection), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    break;


                // Any nonzero status, including negative values, is treated as accepted: the
                // shared selection is cleared and the controls are reset as in the remove handler,
                // so the same file is not sent twice by accident.
                default:

                    activity.VivaSheets3Selected=false;
                    activity.VivaSheets3Selected_FILEPATH="";

                    imageViewVivaSheets3SelectedOrNot.setImageResource(R.drawable.image_not_available);

                    txtRemoveVivaSheets3.setEnabled(false);
                    txtPickVivaSheets3.setEnabled(true);
                    txtUploadFormData.setVisibility(View.GONE);

                    // Shows the server's message without a null check, unlike the failure branch.
                    Toast toast = Toast.makeText(context, toast_message, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
            }
        }
    }




}
