/*
 * Shows a splash screen, then after a fixed delay sends the user to the next screen, chosen from
 * flags stored in the default SharedPreferences. First-time users go to GuideActivity. Returning
 * users go to HomeActivity or LoginActivity, depending on a logged-in flag. Separately, while the
 * seeded flag is false, onCreate fills two tables through MyProvider: 9 skill rows and 83 job-role
 * rows, each role pointing at a skill by skill_id. It then sets the flag so later launches skip
 * the seeding. The delayed routing runnable goes through a Handler field, so onDestroy can remove
 * it if the activity is torn down before it fires.
 */
package com.app.eduworld;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.app.eduworld.model.AppConstants;
import com.app.eduworld.utilities.ConfigShared_Pref;

/**
 * Entry screen: it owns no data of its own and only decides where to go next, plus a one-time
 * database fill that runs on the same onCreate call.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Both faces are loaded from the app's assets in onCreate; in this class the bold face is
     * applied to the welcome text.
     */
    Typeface customFontBold, customFontRegular;
    TextView txtWelcome;
    /**
     * Built during field initialisation, so it is bound to the thread creating the activity, which
     * is the main thread. onCreate posts to this same instance and onDestroy clears it. A runnable
     * posted through any other Handler would escape that cleanup.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Paths are relative to the assets folder. If either font file is absent, createFromAsset
        // throws and the activity fails inside onCreate before any routing is scheduled.
        customFontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        customFontBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        // Must run after setContentView; before it the view tree is empty, findViewById returns
        // null and setTypeface would throw.
        txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        txtWelcome.setTypeface(customFontBold);

        // Declared final so the anonymous Runnable below can capture it. All three flags this
        // class reads, and the one it writes, live in this single default preferences file.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as false, so a fresh install with no stored value always takes the
        // else branch to the guide.
        boolean isUserCameSecondTime = sharedPreferences.getBoolean(ConfigShared_Pref.STRING_USER_CAME_SECOND_TIME, false);

        // The branch is fixed once per onCreate. Only the returning-user path looks at a further
        // flag, and it does so later, when the delay has passed.
        if (isUserCameSecondTime){
            // The Handler is created on the main thread with the activity, so the runnable also runs
            // on that thread, after AppConstants.INTEGER_FOR_SPLASH_TIMEOUT_COUNTER milliseconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Read inside run(), when the delay ends, rather than in onCreate. A logged-in
                    // value written to preferences during the splash delay is therefore still
                    // honoured.
                    boolean isUserLoggedIn = sharedPreferences.getBoolean(ConfigShared_Pref.STRING_IS_USER_LOGGED_IN, false);
                    // True goes straight to HomeActivity; false, including a missing key, goes to
                    // LoginActivity. Neither Intent carries extras or flags, so the target opens
                    // with default task behaviour.
                    if (isUserLoggedIn) {
                        Intent i = new Intent(SplashActivity.this, HomeActivity.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(i);
                    }
                    // Removes the splash from the back stack, so pressing Back on the next screen
                    // does not return here. Finishing also triggers onDestroy, which clears the
                    // now-empty handler queue.
                    finish();
                }
            }, AppConstants.INTEGER_FOR_SPLASH_TIMEOUT_COUNTER);
        } else{
            // First-visit path: no login check at all, just the same delay and then the guide
            // screen. This class never writes the second-visit flag, so the guide path repeats on
            // every launch until something else stores true under that key.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // GuideActivity is started from this activity's context, like the other two
                    // targets.
                    Intent i = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(i);
                    finish();
                }
            }, AppConstants.INTEGER_FOR_SPLASH_TIMEOUT_COUNTER);
        }

        // Runs on every onCreate, whichever routing branch was taken, until the flag is stored as
        // true. A returning user whose seeded flag is still false will also trigger the inserts.
        boolean isDummyDataInserted = sharedPreferences.getBoolean(ConfigShared_Pref.STRING_IS_DUMMY_DATA_INSERTED, false);
        if (!isDummyDataInserted){
            // The inserts run synchronously on the main thread before onCreate returns. The
            // delayed runnable was already posted, but it cannot run until the main thread is
            // free. If seeding takes longer than the delay, routing happens right after onCreate
            // ends instead of at the planned time.
            insertDummyData();
        }
    }

    // Leaving the splash before the delay ends cancels the pending routing.
    @Override
    protected void onDestroy() {
        // A null token removes every runnable and message queued on this handler, so whichever of
        // the two routing runnables was posted is dropped. This also matters on recreation, for
        // example rotation: the new instance posts its own runnable, and without this removal both
        // would fire and open the next screen twice.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Seeds the skill table, then the job-role table, with one ContentResolver insert per row. A
     * single ContentValues object is reused for each table, and every row re-puts every key. If a
     * future row left out a key, the previous row's value for that key would be sent with it. The
     * flag is written only at the very end, after all 92 inserts have returned.
     */
    private void insertDummyData() {

        // Skill rows carry three keys: id (1 to 9 here), skill name and a status string. The
        // job-role rows below refer to these ids through skill_id.
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("skill", "LOGISTICS SKILLS COUNCIL OF INDIA (LSC)");
        // Status is stored as the string "1" or "0", not as an integer. Code that compares it must
        // match that type.
        values.put("status", "1");
        // Each insert goes to the skill URI; the provider maps that URI to its table.
        getContentResolver().insert(MyProvider.CONTENT_URI_SKILL, values);

        values.put("id", 2);
        values.put("skill", "INDIAN IRON & STEEL SECTOR SKILL COUNCIL (II&SSSC)");
        values.put("status", "1");
        getContentResolver().insert(MyProvider.CONTENT_URI_SKILL, values);

        // Ids are assigned explicitly and in ascending order, one per row, rather than left for
        // the provider to generate.
        values.put("id", 3);
        values.put("skill", "SKILL COUNCIL OF MINING SECTOR (SCMS)");
        values.put("status", "1");
        getContentResolver().insert(MyProvider.CONTENT_URI_SKILL, values);

        values.put("id", 4);
        values.put("skill", "RETAILERS ASSOCIATION''S SKILL COUNCIL OF INDIA (RASCI)");
        values.put("status", "1");
        getContentResolver().insert(MyProvider.CONTENT_URI_SKILL, values);

        values.put("id", 5);
        values.put("skill", "MEDIA & ENTERTAINMENT SKILLS COUNCIL (MESC)");
        values.put("status", "1");
        getContentResolver().insert(MyProvider.CONTENT_URI_SKILL, values);

        values.put("id", 6);
        values.put("skill", "GEMS & JEWELLERY SKILL COUNCIL OF INDIA (GJSCI)");
        values.put("status", "1");
        getContentResolver().insert(MyProvider.CONTENT_URI_SKILL, values);

        values.put("id", 7);
        values.put("skill", "BEAUTY & WELLNESS SECTOR SKILL COUNCIL (BWSSC)");
        values.put("status", "1");
        getContentResolver().insert(MyProvider.CONTENT_URI_SKILL, values);

        values.put("id", 8);
        values.put("skill", "FOOD INDUSTRY CAPACITY & SKILL INITIATIVE (FICSI)");
        // Rows 8 and 9 are the only skills with status "0". No job-role row in this method uses
        // skill_id 8 or 9, so those two skills start with no roles.
        values.put("status", "0");
        getContentResolver().insert(MyProvider.CONTENT_URI_SKILL, values);

        values.put("id", 9);
        values.put("skill", "POWER SECTOR SKILL COUNCIL (PSSC)");
        values.put("status", "0");
        getContentResolver().insert(MyProvider.CONTENT_URI_SKILL, values);

        // A separate map for job roles because the key set differs: id, skill_id, status and
        // jobrole. Every skill_id used below is one of the skill ids 1 to 7 inserted above.
        ContentValues values2 = new ContentValues();
        values2.put("id", 1);
        values2.put("skill_id", 1);
        values2.put("status", "1");
        values2.put("jobrole", "Commercial Vehicle Driver");
        // Role ids run 1 to 83 without gaps, grouped by ascending skill_id. The exceptions are the
        // last two rows (82 for skill 6, 83 for skill 4), so a list ordered by id shows them after
        // skill 7's roles.
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 2);
        values2.put("skill_id", 1);
        values2.put("status", "1");
        values2.put("jobrole", "Consignment Tracking Executive");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 3);
        values2.put("skill_id", 1);
        values2.put("status", "1");
        values2.put("jobrole", "Forklift Operator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 4);
        values2.put("skill_id", 1);
        values2.put("status", "1");
        values2.put("jobrole", "Goods Packaging Machine Operator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 5);
        values2.put("skill_id", 1);
        values2.put("status", "1");
        values2.put("jobrole", "Inventory Clerk");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 6);
        values2.put("skill_id", 1);
        values2.put("status", "1");
        values2.put("jobrole", "Loader Unloader");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 7);
        values2.put("skill_id", 1);
        values2.put("status", "1");
        values2.put("jobrole", "Reach Truck Operator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 8);
        values2.put("skill_id", 1);
        values2.put("status", "1");
        values2.put("jobrole", "Warehouse Binner");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 9);
        values2.put("skill_id", 1);
        values2.put("status", "1");
        values2.put("jobrole", "Warehouse Packer");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 10);
        values2.put("skill_id", 1);
        values2.put("status", "1");
        values2.put("jobrole", "Warehouse Picker");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        // Skill 2 begins here and holds three roles, ids 11 to 13. Skill 1 ends above with ten
        // roles, ids 1 to 10.
        values2.put("id", 11);
        values2.put("skill_id", 2);
        values2.put("status", "1");
        values2.put("jobrole", "Fitter Electronic Assembly");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 12);
        values2.put("skill_id", 2);
        values2.put("status", "1");
        values2.put("jobrole", "Fitter: Levelling, Alignment, Balancing");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 13);
        values2.put("skill_id", 2);
        values2.put("status", "1");
        values2.put("jobrole", "Utility Hand");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        // Skill 3 runs from id 14 to id 29, sixteen roles in all.
        values2.put("id", 14);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Dumper Operator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 15);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Loader Operator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 16);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Mechanic & Fitter");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 17);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Mine Electrician");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 18);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Personal Handling Explosive");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 19);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Rig mounted Drill Operator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 20);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Safety Operator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 21);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Mine Welder");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 22);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Sampler");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 23);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Wiresaw Operator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 24);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "HEMM Mechanic");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 25);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Grader Operator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 26);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "MHE Maintenance Technician");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 27);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Excavator Operator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 28);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        values2.put("jobrole", "Blaster");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 29);
        values2.put("skill_id", 3);
        values2.put("status", "1");
        // The trailing space is part of the stored name. An exact-match lookup or comparison must
        // include it, and the same holds for the other names below that end in a space.
        values2.put("jobrole", "Mine Surveyor ");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        // Skill 4 gets ids 30 to 36 here, plus id 83 at the end of the method, for eight roles in
        // total.
        values2.put("id", 30);
        values2.put("skill_id", 4);
        values2.put("status", "1");
        values2.put("jobrole", "Cashier");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 31);
        values2.put("skill_id", 4);
        values2.put("status", "1");
        values2.put("jobrole", "Departmental Manager");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 32);
        values2.put("skill_id", 4);
        values2.put("status", "1");
        values2.put("jobrole", "Distributor Salesman");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 33);
        values2.put("skill_id", 4);
        values2.put("status", "1");
        values2.put("jobrole", "Sales Associate");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 34);
        values2.put("skill_id", 4);
        values2.put("status", "1");
        values2.put("jobrole", "Team Leader ");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 35);
        values2.put("skill_id", 4);
        values2.put("status", "1");
        values2.put("jobrole", "Trainee Associate");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 36);
        values2.put("skill_id", 4);
        values2.put("status", "1");
        values2.put("jobrole", "Store Operations Assistant");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        // Skill 5 covers ids 37 to 44, eight roles.
        values2.put("id", 37);
        values2.put("skill_id", 5);
        values2.put("status", "1");
        values2.put("jobrole", "Character Designer");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 38);
        values2.put("skill_id", 5);
        values2.put("status", "1");
        values2.put("jobrole", "Animator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 39);
        values2.put("skill_id", 5);
        values2.put("status", "1");
        values2.put("jobrole", "Layout Designer");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 40);
        values2.put("skill_id", 5);
        values2.put("status", "1");
        values2.put("jobrole", "Rigging Artist");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 41);
        values2.put("skill_id", 5);
        values2.put("status", "1");
        values2.put("jobrole", "Texturing Artist");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 42);
        values2.put("skill_id", 5);
        values2.put("status", "1");
        values2.put("jobrole", "Modeller");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 43);
        values2.put("skill_id", 5);
        values2.put("status", "1");
        values2.put("jobrole", "Lightning Artist");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 44);
        values2.put("skill_id", 5);
        values2.put("status", "1");
        values2.put("jobrole", "Rendering Artist");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        // Skill 6 is the largest group: ids 45 to 74, plus id 82 added near the end, giving 31
        // roles.
        values2.put("id", 45);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "CAD Designer");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 46);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Diamond Processing Polished Grader & Assorter (Basic)");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 47);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Diamond Processing Polished Grader & Assorter (Advanced)");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 48);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Hand Sketch Designer (Basic)");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 49);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Jewellery Retail Sales Associate (Advanced)");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 50);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Jewellery Retail Sales Associate (Basic)");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 51);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Goldsmith Enameller");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 52);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "HM Polisher & Cleaner");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 53);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Goldsmith Repair");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 54);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Gold Refiner");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 55);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Gem stone Pre-shaper");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 56);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Gems stone Polisher");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 57);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Gems stone Final Shaper (Calibrator)");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 58);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Gems Stone Facet Maker");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 59);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "CD-Plater");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 60);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "CD- Polisher");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 61);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Griddle Polisher");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 62);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "HM-Component Maker");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 63);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "HM- Frame Maker");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 64);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "HM- Melter & Refiner");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 65);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "HM- Supervisor-Frame Components");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 66);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "HM-Tagger &  Labeller");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 67);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "JR- Inventory Manager");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 68);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "JR-Appraiser & Valuer");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 69);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "JR- Cashier");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 70);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "JR-Floor Manager");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 71);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "JR-Goldsmith (Repairs)");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 72);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "JR-Labeller");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 73);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "JR-Merchandiser");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 74);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "JR-Store Manager");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        // Skill 7 covers ids 75 to 81, seven roles. Together with the counts above this gives 10 +
        // 3 + 16 + 8 + 8 + 31 + 7 = 83 job roles.
        values2.put("id", 75);
        values2.put("skill_id", 7);
        values2.put("status", "1");
        values2.put("jobrole", "Assistant Beautician");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 76);
        values2.put("skill_id", 7);
        values2.put("status", "1");
        values2.put("jobrole", "Pedicurist & Manicurist");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 77);
        values2.put("skill_id", 7);
        values2.put("status", "1");
        values2.put("jobrole", "Assistant Hair Stylist");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 78);
        values2.put("skill_id", 7);
        values2.put("status", "1");
        values2.put("jobrole", "Beauty Therapist ");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 79);
        values2.put("skill_id", 7);
        values2.put("status", "1");
        values2.put("jobrole", "Hair Stylist");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 80);
        values2.put("skill_id", 7);
        values2.put("status", "1");
        values2.put("jobrole", "Assistant Spa Therapist");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        values2.put("id", 81);
        values2.put("skill_id", 7);
        values2.put("status", "1");
        values2.put("jobrole", "Assistant Nail Technician");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        // Appended after skill 7's block but assigned to skill 6, so grouping by skill must rely
        // on skill_id, not on id ranges.
        values2.put("id", 82);
        values2.put("skill_id", 6);
        values2.put("status", "1");
        values2.put("jobrole", "Assayer & Hallmark Administrator");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        // Also appended out of group order; it belongs to skill 4 although its id follows every
        // other role.
        values2.put("id", 83);
        values2.put("skill_id", 4);
        values2.put("status", "1");
        values2.put("jobrole", "Self-employed Business Owner-Vyapari");
        getContentResolver().insert(MyProvider.CONTENT_URI_JOB_ROLE, values2);

        // Fetched again because onCreate's preferences variable is local to that method. It
        // returns the same default preferences file.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Set only after every insert has returned. If the process dies partway through seeding,
        // the flag stays false and the next launch repeats all inserts from id 1, including rows
        // already stored.
        editor.putBoolean(ConfigShared_Pref.STRING_IS_DUMMY_DATA_INSERTED, true);
        // commit writes synchronously on the calling thread, unlike apply. The flag is therefore
        // on disk before onCreate goes on, and a second launch soon after will see it.
        editor.commit();
    }

}
