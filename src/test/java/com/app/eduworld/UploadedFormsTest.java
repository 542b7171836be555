/*
 * Robolectric tests of the uploaded-forms history against the BackendStub HTTP server. setUp takes
 * the backend through AppHost, creates a verified user and logs in with batch 42. Each test
 * uploads files over real HTTP with the same multipart fields the form pages send, then opens the
 * listing through HomeActivity's Uploaded Forms button and taps a row. It then builds
 * FillNewFormActivity from the started intent and checks which image each page shows.
 * AppHost.finishTasks is called after every step that talks to the backend, before anything is
 * asserted.
 */
package com.app.eduworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendStub;

/**
 * The uploaded-forms job: UploadedFormHistoryLIstingActivity lists the user's forms from the
 * backend stand-in and opens one in FillNewFormActivity's details mode.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadedFormsTest {

    BackendStub backend;
    /**
     * The id the backend gave the verified user, sent as user_id with every upload.
     */
    int userId;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.backend();
        AppHost.device();
        userId = AppHost.verifiedUser(backend, "Asha Rao", "9876543210", "secret12");
        AppHost.login("9876543210", "secret12", "42");
        // The intent started by the login is read and dropped, so the next nextStarted call
        // returns the listing's or the details' intent.
        AppHost.nextStarted();
    }

    @Test
    public void tappedFormOpensWithItsUploadedFiles() throws Exception {
        File front = AppHost.storageFile("front.png", AppHost.png(16, 8));
        // BackendStub files every upload with the same user and batch under one form, so these two
        // uploads make a single listing row.
        upload("photo_front1", front);
        upload("video_theory1", AppHost.storageFile("theory.mp4", "video frames".getBytes()));

        UploadedFormHistoryLIstingActivity listing = openListing();
        RecyclerView list = (RecyclerView) listing.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Batch Id 42", ((TextView) row.findViewById(R.id.textViewFormId)).getText().toString());
        row.performClick();
        AppHost.finishTasks();

        Intent details = AppHost.nextStarted();
        // The details intent carries each slot's file URL as a string extra keyed by the slot
        // name. Downloading the photo_front1 URL must give back the uploaded bytes.
        String frontUrl = details.getStringExtra("photo_front1");
        assertArrayEquals(Files.readAllBytes(front.toPath()), FillNewFormTest.download(frontUrl));
        FillNewFormActivity form = Robolectric.buildActivity(FillNewFormActivity.class, details).setup().get();
        assertEquals("Uploaded Form Details", form.getSupportActionBar().getTitle().toString());
        // Pages are picked by index: 16 is the photo-front-1 page here, 17 photo front 2, 25 photo
        // viva 3, 28 video theory 1 and 29 video viva 1.
        View page = FillNewFormTest.page(form, 16);
        // The 16x8 upload has a width/height ratio of 2.0, so this holds only when the page shows
        // the downloaded photo.
        assertEquals(2.0, AppHost.shownAspect((ImageView) page.findViewById(R.id.imageViewPhotoFront1SelectedOrNot), 2.0), 0.01);
        assertEquals(View.GONE, page.findViewById(R.id.txtPickPhotoFront1).getVisibility());
        assertEquals("42", ((EditText) page.findViewById(R.id.edttxt_batch_id)).getText().toString());
        // A slot with no upload shows image_not_available. A video slot shows a video_available or
        // video_not_available drawable instead of its content.
        FillNewFormTest.assertShows(FillNewFormTest.page(form, 17), R.id.imageViewPhotoFront2SelectedOrNot, R.drawable.image_not_available);
        FillNewFormTest.assertShows(FillNewFormTest.page(form, 28), R.id.imageViewVideoTheory1SelectedOrNot, R.drawable.video_available);
        FillNewFormTest.assertShows(FillNewFormTest.page(form, 29), R.id.imageViewVideoViva1SelectedOrNot, R.drawable.video_not_available);
    }

    @Test
    public void photoViva3PageShowsItsOwnPhoto() throws Exception {
        // told apart by shape: the photo is wide, the viva sheets square
        upload("photo_viva3", AppHost.storageFile("viva3.png", AppHost.png(16, 8)));
        // If page 25 showed either 8x8 viva sheet, its ratio would be 1.0 instead of 2.0.
        upload("viva_sheet3", AppHost.storageFile("sheet3.png", AppHost.png(8, 8)));
        upload("viva_sheet4", AppHost.storageFile("sheet4.png", AppHost.png(8, 8)));

        RecyclerView list = (RecyclerView) openListing().findViewById(R.id.recyclerView);
        list.getChildAt(0).performClick();
        AppHost.finishTasks();
        FillNewFormActivity form = Robolectric.buildActivity(FillNewFormActivity.class, AppHost.nextStarted()).setup().get();
        View page = FillNewFormTest.page(form, 25);
        assertEquals(2.0, AppHost.shownAspect((ImageView) page.findViewById(R.id.imageViewPhotoViva3SelectedOrNot), 2.0), 0.01);
    }

    @Test
    public void listingWithoutFormsNetworkOrForm() throws Exception {
        // no forms yet: the empty-list text
        UploadedFormHistoryLIstingActivity listing = openListing();
        assertEquals(View.VISIBLE, listing.findViewById(R.id.textViewNoItem).getVisibility());
        assertEquals(View.GONE, listing.findViewById(R.id.recyclerView).getVisibility());

        // offline: the no-internet alert
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored at the end of the offline step;
        // otherwise later listings would still see no connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        openListing();
        assertEquals("No Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Please check your internet connection and try again.", AppHost.alertMessage());
        shadowOf(cm).setActiveNetworkInfo(network);

        // the tapped form is gone from the stand-in: its message, no details
        upload("photo_front1", AppHost.storageFile("front.png", AppHost.png(8, 8)));
        RecyclerView list = (RecyclerView) openListing().findViewById(R.id.recyclerView);
        // The reset comes after the list has loaded, so the row is still there but fileDetails
        // finds no form and answers status 0 with "Form not found".
        backend.reset();
        list.getChildAt(0).performClick();
        AppHost.finishTasks();
        assertEquals("Form not found", AppHost.alertMessage());
        assertNull(AppHost.nextStarted());
    }

    /** Home, then Uploaded Forms, and the listing's answer. */
    private UploadedFormHistoryLIstingActivity openListing() throws InterruptedException {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.txtUploadedForms).performClick();
        UploadedFormHistoryLIstingActivity listing = Robolectric.buildActivity(UploadedFormHistoryLIstingActivity.class,
                AppHost.nextStarted()).setup().get();
        // Waits for the listing's backend call, so the list or the empty-list text is in place
        // before callers assert.
        AppHost.finishTasks();
        return listing;
    }

    /** A file uploaded to the stand-in for batch 42 under this slot, as the form's pages post it. */
    private void upload(String slot, File file) throws Exception {
        // The request targets the app's own upload URL from str_upload_service_url.
        HttpPost post = new HttpPost(RuntimeEnvironment.getApplication().getString(R.string.str_upload_service_url));
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("user_id", new StringBody("" + userId));
        entity.addPart("batch_id", new StringBody("42"));
        entity.addPart("lat", new StringBody("12.97"));
        entity.addPart("long", new StringBody("77.59"));
        entity.addPart("device_id", new StringBody("a1b2c3d4e5f60718"));
        // The part name must be a slot that BackendStub accepts, a known prefix plus a number
        // within its count, such as photo_front1 (prefix photo_front, at most 2 slots). Any other
        // name is answered with status 0 and "Unknown file type".
        entity.addPart(slot, new FileBody(file));
        post.setEntity(entity);
        String reply = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
        // The reply is passed as the assertion message, so a failed upload shows the backend's
        // message. Status 1 means the file was stored.
        assertEquals(reply, 1, new JSONObject(reply).getInt("status"));
    }
}
