/*
 * Hosts a 31-page tabbed form and brokers one file pick per form slot. A local broadcast with
 * action choose_file names a slot by its file_type string. The activity then checks
 * READ_EXTERNAL_STORAGE, opens FilechooserActivity under that slot's pick code and, on RESULT_OK,
 * answers with a file_selected broadcast carrying the same file_type and the first chosen path. If
 * the permission is missing, it is requested under the slot's own permission code, and
 * onRequestPermissionsResult opens the chooser once every result is granted. Each slot's string
 * and two codes must agree across all three dispatch chains, and onCreate must build the extension
 * lists before it registers the receiver.
 */
package com.app.eduworld;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.app.eduworld.filechooser.FilechooserActivity;
import com.app.eduworld.filechooser.ItemType;
import com.app.eduworld.filechooser.SelectionMode;
import com.app.eduworld.sendlocation.GPSTracker;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * Each of the 31 slots is declared as one line of five fields: a pick request code, a permission
 * request code, the file_type string used by both the incoming and the outgoing broadcast, and a
 * selected flag plus a file path read from the launching intent. Pick codes cover 1 to 31 and each
 * permission code is the pick code plus 1000, so attendance slot five is 30/1030 and viva slot
 * five is 31/1031. A new slot must take codes outside 1–31 and 1001–1031; with a duplicate, only
 * the first matching branch of a chain would ever run.
 */
public class FillNewFormActivity extends AppCompatActivity {
    /**
     * Set as the support action bar in onCreate; the title and up arrow are then applied through
     * getSupportActionBar rather than through this reference.
     */
    private Toolbar toolbar;
    GPSTracker gps = null;





    /**
     * Filled from the provider's user table, then overwritten from the intent extras when extras
     * exist, where a missing key reads as 0. USER_ID is read from the provider once more after the
     * action bar is set up, so when that query succeeds the table value is the one that remains
     * for USER_ID, while BATCH_ID keeps the extras value.
     */
    int USER_ID = 0 , BATCH_ID = 0;

    /**
     * Read from the file_id extra; it stays 0 when the intent has no extras or the key is absent.
     */
    int FILE_ID = 0;
    /**
     * Boxed flag taken from the show_Details extra; in this class it only chooses between the
     * new-form and the uploaded-details action bar title.
     */
    Boolean show_Details = false;



    /*  --------------FILE SELECT--STARTS--HERE-------- */

        /*  1  */
    int REQUEST_PICK_ATT_1 = 1, REQUEST_EXTERNAL_STORAGE_CODE_ATT_1 = 1001; String STRING_FILE_TYPE_ATT_1 = "att_sheet1"; Boolean AttendanceSheet1Selected = false; String AttendanceSheet1Selected_FILEPATH = "";
        /*  2  */
    int REQUEST_PICK_ATT_2 = 2, REQUEST_EXTERNAL_STORAGE_CODE_ATT_2 = 1002; String STRING_FILE_TYPE_ATT_2 = "att_sheet2"; Boolean AttendanceSheet2Selected = false; String AttendanceSheet2Selected_FILEPATH = "";
        /*  3  */
    int REQUEST_PICK_ATT_3 = 3, REQUEST_EXTERNAL_STORAGE_CODE_ATT_3 = 1003; String STRING_FILE_TYPE_ATT_3 = "att_sheet3"; Boolean AttendanceSheet3Selected = false; String AttendanceSheet3Selected_FILEPATH = "";
        /*  4  */
    int REQUEST_PICK_ATT_4 = 4, REQUEST_EXTERNAL_STORAGE_CODE_ATT_4 = 1004; String STRING_FILE_TYPE_ATT_4 = "att_sheet4"; Boolean AttendanceSheet4Selected = false; String AttendanceSheet4Selected_FILEPATH = "";
        /*  5  */
    int REQUEST_PICK_ATT_5 = 30, REQUEST_EXTERNAL_STORAGE_CODE_ATT_5 = 1030; String STRING_FILE_TYPE_ATT_5 = "att_sheet5"; Boolean AttendanceSheet5Selected = false; String AttendanceSheet5Selected_FILEPATH = "";

        /*  6  */
    int REQUEST_PICK_FB_1 = 5, REQUEST_EXTERNAL_STORAGE_CODE_FB_1 = 1005; String STRING_FILE_TYPE_FB_1 = "feed_b1"; Boolean AssessorFeedback1Selected = false; String AssessorFeedback1Selected_FILEPATH = "";
        /*  7  */
    int REQUEST_PICK_FB_2 = 6, REQUEST_EXTERNAL_STORAGE_CODE_FB_2 = 1006; String STRING_FILE_TYPE_FB_2 = "feed_b2"; Boolean AssessorFeedback2Selected = false; String AssessorFeedback2Selected_FILEPATH = "";

        /*  8  */
    int REQUEST_PICK_OTH_1 = 7, REQUEST_EXTERNAL_STORAGE_CODE_OTH_1 = 1007; String STRING_FILE_TYPE_OTH_1 = "oth_anex1"; Boolean OtherAnnexures1Selected = false; String OtherAnnexures1Selected_FILEPATH = "";
        /*  9  */
    int REQUEST_PICK_OTH_2 = 8, REQUEST_EXTERNAL_STORAGE_CODE_OTH_2 = 1008; String STRING_FILE_TYPE_OTH_2 = "oth_anex2"; Boolean OtherAnnexures2Selected = false; String OtherAnnexures2Selected_FILEPATH = "";
        /*  10  */
    int REQUEST_PICK_OTH_3 = 9, REQUEST_EXTERNAL_STORAGE_CODE_OTH_3 = 1009; String STRING_FILE_TYPE_OTH_3 = "oth_anex3"; Boolean OtherAnnexures3Selected = false; String OtherAnnexures3Selected_FILEPATH = "";
        /*  11  */
    int REQUEST_PICK_OTH_4 = 10, REQUEST_EXTERNAL_STORAGE_CODE_OTH_4 = 1010; String STRING_FILE_TYPE_OTH_4 = "oth_anex4"; Boolean OtherAnnexures4Selected = false; String OtherAnnexures4Selected_FILEPATH = "";

        /*  12  */
    int REQUEST_PICK_VIVA_1 = 11, REQUEST_EXTERNAL_STORAGE_CODE_VIVA_1 = 1011; String STRING_FILE_TYPE_VIVA_1 = "viva_sheet1"; Boolean VivaSheets1Selected = false; String VivaSheets1Selected_FILEPATH = "";
        /*  13  */
    int REQUEST_PICK_VIVA_2 = 12, REQUEST_EXTERNAL_STORAGE_CODE_VIVA_2 = 1012; String STRING_FILE_TYPE_VIVA_2 = "viva_sheet2"; Boolean VivaSheets2Selected = false; String VivaSheets2Selected_FILEPATH = "";
        /*  14  */
    int REQUEST_PICK_VIVA_3 = 13, REQUEST_EXTERNAL_STORAGE_CODE_VIVA_3 = 1013; String STRING_FILE_TYPE_VIVA_3 = "viva_sheet3"; Boolean VivaSheets3Selected = false; String VivaSheets3Selected_FILEPATH = "";
        /*  15  */
    int REQUEST_PICK_VIVA_4 = 14, REQUEST_EXTERNAL_STORAGE_CODE_VIVA_4 = 1014; String STRING_FILE_TYPE_VIVA_4 = "viva_sheet4"; Boolean VivaSheets4Selected = false; String VivaSheets4Selected_FILEPATH = "";
        /*  16  */
    int REQUEST_PICK_VIVA_5 = 31, REQUEST_EXTERNAL_STORAGE_CODE_VIVA_5 = 1031; String STRING_FILE_TYPE_VIVA_5 = "viva_sheet5"; Boolean VivaSheets5Selected = false; String VivaSheets5Selected_FILEPATH = "";

        /*  17  */
    int REQUEST_PICK_PHOTO_FRONT_1 = 15, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_FRONT_1 = 1015; String STRING_FILE_TYPE_PHOTO_FRONT_1 = "photo_front1"; Boolean PhotoFront1Selected = false; String PhotoFront1Selected_FILEPATH = "";
        /*  18  */
    int REQUEST_PICK_PHOTO_FRONT_2 = 16, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_FRONT_2 = 1016; String STRING_FILE_TYPE_PHOTO_FRONT_2 = "photo_front2"; Boolean PhotoFront2Selected = false; String PhotoFront2Selected_FILEPATH = "";

        /*  19  */
    int REQUEST_PICK_PHOTO_BRANDING_1 = 17, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_BRANDING_1 = 1017; String STRING_FILE_TYPE_PHOTO_BRANDING_1 = "photo_branding1"; Boolean PhotoBranding1Selected = false; String PhotoBranding1Selected_FILEPATH = "";
        /*  20  */
    int REQUEST_PICK_PHOTO_BRANDING_2 = 18, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_BRANDING_2 = 1018; String STRING_FILE_TYPE_PHOTO_BRANDING_2 = "photo_branding2"; Boolean PhotoBranding2Selected = false; String PhotoBranding2Selected_FILEPATH = "";

        /*  21  */
    int REQUEST_PICK_PHOTO_THEORY_1 = 19, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_THEORY_1 = 1019; String STRING_FILE_TYPE_PHOTO_THEORY_1 = "photo_theory1"; Boolean PhotoTheory1Selected = false; String PhotoTheory1Selected_FILEPATH = "";
        /*  22  */
    int REQUEST_PICK_PHOTO_THEORY_2 = 20, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_THEORY_2 = 1020; String STRING_FILE_TYPE_PHOTO_THEORY_2 = "photo_theory2"; Boolean PhotoTheory2Selected = false; String PhotoTheory2Selected_FILEPATH = "";
        /*  23  */
    int REQUEST_PICK_PHOTO_THEORY_3 = 21, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_THEORY_3 = 1021; String STRING_FILE_TYPE_PHOTO_THEORY_3 = "photo_theory3"; Boolean PhotoTheory3Selected = false; String PhotoTheory3Selected_FILEPATH = "";

        /*  24  */
    int REQUEST_PICK_PHOTO_VIVA_1 = 22, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_VIVA_1 = 1022; String STRING_FILE_TYPE_PHOTO_VIVA_1 = "photo_viva1"; Boolean PhotoViva1Selected = false; String PhotoViva1Selected_FILEPATH = "";
        /*  25  */
    int REQUEST_PICK_PHOTO_VIVA_2 = 23, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_VIVA_2 = 1023; String STRING_FILE_TYPE_PHOTO_VIVA_2 = "photo_viva2"; Boolean PhotoViva2Selected = false; String PhotoViva2Selected_FILEPATH = "";
        /*  26  */
    int REQUEST_PICK_PHOTO_VIVA_3 = 24, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_VIVA_3 = 1024; String STRING_FILE_TYPE_PHOTO_VIVA_3 = "photo_viva3"; Boolean PhotoViva3Selected = false; String PhotoViva3Selected_FILEPATH = "";

        /*  27  */
    int REQUEST_PICK_PHOTO_GROUP_1 = 25, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_GROUP_1 = 1025; String STRING_FILE_TYPE_PHOTO_GROUP_1 = "photo_group1"; Boolean PhotoBatch1Selected = false; String PhotoBatch1Selected_FILEPATH = "";
        /*  28  */
    int REQUEST_PICK_PHOTO_GROUP_2 = 26, REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_GROUP_2 = 1026; String STRING_FILE_TYPE_PHOTO_GROUP_2 = "photo_group2"; Boolean PhotoBatch2Selected = false; String PhotoBatch2Selected_FILEPATH = "";

        /*  29  */
    int REQUEST_PICK_VIDEO_THEORY_1 = 27, REQUEST_EXTERNAL_STORAGE_CODE_VIDEO_THEORY_1 = 1027; String STRING_FILE_TYPE_VIDEO_THEORY_1 = "video_theory1"; Boolean VideoTheory1Selected = false; String VideoTheory1Selected_FILEPATH = "";
        /*  30  */
    int REQUEST_PICK_VIDEO_VIVA_1 = 28, REQUEST_EXTERNAL_STORAGE_CODE_VIDEO_VIVA_1 = 1028; String STRING_FILE_TYPE_VIDEO_VIVA_1 = "video_viva1"; Boolean VideoViva1Selected = false; String VideoViva1Selected_FILEPATH = "";
        /*  31  */
    int REQUEST_PICK_VIDEO_VIVA_2 = 29, REQUEST_EXTERNAL_STORAGE_CODE_VIDEO_VIVA_2 = 1029; String STRING_FILE_TYPE_VIDEO_VIVA_2 = "video_viva2"; Boolean VideoViva2Selected = false; String VideoViva2Selected_FILEPATH = "";


    /*  --------------FILE SELECT--ENDS--HERE-------- */




    public class FillNewFormPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Page count reported to the ViewPager. setUpTabs passes the tab count, 31, so positions 0
         * to 30 are requested and every one of them has a case in getItem.
         */
        int mNumOfTabs;

        /**
         * The fragment manager goes to FragmentStatePagerAdapter, which adds and removes page
         * fragments as the user moves through the pager and keeps the saved state of pages it has
         * removed.
         */
        public FillNewFormPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        /**
         * Maps a pager position to a new fragment instance. The adapter calls this only when it
         * needs a page it does not currently hold, and may restore a previously saved state into
         * the returned fragment, so a fresh instance is expected each time. Tab index and page
         * index are treated as the same number, so this order must match the title order in
         * setUpTabs.
         */
        @Override
        public Fragment getItem(int position) {

            // Fragment numbers do not follow positions throughout: positions 0–3 give fragments
            // 1–4, position 4 gives 30, positions 5–14 give the same number, position 15 gives 31,
            // and positions 16–30 give one less than the position. For example, position 20
            // returns TabFragment_FillNewForm19.
            switch (position) {
                // The first four pages match the four attendance slots att_sheet1 to att_sheet4
                // only by position; no slot value is passed to the fragment here.
                case 0:
                    TabFragment_FillNewForm1 tab1 = new TabFragment_FillNewForm1();
                    return tab1;
                case 1:
                    TabFragment_FillNewForm2 tab2 = new TabFragment_FillNewForm2();
                    return tab2;
                case 2:
                    TabFragment_FillNewForm3 tab3 = new TabFragment_FillNewForm3();
                    return tab3;
                case 3:
                    TabFragment_FillNewForm4 tab4 = new TabFragment_FillNewForm4();
                    return tab4;

                // Position 4 serves fragment 30, right after fragment 4; its tab title is the
                // thirty string, added fifth in setUpTabs.
                case 4:
                    TabFragment_FillNewForm30 tab30 = new TabFragment_FillNewForm30();
                    return tab30;

                // From position 5 to 14 the fragment number equals the position, e.g. position 9
                // returns fragment 9.
                case 5:
                    TabFragment_FillNewForm5 tab5 = new TabFragment_FillNewForm5();
                    return tab5;

                case 6:
                    TabFragment_FillNewForm6 tab6 = new TabFragment_FillNewForm6();
                    return tab6;
                case 7:
                    TabFragment_FillNewForm7 tab7 = new TabFragment_FillNewForm7();
                    return tab7;
                case 8:
                    TabFragment_FillNewForm8 tab8 = new TabFragment_FillNewForm8();
                    return tab8;
                case 9:
                    TabFragment_FillNewForm9 tab9 = new TabFragment_FillNewForm9();
                    return tab9;
                case 10:
                    TabFragment_FillNewForm10 tab10 = new TabFragment_FillNewForm10();
                    return tab10;
                case 11:
                    TabFragment_FillNewForm11 tab11 = new TabFragment_FillNewForm11();
                    return tab11;
                case 12:
                    TabFragment_FillNewForm12 tab12 = new TabFragment_FillNewForm12();
                    return tab12;
                case 13:
                    TabFragment_FillNewForm13 tab13 = new TabFragment_FillNewForm13();
                    return tab13;
                case 14:
                    TabFragment_FillNewForm14 tab14 = new TabFragment_FillNewForm14();
                    return tab14;
                // Position 15 serves fragment 31, right after fragment 14; every later position is
                // shifted down by one, so position 16 returns fragment 15.
                case 15:
                    TabFragment_FillNewForm31 tab31 = new TabFragment_FillNewForm31();
                    return tab31;
                case 16:
                    TabFragment_FillNewForm15 tab15 = new TabFragment_FillNewForm15();
                    return tab15;
                case 17:
                    TabFragment_FillNewForm16 tab16 = new TabFragment_FillNewForm16();
                    return tab16;
                case 18:
                    TabFragment_FillNewForm17 tab17 = new TabFragment_FillNewForm17();
                    return tab17;
                case 19:
                    TabFragment_FillNewForm18 tab18 = new TabFragment_FillNewForm18();
                    return tab18;
                case 20:
                    TabFragment_FillNewForm19 tab19 = new TabFragment_FillNewForm19();
                    return tab19;
                case 21:
                    TabFragment_FillNewForm20 tab20 = new TabFragment_FillNewForm20();
                    return tab20;
                case 22:
                    TabFragment_FillNewForm21 tab21 = new TabFragment_FillNewForm21();
                    return tab21;
                case 23:
                    TabFragment_FillNewForm22 tab22 = new TabFragment_FillNewForm22();
                    return tab22;
                case 24:
                    TabFragment_FillNewForm23 tab23 = new TabFragment_FillNewForm23();
                    return tab23;
                case 25:
                    TabFragment_FillNewForm24 tab24 = new TabFragment_FillNewForm24();
                    return tab24;

                case 26:
                    TabFragment_FillNewForm25 tab25 = new TabFragment_FillNewForm25();
                    return tab25;

                case 27:
                    TabFragment_FillNewForm26 tab26 = new TabFragment_FillNewForm26();
                    return tab26;

                case 28:
                    TabFragment_FillNewForm27 tab27 = new TabFragment_FillNewForm27();
                    return tab27;

                case 29:
                    TabFragment_FillNewForm28 tab28 = new TabFragment_FillNewForm28();
                    return tab28;

                // Position 30 is the last page and returns fragment 29, which matches the
                // twentynine title added last in setUpTabs.
                case 30:
                    TabFragment_FillNewForm29 tab29 = new TabFragment_FillNewForm29();
                    return tab29;



                // Reached only for positions of 31 or more, which the pager does not request while
                // getCount returns 31.
                default:
                    return null;
            }
        }

        /**
         * Returns the count fixed at construction; it is not recomputed if tabs are added to the
         * strip later.
         */
        @Override
        public int getCount() {
            return mNumOfTabs;
        }


    }







    /**
     * Builds state in an order the later steps depend on: image loader, user and batch IDs,
     * per-slot extras, the two extension lists, the action bar, then the choose_file receiver and
     * finally the tabs. The extension lists are filled before the receiver is registered, so a
     * choose_file broadcast never opens the chooser with an unfilled filter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_new_form);

        // Keeps the soft keyboard hidden when the window gains focus, so it does not open on its
        // own when the form appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //create default options image loader
        initImageLoader();


        // Reads the first row of the provider's user table. On an empty table moveToFirst leaves
        // the cursor before the first row, getInt throws, the catch prints the trace and USER_ID
        // and BATCH_ID keep 0; a null cursor also leaves both at 0.
        try {
            Cursor csr = getContentResolver().query(MyProvider.CONTENT_URI_USERTABLE, null, null, null, null);
            if (csr != null) {
                csr.moveToFirst();
                USER_ID = csr.getInt(csr.getColumnIndex("user_id"));
                BATCH_ID = csr.getInt(csr.getColumnIndex("batch_id"));
                csr.close();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }


        // Reset before the extras are read, so an activity started without extras always gets the
        // new-form title.
        show_Details = false;

        // With extras present, user_id and batch_id replace the provider values; getInt returns 0
        // for a missing key, so a caller that omits user_id sets USER_ID to 0 at this point.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            // A missing key reads as false, so only an explicit true switches the title to the
            // uploaded-details text.
            show_Details = extras.getBoolean("show_Details");


            FILE_ID = extras.getInt("file_id");
            USER_ID = extras.getInt("user_id");
            BATCH_ID = extras.getInt("batch_id");


            // Each slot takes its flag from a key spelled like the flag field and its path from a
            // key equal to the slot's file_type string, e.g. the att_sheet1 path under key
            // att_sheet1. Bundle.getString returns null for a missing key, so an unset path
            // becomes null here instead of keeping its declared initial value.
            AttendanceSheet1Selected = extras.getBoolean("AttendanceSheet1Selected");
            AttendanceSheet1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_ATT_1);

            AttendanceSheet2Selected = extras.getBoolean("AttendanceSheet2Selected");
            AttendanceSheet2Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_ATT_2);

            AttendanceSheet3Selected = extras.getBoolean("AttendanceSheet3Selected");
            AttendanceSheet3Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_ATT_3);

            AttendanceSheet4Selected = extras.getBoolean("AttendanceSheet4Selected");
            AttendanceSheet4Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_ATT_4);

            AttendanceSheet5Selected = extras.getBoolean("AttendanceSheet5Selected");
            // Attendance slot five reads its path under att_sheet5 like the other attendance
            // slots; only its request codes, 30 and 1030, sit outside the running sequence.
            AttendanceSheet5Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_ATT_5);




            // Assessor feedback slots use the keys feed_b1 and feed_b2 for their paths.
            AssessorFeedback1Selected = extras.getBoolean("AssessorFeedback1Selected");
            AssessorFeedback1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_FB_1);

            AssessorFeedback2Selected = extras.getBoolean("AssessorFeedback2Selected");
            AssessorFeedback2Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_FB_2);


            // Annexure slots use oth_anex1 to oth_anex4 as path keys.
            OtherAnnexures1Selected = extras.getBoolean("OtherAnnexures1Selected");
            OtherAnnexures1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_OTH_1);

            OtherAnnexures2Selected = extras.getBoolean("OtherAnnexures2Selected");
            OtherAnnexures2Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_OTH_2);

            OtherAnnexures3Selected = extras.getBoolean("OtherAnnexures3Selected");
            OtherAnnexures3Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_OTH_3);

            OtherAnnexures4Selected = extras.getBoolean("OtherAnnexures4Selected");
            OtherAnnexures4Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_OTH_4);


            // Viva sheet slots use viva_sheet1 to viva_sheet5 as path keys, with viva_sheet5 at
            // codes 31 and 1031.
            VivaSheets1Selected = extras.getBoolean("VivaSheets1Selected");
            VivaSheets1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_VIVA_1);

            VivaSheets2Selected = extras.getBoolean("VivaSheets2Selected");
            VivaSheets2Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_VIVA_2);

            VivaSheets3Selected = extras.getBoolean("VivaSheets3Selected");
            VivaSheets3Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_VIVA_3);

            VivaSheets4Selected = extras.getBoolean("VivaSheets4Selected");
            VivaSheets4Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_VIVA_4);

            VivaSheets5Selected = extras.getBoolean("VivaSheets5Selected");
            VivaSheets5Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_VIVA_5);




            // Photo slots follow the same pattern; front, branding, theory, viva and group photos
            // read their paths under photo_front1 through photo_group2.
            PhotoFront1Selected = extras.getBoolean("PhotoFront1Selected");
            PhotoFront1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_FRONT_1);

            PhotoFront2Selected = extras.getBoolean("PhotoFront2Selected");
            PhotoFront2Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_FRONT_2);


            PhotoBranding1Selected = extras.getBoolean("PhotoBranding1Selected");
            PhotoBranding1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_BRANDING_1);

            PhotoBranding2Selected = extras.getBoolean("PhotoBranding2Selected");
            PhotoBranding2Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_BRANDING_2);


            PhotoTheory1Selected = extras.getBoolean("PhotoTheory1Selected");
            PhotoTheory1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_THEORY_1);

            PhotoTheory2Selected = extras.getBoolean("PhotoTheory2Selected");
            PhotoTheory2Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_THEORY_2);

            PhotoTheory3Selected = extras.getBoolean("PhotoTheory3Selected");
            PhotoTheory3Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_THEORY_3);

            PhotoViva1Selected = extras.getBoolean("PhotoViva1Selected");
            PhotoViva1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_VIVA_1);


            PhotoViva2Selected = extras.getBoolean("PhotoViva2Selected");
            PhotoViva2Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_VIVA_2);

            PhotoViva3Selected = extras.getBoolean("PhotoViva3Selected");
            PhotoViva3Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_VIVA_3);

            // The group photo slots read their flags from PhotoBatch1Selected and
            // PhotoBatch2Selected while their path keys are photo_group1 and photo_group2; the two
            // naming schemes must be kept as written.
            PhotoBatch1Selected = extras.getBoolean("PhotoBatch1Selected");
            PhotoBatch1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_GROUP_1);

            PhotoBatch2Selected = extras.getBoolean("PhotoBatch2Selected");
            PhotoBatch2Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_PHOTO_GROUP_2);



            // Video slots read their paths under video_theory1, video_viva1 and video_viva2; they
            // are the only slots whose chooser is later opened with the video list.
            VideoTheory1Selected = extras.getBoolean("VideoTheory1Selected");
            VideoTheory1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_VIDEO_THEORY_1);


            VideoViva1Selected = extras.getBoolean("VideoViva1Selected");
            VideoViva1Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_VIDEO_VIVA_1);


            VideoViva2Selected = extras.getBoolean("VideoViva2Selected");
            VideoViva2Selected_FILEPATH = extras.getString(STRING_FILE_TYPE_VIDEO_VIVA_2);


        }


        // Extension filter handed to the chooser for every slot except the three video slots.
        // Besides jpg, jpeg and png it holds pdf, xls, xlsx, csv, doc and docx, so documents can
        // also be picked for photo slots. Each extension is added in lower and upper case as
        // separate entries, 18 in all; a mixed form such as Jpg appears in neither.
        arrayListExtensionImages = new ArrayList<>();

        arrayListExtensionImages.add("jpg");
        arrayListExtensionImages.add("JPG");

        arrayListExtensionImages.add("jpeg");
        arrayListExtensionImages.add("JPEG");

        arrayListExtensionImages.add("png");
        arrayListExtensionImages.add("PNG");

        arrayListExtensionImages.add("pdf");
        arrayListExtensionImages.add("PDF");

        arrayListExtensionImages.add("xls");
        arrayListExtensionImages.add("XLS");

        arrayListExtensionImages.add("xlsx");
        arrayListExtensionImages.add("XLSX");

        arrayListExtensionImages.add("csv");
        arrayListExtensionImages.add("CSV");

        arrayListExtensionImages.add("doc");
        arrayListExtensionImages.add("DOC");

        arrayListExtensionImages.add("docx");
        arrayListExtensionImages.add("DOCX");



        // Filter used only by the three video slots: mp4 and 3gp in both cases, four entries.
        arrayListExtensionVideos = new ArrayList<>();
        arrayListExtensionVideos.add("mp4");arrayListExtensionVideos.add("MP4");
        arrayListExtensionVideos.add("3gp");arrayListExtensionVideos.add("3GP");


        gps = new GPSTracker(FillNewFormActivity.this);
        // The layout's tool_bar view becomes the support action bar, so getSupportActionBar below
        // returns a bar backed by this toolbar.
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar can return null; the up arrow, title and elevation are then all left
        // at their defaults.
        if(ab!=null)
        {
            ab.setDisplayHomeAsUpEnabled(true);

            // The new-form title is set first and replaced below when show_Details is true, so
            // exactly one of the two strings is shown.
            ab.setTitle(getResources().getString(R.string.str_fill_new_form_scr_two_actionBarTitle));

            if(show_Details)
            {
                ab.setTitle(getResources().getString(R.string.str_uploaded_form_details_scr_two_actionBarTitle));
            }
            // Zero elevation draws no shadow beneath the bar.
            ab.setElevation(0);

        }


        // Second read of the user table; it overwrites USER_ID only, so after a successful query
        // USER_ID holds the table value even when a user_id extra was passed, while BATCH_ID keeps
        // what the extras set. On an empty table getInt throws and USER_ID keeps its previous
        // value.
        try {
            Cursor csr = getContentResolver().query(MyProvider.CONTENT_URI_USERTABLE, null, null, null, null);
            if (csr != null) {
                csr.moveToFirst();

                USER_ID = csr.getInt(csr.getColumnIndex("user_id"));
                csr.close();

            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }






        // Registered with the local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager inside this process reach mMessageReceiver; onDestroy removes it.
        LocalBroadcastManager.getInstance(FillNewFormActivity.this).registerReceiver(
                mMessageReceiver, new IntentFilter("choose_file"));






        // Runs after the receiver is registered, so a choose_file broadcast sent once pages exist
        // is already handled.
        setUpTabs();

    }



    /**
     * initialization of universal image loader
     */
    ImageLoader imageLoader;
    /**
     * Configures the shared instance returned by ImageLoader.getInstance: images are cached on
     * disk, scaled to exactly fill their target size, decoded as RGB_565 and held in memory only
     * through weak references. RGB_565 stores 2 bytes per pixel, so a 1000 x 1000 bitmap takes
     * 2,000,000 bytes instead of 4,000,000 with ARGB_8888.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // WeakMemoryCache keeps bitmaps only through weak references, so a cached bitmap that
        // nothing else holds can be collected and has to be decoded again on its next display.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache());

        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }



    /**
     * Entry point of the pick flow. The file_type extra is matched case-insensitively against the
     * 31 slot strings, and the matching slot decides which pick code and permission code are used;
     * an unknown or missing file_type does nothing. An exception thrown anywhere in the handling
     * is caught and nothing further happens.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Runs on the main thread, because LocalBroadcastManager delivers its broadcasts through
        // the main looper, so starting activities and requesting permissions from here is allowed.
        public void onReceive(Context context, Intent intent) {


            try {
                // A broadcast with no extras is ignored.
                if (intent.getExtras() != null) {

                    // Example: file_type ATT_SHEET1 equals att_sheet1 when case is ignored and
                    // takes the first branch; att_sheet 1 with a space matches no branch and
                    // nothing happens.
                    String file_type = intent.getExtras().getString("file_type");

                    if(file_type !=null)
                    {



                        // The 31 strings differ from each other even with case ignored, so at most
                        // one branch matches and the order of this chain does not change the
                        // outcome.
                        if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_ATT_1))
                        {
                            // Slot att_sheet1. From API 16, where READ_EXTERNAL_STORAGE exists,
                            // the permission is checked first: if it is missing, the request goes
                            // out under 1001 and the chooser waits for onRequestPermissionsResult;
                            // if it is held, the chooser opens at once under pick code 1. Below
                            // API 16 the chooser opens directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // On API 16 to 22 this reports the install-time grant from the
                                // manifest; from API 23 it reflects whether the user has granted
                                // the permission at run time.
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The call returns at once without a result; the answer
                                    // arrives later in onRequestPermissionsResult under 1001, and
                                    // that branch opens the chooser itself, so nothing more is
                                    // done here.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_ATT_1);
                                } else {



                                    // Chooser setup shared by every document and photo slot: file
                                    // items only, one item per pick, filtered by
                                    // arrayListExtensionImages. The extra keys must stay exactly
                                    // as written, including the item-type key, whose spelling
                                    // differs from the other keys.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    // Pick code 1 brings the chosen path back to the att_sheet1
                                    // branch of onActivityResult.
                                    startActivityForResult(intent_add, REQUEST_PICK_ATT_1);

                                }
                            } else {



                                // Path for devices below API 16: the same chooser intent and pick
                                // code 1, with no permission step.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_ATT_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_ATT_2))
                        {
                            // Slot att_sheet2: permission missing on API 16 or later leads to a
                            // request under 1002; otherwise, or below API 16, the chooser opens
                            // under pick code 2, answered in onActivityResult as att_sheet2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The answer arrives in onRequestPermissionsResult under 1002,
                                    // whose branch opens the chooser with pick code 2 after a full
                                    // grant.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_ATT_2);
                                } else {



                                    // Same image-and-document filter as att_sheet1; only the pick
                                    // code differs.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_ATT_2);

                                }
                            } else {



                                // Below API 16 the chooser opens directly under pick code 2.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_ATT_2);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_ATT_3))
                        {
                            // Slot att_sheet3: a missing permission leads to a request under 1003;
                            // otherwise the chooser opens under pick code 3, answered in
                            // onActivityResult as att_sheet3.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled in onRequestPermissionsResult under
                                    // 1003, which then opens the chooser under pick code 3.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_ATT_3);
                                } else {



                                    // Chooser with arrayListExtensionImages and single-item
                                    // selection, under pick code 3.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_ATT_3);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 3.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_ATT_3);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_ATT_4))
                        {
                            // Slot att_sheet4: a missing permission leads to a request under 1004;
                            // otherwise the chooser opens under pick code 4, answered in
                            // onActivityResult as att_sheet4.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1004, which opens the chooser
                                    // with pick code 4 after every result is granted.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_ATT_4);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 4.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_ATT_4);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 4.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_ATT_4);
                            }
                        }

                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_ATT_5))
                        {
                            // Slot att_sheet5, the one attendance slot with codes outside the 1–4
                            // run: a missing permission leads to a request under 1030; otherwise
                            // the chooser opens under pick code 30, answered in onActivityResult
                            // as att_sheet5.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled in onRequestPermissionsResult under
                                    // 1030, which opens the chooser with pick code 30.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_ATT_5);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 30.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_ATT_5);



                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 30.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_ATT_5);

                            }
                        }


                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_FB_1))
                        {
                            // Slot feed_b1: a missing permission leads to a request under 1005;
                            // otherwise the chooser opens under pick code 5, answered in
                            // onActivityResult as feed_b1.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The answer arrives under 1005; that branch opens the chooser
                                    // with pick code 5 after a full grant.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_FB_1);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 5.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_FB_1);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 5.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_FB_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_FB_2))
                        {
                            // Slot feed_b2, traced end to end: with the permission missing, the
                            // request goes out under 1006; after the grant the chooser opens under
                            // 6; on RESULT_OK with code 6, onActivityResult broadcasts
                            // file_selected with file_type feed_b2 and the chosen path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1006, which opens the chooser
                                    // with pick code 6.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_FB_2);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 6.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_FB_2);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 6.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_FB_2);
                            }
                        }


                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_OTH_1))
                        {
                            // Slot oth_anex1: a missing permission leads to a request under 1007;
                            // otherwise the chooser opens under pick code 7, answered in
                            // onActivityResult as oth_anex1.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1007, which opens the chooser
                                    // with pick code 7.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_OTH_1);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 7.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_OTH_1);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 7.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_OTH_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_OTH_2))
                        {
                            // Slot oth_anex2: a missing permission leads to a request under 1008;
                            // otherwise the chooser opens under pick code 8, answered in
                            // onActivityResult as oth_anex2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1008, which opens the chooser
                                    // with pick code 8.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_OTH_2);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 8.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_OTH_2);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 8.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_OTH_2);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_OTH_3))
                        {
                            // Slot oth_anex3: a missing permission leads to a request under 1009;
                            // otherwise the chooser opens under pick code 9, answered in
                            // onActivityResult as oth_anex3.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1009, which opens the chooser
                                    // with pick code 9.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_OTH_3);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 9.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_OTH_3);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 9.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_OTH_3);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_OTH_4))
                        {
                            // Slot oth_anex4: a missing permission leads to a request under 1010;
                            // otherwise the chooser opens under pick code 10, answered in
                            // onActivityResult as oth_anex4.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1010, which opens the chooser
                                    // with pick code 10.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_OTH_4);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 10.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_OTH_4);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 10.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_OTH_4);
                            }
                        }


                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_VIVA_1))
                        {
                            // Slot viva_sheet1: a missing permission leads to a request under
                            // 1011; otherwise the chooser opens under pick code 11, answered in
                            // onActivityResult as viva_sheet1.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1011, which opens the chooser
                                    // with pick code 11.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_VIVA_1);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 11.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_VIVA_1);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 11.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_VIVA_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_VIVA_2))
                        {
                            // Slot viva_sheet2: a missing permission leads to a request under
                            // 1012; otherwise the chooser opens under pick code 12, answered in
                            // onActivityResult as viva_sheet2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1012, which opens the chooser
                                    // with pick code 12.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_VIVA_2);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 12.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_VIVA_2);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 12.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_VIVA_2);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_VIVA_3))
                        {
                            // Slot viva_sheet3: a missing permission leads to a request under
                            // 1013; otherwise the chooser opens under pick code 13, answered in
                            // onActivityResult as viva_sheet3.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1013, which opens the chooser
                                    // with pick code 13.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_VIVA_3);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 13.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_VIVA_3);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 13.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_VIVA_3);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_VIVA_4))
                        {
                            // Slot viva_sheet4: a missing permission leads to a request under
                            // 1014; otherwise the chooser opens under pick code 14, answered in
                            // onActivityResult as viva_sheet4.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1014, which opens the chooser
                                    // with pick code 14.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_VIVA_4);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 14.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_VIVA_4);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 14.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_VIVA_4);
                            }
                        }

                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_VIVA_5))
                        {
                            // Slot viva_sheet5, the one viva slot outside the 11–14 run: a missing
                            // permission leads to a request under 1031; otherwise the chooser
                            // opens under pick code 31, the highest pick code, answered in
                            // onActivityResult as viva_sheet5.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1031, which opens the chooser
                                    // with pick code 31.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_VIVA_5);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 31.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_VIVA_5);



                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 31.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_VIVA_5);

                            }
                        }

                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_FRONT_1))
                        {
                            // Slot photo_front1: a missing permission leads to a request under
                            // 1015; otherwise the chooser opens under pick code 15, answered in
                            // onActivityResult as photo_front1. Photo slots use the same filter as
                            // document slots, so a pdf can be chosen here too.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1015, which opens the chooser
                                    // with pick code 15.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_FRONT_1);
                                } else {



                                    // Chooser with arrayListExtensionImages, not the video list,
                                    // under pick code 15.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_FRONT_1);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 15.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_FRONT_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_FRONT_2))
                        {
                            // Slot photo_front2: a missing permission leads to a request under
                            // 1016; otherwise the chooser opens under pick code 16, answered in
                            // onActivityResult as photo_front2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1016, which opens the chooser
                                    // with pick code 16.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_FRONT_2);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 16.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_FRONT_2);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 16.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_FRONT_2);
                            }
                        }

                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_BRANDING_1))
                        {
                            // Slot photo_branding1: a missing permission leads to a request under
                            // 1017; otherwise the chooser opens under pick code 17, answered in
                            // onActivityResult as photo_branding1.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1017, which opens the chooser
                                    // with pick code 17.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_BRANDING_1);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 17.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_BRANDING_1);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 17.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_BRANDING_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_BRANDING_2))
                        {
                            // Slot photo_branding2: a missing permission leads to a request under
                            // 1018; otherwise the chooser opens under pick code 18, answered in
                            // onActivityResult as photo_branding2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1018, which opens the chooser
                                    // with pick code 18.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_BRANDING_2);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 18.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_BRANDING_2);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 18.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_BRANDING_2);
                            }
                        }

                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_THEORY_1))
                        {
                            // Slot photo_theory1: a missing permission leads to a request under
                            // 1019; otherwise the chooser opens under pick code 19, answered in
                            // onActivityResult as photo_theory1.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1019, which opens the chooser
                                    // with pick code 19.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_THEORY_1);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 19.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_THEORY_1);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 19.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_THEORY_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_THEORY_2))
                        {
                            // Slot photo_theory2: a missing permission leads to a request under
                            // 1020; otherwise the chooser opens under pick code 20, answered in
                            // onActivityResult as photo_theory2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1020, which opens the chooser
                                    // with pick code 20.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_THEORY_2);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 20.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_THEORY_2);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 20.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_THEORY_2);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_THEORY_3))
                        {
                            // Slot photo_theory3: a missing permission leads to a request under
                            // 1021; otherwise the chooser opens under pick code 21, answered in
                            // onActivityResult as photo_theory3.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1021, which opens the chooser
                                    // with pick code 21.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_THEORY_3);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 21.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_THEORY_3);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 21.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_THEORY_3);
                            }
                        }


                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_VIVA_1))
                        {
                            // Slot photo_viva1: a missing permission leads to a request under
                            // 1022; otherwise the chooser opens under pick code 22, answered in
                            // onActivityResult as photo_viva1. It is separate from viva_sheet1
                            // (11/1011) despite the similar string.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1022, which opens the chooser
                                    // with pick code 22.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_VIVA_1);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 22.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_VIVA_1);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 22.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_VIVA_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_VIVA_2))
                        {
                            // Slot photo_viva2: a missing permission leads to a request under
                            // 1023; otherwise the chooser opens under pick code 23, answered in
                            // onActivityResult as photo_viva2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1023, which opens the chooser
                                    // with pick code 23.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_VIVA_2);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 23.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_VIVA_2);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 23.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_VIVA_2);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_VIVA_3))
                        {
                            // Slot photo_viva3: a missing permission leads to a request under
                            // 1024; otherwise the chooser opens under pick code 24, answered in
                            // onActivityResult as photo_viva3.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1024, which opens the chooser
                                    // with pick code 24.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_VIVA_3);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 24.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_VIVA_3);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 24.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_VIVA_3);
                            }
                        }

                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_GROUP_1))
                        {
                            // Slot photo_group1: a missing permission leads to a request under
                            // 1025; otherwise the chooser opens under pick code 25, answered in
                            // onActivityResult as photo_group1.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1025, which opens the chooser
                                    // with pick code 25.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_GROUP_1);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 25.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_GROUP_1);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 25.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_GROUP_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_PHOTO_GROUP_2))
                        {
                            // Slot photo_group2: a missing permission leads to a request under
                            // 1026; otherwise the chooser opens under pick code 26, answered in
                            // onActivityResult as photo_group2. It is the last slot that uses the
                            // image-and-document filter.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1026, which opens the chooser
                                    // with pick code 26.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_GROUP_2);
                                } else {



                                    // Chooser with the image-and-document filter, under pick code
                                    // 26.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                    startActivityForResult(intent_add, REQUEST_PICK_PHOTO_GROUP_2);

                                }
                            } else {


                                // Below API 16 the chooser opens directly under pick code 26.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
                                startActivityForResult(intent_add, REQUEST_PICK_PHOTO_GROUP_2);
                            }
                        }



                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_VIDEO_THEORY_1))
                        {
                            // Slot video_theory1, the first of three video slots: a missing
                            // permission leads to a request under 1027; otherwise the chooser
                            // opens under pick code 27 with the video filter, answered in
                            // onActivityResult as video_theory1.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1027, whose branch also passes
                                    // the video flag and video list.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_VIDEO_THEORY_1);
                                } else {



                                    // Video chooser: single file, with the is_video_to_be_selected
                                    // extra set to true and arrayListExtensionVideos, so only mp4
                                    // and 3gp names in either case pass the filter.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    // Only the three video slots set this extra; every other
                                    // slot's chooser intent omits it.
                                    intent_add.putExtra("lecho.lib.filechooser:is_video_to_be_selected", true);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionVideos);
                                    startActivityForResult(intent_add, REQUEST_PICK_VIDEO_THEORY_1);

                                }
                            } else {


                                // Below API 16 the video chooser opens directly under pick code 27
                                // with the same two video extras.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:is_video_to_be_selected", true);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionVideos);
                                startActivityForResult(intent_add, REQUEST_PICK_VIDEO_THEORY_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_VIDEO_VIVA_1))
                        {
                            // Slot video_viva1: a missing permission leads to a request under
                            // 1028; otherwise the video chooser opens under pick code 28, answered
                            // in onActivityResult as video_viva1.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1028, which opens the video
                                    // chooser with pick code 28.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_VIDEO_VIVA_1);
                                } else {



                                    // Video chooser with the flag and the four-entry video list,
                                    // under pick code 28.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:is_video_to_be_selected", true);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionVideos);
                                    startActivityForResult(intent_add, REQUEST_PICK_VIDEO_VIVA_1);
                                }
                            } else {


                                // Below API 16 the video chooser opens directly under pick code
                                // 28.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:is_video_to_be_selected", true);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionVideos);
                                startActivityForResult(intent_add, REQUEST_PICK_VIDEO_VIVA_1);
                            }
                        }
                        else if(file_type.equalsIgnoreCase(STRING_FILE_TYPE_VIDEO_VIVA_2))
                        {
                            // Slot video_viva2, the last branch of the chain: a missing permission
                            // leads to a request under 1029; otherwise the video chooser opens
                            // under pick code 29, answered in onActivityResult as video_viva2.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                int permissionCheck = ContextCompat.checkSelfPermission(FillNewFormActivity.this,
                                        Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                    // The grant is handled under 1029, which opens the video
                                    // chooser with pick code 29.
                                    ActivityCompat.requestPermissions(FillNewFormActivity.this,
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            REQUEST_EXTERNAL_STORAGE_CODE_VIDEO_VIVA_2);
                                } else {



                                    // Video chooser with the flag and the video list, under pick
                                    // code 29.
                                    Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                    intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                    intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                    intent_add.putExtra("lecho.lib.filechooser:is_video_to_be_selected", true);
                                    intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionVideos);
                                    startActivityForResult(intent_add, REQUEST_PICK_VIDEO_VIVA_2);

                                }
                            } else {


                                // Below API 16 the video chooser opens directly under pick code
                                // 29.
                                Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
                                intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
                                intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
                                intent_add.putExtra("lecho.lib.filechooser:is_video_to_be_selected", true);
                                intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionVideos);
                                startActivityForResult(intent_add, REQUEST_PICK_VIDEO_VIVA_2);
                            }
                        }


                    }
                }
            }
            catch (Exception eee)
            {}




        }
    };




    /**
     * Adds the 31 titles in the same order in which FillNewFormPagerAdapter.getItem serves pages,
     * then links the tab strip and the pager so each follows the other.
     */
    public void setUpTabs() {
        // Titles are added in pager order; the tab count after the last addTab, 31, becomes the
        // adapter's page count.
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The first four titles sit over positions 0 to 3, which getItem fills with fragments 1 to
        // 4.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_one_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_two_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_three_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_four_title)));

        // The fifth tab uses the thirty title so that it sits over position 4, which getItem fills
        // with fragment 30.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_thirty_title)));

        // Titles five to fourteen sit at indices 5 to 14, matching fragments 5 to 14.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_five_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_six_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_seven_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_eight_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_nine_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_ten_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_elevan_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twelve_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_thirteen_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_forteen_title)));

        // Index 15 uses the thirty_one title to match fragment 31; the titles after it, fifteen to
        // twentynine, sit at indices 16 to 30.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_thirty_one_title)));

        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_fifteen_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_sixteen_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_seventeen_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_eighteen_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_nineteen_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twenty_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twentyone_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twentytwo_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twentythree_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twentyfour_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twentyfive_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twentysix_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twentyseven_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twentyeight_title)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.str_new_form_details_scr_two_tab_bar_twentynine_title)));






        // Declared final so the anonymous tab listener below can use it.
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        // getTabCount is read only after all 31 addTab calls; moving this line above them would
        // give the pager fewer pages than there are tabs.
        FillNewFormPagerAdapter adapter = new FillNewFormPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());


        // Setting the adapter makes the pager ask getCount and create the first pages through
        // getItem.
        viewPager.setAdapter(adapter);

        // Pager to tabs: a swipe moves the tab indicator and selects the matching tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));



        // Tabs to pager: together with the page listener above, this keeps both widgets on the
        // same index in either direction.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Page index equals tab index, so the title order above and the case order in
                // getItem must always change together.
                viewPager.setCurrentItem(tab.getPosition());
            }



            // Nothing to do when a tab loses selection; the pager follows only the newly selected
            // tab.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }



            // Reselecting the current tab leaves the pager where it is.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }





    /**
     * Second half of the permission step. Each branch matches one slot's permission code (its pick
     * code plus 1000), requires every entry of grantResults to be granted, and then opens the same
     * chooser the receiver would have opened, under that slot's pick code. After a denial a toast
     * is shown and nothing here remembers the pending slot, so a new choose_file broadcast is
     * needed to try again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An interrupted request delivers no results: nothing was granted.
        if (grantResults.length == 0) {
            return;
        }
        // Example: a request for att_sheet1 returns 1001 with grantResults [0],
        // PERMISSION_GRANTED, so the loop passes and the chooser opens under 1; with [-1],
        // PERMISSION_DENIED, the toast is shown and the method returns.
        if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_ATT_1)
        {
            // Only one permission is requested, so the loop normally checks a single entry, but it
            // refuses on any entry that is not granted.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Same chooser setup the receiver uses for att_sheet1, so the pick resolves in
            // onActivityResult under code 1 either way.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
           startActivityForResult(intent_add, REQUEST_PICK_ATT_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_ATT_2)
        {
            // Permission code 1002 belongs to att_sheet2; after a full grant the chooser opens
            // under pick code 2.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for att_sheet2, answered in onActivityResult under 2.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_ATT_2);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_ATT_3)
        {
            // Permission code 1003 belongs to att_sheet3; after a full grant the chooser opens
            // under pick code 3.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for att_sheet3, answered under 3.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_ATT_3);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_ATT_4)
        {
            // Permission code 1004 belongs to att_sheet4; after a full grant the chooser opens
            // under pick code 4.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for att_sheet4, answered under 4.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_ATT_4);
        }

        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_ATT_5)
        {
            // Permission code 1030 belongs to att_sheet5; after a full grant the chooser opens
            // under pick code 30.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for att_sheet5, answered in onActivityResult under 30.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_ATT_5);
        }

        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_FB_1)
        {
            // Permission code 1005 belongs to feed_b1; after a full grant the chooser opens under
            // pick code 5.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for feed_b1, answered under 5.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_FB_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_FB_2)
    {
        // Permission code 1006 belongs to feed_b2; after a full grant the chooser opens under pick
        // code 6.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Image-and-document chooser for feed_b2, answered under 6.
        Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
        intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
        intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
        intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
        startActivityForResult(intent_add, REQUEST_PICK_FB_2);
    }


        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_OTH_1)
        {
            // Permission code 1007 belongs to oth_anex1; after a full grant the chooser opens
            // under pick code 7.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for oth_anex1, answered under 7.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_OTH_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_OTH_2)
        {
            // Permission code 1008 belongs to oth_anex2; after a full grant the chooser opens
            // under pick code 8.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for oth_anex2, answered under 8.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_OTH_2);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_OTH_3)
        {
            // Permission code 1009 belongs to oth_anex3; after a full grant the chooser opens
            // under pick code 9.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for oth_anex3, answered under 9.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_OTH_3);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_OTH_4)
        {
            // Permission code 1010 belongs to oth_anex4; after a full grant the chooser opens
            // under pick code 10.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for oth_anex4, answered under 10.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_OTH_4);
        }


        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_VIVA_1)
        {
            // Permission code 1011 belongs to viva_sheet1; after a full grant the chooser opens
            // under pick code 11.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for viva_sheet1, answered under 11.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_VIVA_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_VIVA_2)
        {
            // Permission code 1012 belongs to viva_sheet2; after a full grant the chooser opens
            // under pick code 12.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for viva_sheet2, answered under 12.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_VIVA_2);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_VIVA_3)
        {
            // Permission code 1013 belongs to viva_sheet3; after a full grant the chooser opens
            // under pick code 13.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for viva_sheet3, answered under 13.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_VIVA_3);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_VIVA_4)
        {
            // Permission code 1014 belongs to viva_sheet4; after a full grant the chooser opens
            // under pick code 14.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for viva_sheet4, answered under 14.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_VIVA_4);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_VIVA_5)
        {
            // Permission code 1031 belongs to viva_sheet5; after a full grant the chooser opens
            // under pick code 31.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for viva_sheet5, answered under 31.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_VIVA_5);
        }

        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_FRONT_1)
        {
            // Permission code 1015 belongs to photo_front1; after a full grant the chooser opens
            // under pick code 15.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_front1, answered under 15.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_FRONT_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_FRONT_2)
        {
            // Permission code 1016 belongs to photo_front2; after a full grant the chooser opens
            // under pick code 16.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_front2, answered under 16.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_FRONT_2);
        }


        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_BRANDING_1)
        {
            // Permission code 1017 belongs to photo_branding1; after a full grant the chooser
            // opens under pick code 17.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_branding1, answered under 17.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_BRANDING_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_BRANDING_2)
        {
            // Permission code 1018 belongs to photo_branding2; after a full grant the chooser
            // opens under pick code 18.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_branding2, answered under 18.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_BRANDING_2);
        }



        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_THEORY_1)
        {
            // Permission code 1019 belongs to photo_theory1; after a full grant the chooser opens
            // under pick code 19.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_theory1, answered under 19.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_THEORY_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_THEORY_2)
        {
            // Permission code 1020 belongs to photo_theory2; after a full grant the chooser opens
            // under pick code 20.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_theory2, answered under 20.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_THEORY_2);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_THEORY_3)
        {
            // Permission code 1021 belongs to photo_theory3; after a full grant the chooser opens
            // under pick code 21.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_theory3, answered under 21.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_THEORY_3);
        }


        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_VIVA_1)
        {
            // Permission code 1022 belongs to photo_viva1; after a full grant the chooser opens
            // under pick code 22.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_viva1, answered under 22.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_VIVA_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_VIVA_2)
        {
            // Permission code 1023 belongs to photo_viva2; after a full grant the chooser opens
            // under pick code 23.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_viva2, answered under 23.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_VIVA_2);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_VIVA_3)
        {
            // Permission code 1024 belongs to photo_viva3; after a full grant the chooser opens
            // under pick code 24.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_viva3, answered under 24.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_VIVA_3);
        }

        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_GROUP_1)
        {
            // Permission code 1025 belongs to photo_group1; after a full grant the chooser opens
            // under pick code 25.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_group1, answered under 25.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_GROUP_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_PHOTO_GROUP_2)
        {
            // Permission code 1026 belongs to photo_group2; after a full grant the chooser opens
            // under pick code 26.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Image-and-document chooser for photo_group2, answered under 26.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionImages);
            startActivityForResult(intent_add, REQUEST_PICK_PHOTO_GROUP_2);
        }


        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_VIDEO_THEORY_1)
        {
            // Permission code 1027 belongs to video_theory1; after a full grant the video chooser
            // opens under pick code 27.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Video chooser for video_theory1, answered in onActivityResult under 27.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            // The video flag and video list must be repeated here, as in the receiver, or this
            // path would open the document chooser for a video slot.
            intent_add.putExtra("lecho.lib.filechooser:is_video_to_be_selected", true);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionVideos);
            startActivityForResult(intent_add, REQUEST_PICK_VIDEO_THEORY_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_VIDEO_VIVA_1)
        {
            // Permission code 1028 belongs to video_viva1; after a full grant the video chooser
            // opens under pick code 28.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Video chooser for video_viva1 with the flag and the mp4/3gp list, answered under 28.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:is_video_to_be_selected", true);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionVideos);
            startActivityForResult(intent_add, REQUEST_PICK_VIDEO_VIVA_1);
        }
        else if(requestCode == REQUEST_EXTERNAL_STORAGE_CODE_VIDEO_VIVA_2)
        {
            // Permission code 1029 belongs to video_viva2; after a full grant the video chooser
            // opens under pick code 29.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Video chooser for video_viva2 with the flag and the mp4/3gp list, answered under 29.
            Intent intent_add = new Intent(FillNewFormActivity.this, FilechooserActivity.class);
            intent_add.putExtra("lecho.lib.filechoser:item-type", ItemType.FILE);
            intent_add.putExtra("lecho.lib.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
            intent_add.putExtra("lecho.lib.filechooser:is_video_to_be_selected", true);
            intent_add.putExtra("lecho.lib.filechooser:extensions", arrayListExtensionVideos);
            startActivityForResult(intent_add, REQUEST_PICK_VIDEO_VIVA_2);
        }



        // Reached after a successful branch or when no permission code matches; an empty result or
        // a denial returns before this call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Both lists start out empty, never null; onCreate replaces them with filled lists before the
     * receiver that reads them is registered.
     */
    ArrayList<String> arrayListExtensionImages = new ArrayList<>(), arrayListExtensionVideos = new ArrayList<>();



    /**
     * Last step of the pick flow: the request code names the slot, and a non-empty path list is
     * turned into a file_selected local broadcast carrying that slot's file_type string and the
     * first path. Each branch also prints the path and shows it in a toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled chooser returns RESULT_CANCELED, falls straight
        // to super, and no file_selected broadcast goes out.
        if (resultCode == Activity.RESULT_OK) {


            // Pick code 1 belongs to att_sheet1. Example: a pick of one file returns a
            // selected-paths list of size 1, and its element 0 is broadcast with file_type
            // att_sheet1.
            if (requestCode == REQUEST_PICK_ATT_1) {
                // The chooser returns its selection as a string list under the selected-paths key;
                // a missing extra gives null.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                // A null or empty list sends nothing, so no file_selected broadcast is produced
                // for this pick.
                if (paths != null && paths.size() > 0 ) {
                        // Reply broadcast: action file_selected, the slot's file_type string and,
                        // as file_path, the first chosen path; the chooser was opened in
                        // single-item mode.
                        Intent mIntent = new Intent("file_selected");
                        mIntent.putExtra("file_type",STRING_FILE_TYPE_ATT_1);
                        mIntent.putExtra("file_path",paths.get(0));
                        // LocalBroadcastManager.sendBroadcast queues the broadcast; registered
                        // receivers run later on the main thread, after this method has returned.
                        LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                        // Output written with System.out goes to logcat on Android.
                        System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }  else if (requestCode == REQUEST_PICK_ATT_2) {
                // Pick code 2 belongs to att_sheet2; its path is broadcast with file_type
                // att_sheet2.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                // A null or empty selection produces no broadcast for att_sheet2.
                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_ATT_2);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            } else if (requestCode == REQUEST_PICK_ATT_3) {
                // Pick code 3 belongs to att_sheet3; its first path is broadcast with file_type
                // att_sheet3.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_ATT_3);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            } else if (requestCode == REQUEST_PICK_ATT_4) {
                // Pick code 4 belongs to att_sheet4; its first path is broadcast with file_type
                // att_sheet4.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_ATT_4);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            } else if (requestCode == REQUEST_PICK_ATT_5) {
                // Pick code 30 belongs to att_sheet5; its first path is broadcast with file_type
                // att_sheet5.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_ATT_5);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            } else if (requestCode == REQUEST_PICK_FB_1) {
                // Pick code 5 belongs to feed_b1; its first path is broadcast with file_type
                // feed_b1.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_FB_1);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_FB_2) {
                // Pick code 6 belongs to feed_b2; its first path is broadcast with file_type
                // feed_b2.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_FB_2);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }

            else if (requestCode == REQUEST_PICK_OTH_1) {
                // Pick code 7 belongs to oth_anex1; its first path is broadcast with file_type
                // oth_anex1.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_OTH_1);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_OTH_2) {
                // Pick code 8 belongs to oth_anex2; its first path is broadcast with file_type
                // oth_anex2.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_OTH_2);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_OTH_3) {
                // Pick code 9 belongs to oth_anex3; its first path is broadcast with file_type
                // oth_anex3.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_OTH_3);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_OTH_4) {
                // Pick code 10 belongs to oth_anex4; its first path is broadcast with file_type
                // oth_anex4.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_OTH_4);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }

            else if (requestCode == REQUEST_PICK_VIVA_1) {
                // Pick code 11 belongs to viva_sheet1; its first path is broadcast with file_type
                // viva_sheet1.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_VIVA_1);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_VIVA_2) {
                // Pick code 12 belongs to viva_sheet2; its first path is broadcast with file_type
                // viva_sheet2.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_VIVA_2);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_VIVA_3) {
                // Pick code 13 belongs to viva_sheet3; its first path is broadcast with file_type
                // viva_sheet3.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_VIVA_3);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_VIVA_4) {
                // Pick code 14 belongs to viva_sheet4; its first path is broadcast with file_type
                // viva_sheet4.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_VIVA_4);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_VIVA_5) {
                // Pick code 31 belongs to viva_sheet5; its first path is broadcast with file_type
                // viva_sheet5.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_VIVA_5);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }

            else if (requestCode == REQUEST_PICK_PHOTO_FRONT_1) {
                // Pick code 15 belongs to photo_front1; its first path is broadcast with file_type
                // photo_front1.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_FRONT_1);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_PHOTO_FRONT_2) {
                // Pick code 16 belongs to photo_front2; its first path is broadcast with file_type
                // photo_front2.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_FRONT_2);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }

            else if (requestCode == REQUEST_PICK_PHOTO_BRANDING_1) {
                // Pick code 17 belongs to photo_branding1; its first path is broadcast with
                // file_type photo_branding1.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_BRANDING_1);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_PHOTO_BRANDING_2) {
                // Pick code 18 belongs to photo_branding2; its first path is broadcast with
                // file_type photo_branding2.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_BRANDING_2);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_PHOTO_THEORY_1) {
                // Pick code 19 belongs to photo_theory1; its first path is broadcast with
                // file_type photo_theory1.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_THEORY_1);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_PHOTO_THEORY_2) {
                // Pick code 20 belongs to photo_theory2; its first path is broadcast with
                // file_type photo_theory2.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_THEORY_2);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_PHOTO_THEORY_3) {
                // Pick code 21 belongs to photo_theory3; its first path is broadcast with
                // file_type photo_theory3.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_THEORY_3);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_PHOTO_VIVA_1) {
                // Pick code 22 belongs to photo_viva1; its first path is broadcast with file_type
                // photo_viva1.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_VIVA_1);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_PHOTO_VIVA_2) {
                // Pick code 23 belongs to photo_viva2; its first path is broadcast with file_type
                // photo_viva2.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_VIVA_2);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_PHOTO_VIVA_3) {
                // Pick code 24 belongs to photo_viva3; its first path is broadcast with file_type
                // photo_viva3.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_VIVA_3);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }

            else if (requestCode == REQUEST_PICK_PHOTO_GROUP_1) {
                // Pick code 25 belongs to photo_group1; its first path is broadcast with file_type
                // photo_group1.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_GROUP_1);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_PHOTO_GROUP_2) {
                // Pick code 26 belongs to photo_group2; its first path is broadcast with file_type
                // photo_group2.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_PHOTO_GROUP_2);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }


            else if (requestCode == REQUEST_PICK_VIDEO_THEORY_1) {
                // Pick code 27 belongs to video_theory1; the video path is broadcast like any
                // other, with file_type video_theory1.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_VIDEO_THEORY_1);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_VIDEO_VIVA_1) {
                // Pick code 28 belongs to video_viva1; its first path is broadcast with file_type
                // video_viva1.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_VIDEO_VIVA_1);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }
            else if (requestCode == REQUEST_PICK_VIDEO_VIVA_2) {
                // Pick code 29 belongs to video_viva2; its first path is broadcast with file_type
                // video_viva2.
                final ArrayList<String> paths = data
                        .getStringArrayListExtra("lecho.lib.filechooser:selected-paths");

                if (paths != null && paths.size() > 0 ) {
                    Intent mIntent = new Intent("file_selected");
                    mIntent.putExtra("file_type",STRING_FILE_TYPE_VIDEO_VIVA_2);
                    mIntent.putExtra("file_path",paths.get(0));
                    LocalBroadcastManager.getInstance(FillNewFormActivity.this).sendBroadcast(mIntent);
                    System.out.println("paths---" + paths.get(0));
                    Toast.makeText(this, "paths" + paths.get(0), Toast.LENGTH_SHORT).show();

                }

            }



        }
        // Called for every result, matched or not, so the support library can still route results
        // of requests started from fragments back to them.
        super.onActivityResult(requestCode, resultCode, data);

    }



    /**
     * The toolbar's up arrow arrives as android.R.id.home because setDisplayHomeAsUpEnabled was
     * set in onCreate. Finishing returns to whatever activity is below this one in the back stack;
     * other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // the receiver registered in onCreate must not outlive this activity
        LocalBroadcastManager.getInstance(FillNewFormActivity.this).unregisterReceiver(mMessageReceiver);
        // If onCreate failed before registering, LocalBroadcastManager.unregisterReceiver finds no
        // entry for the receiver and returns without effect.
        super.onDestroy();
    }

}
