/*
 * Exposes a local SQLite database of three tables (user records, skills and job roles) to other
 * components through content URIs under one authority. A static UriMatcher turns each incoming URI
 * into a table code, and every operation switches on that code to pick its table. A trailing path
 * segment narrows delete and update to a single rowid. The database handle is opened once in
 * onCreate and shared by all data methods, so they rely on onCreate having run first. Successful
 * writes notify the content resolver of the URI they touched, and query cursors register on their
 * URI so observers see later changes.
 */
package com.app.eduworld;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class MyProvider extends ContentProvider {
    // fields for my content provider

    static final String PROVIDER_NAME = "com.app.eduworld.MyProvider";
    /**
     * Collection URI for the user table; insert builds single-row URIs by appending the new rowid
     * to it, for example .../user/12.
     */
    static final String URL = "content://" + PROVIDER_NAME + "/user";
    static final Uri CONTENT_URI_USERTABLE = Uri.parse(URL);
    static final String URL_SKILL = "content://" + PROVIDER_NAME + "/skill";
    static final Uri CONTENT_URI_SKILL = Uri.parse(URL_SKILL);
    static final String URL_JOB_ROLE = "content://" + PROVIDER_NAME + "/jobrole";
    static final Uri CONTENT_URI_JOB_ROLE = Uri.parse(URL_JOB_ROLE);


    // integer values used in content URI
    static final int uriCode_USERTABLE = 1;
    static final int uriCode_SKILL = 2;
    static final int uriCode_JOB_ROLE = 3;
    static final String DATABASE_NAME = "mydatabase";
    static final String TABLE_NAME_USERTABLE = "user_info";
    static final String TABLE_NAME_SKILL = "skill";
    static final String TABLE_NAME_JOBROLE = "jobrole";
    static final int DATABASE_VERSION = 1;
    static final UriMatcher uriMatcher;
    /**
     * Passed as the projection map to the query builder in every branch of query.
     */
    private static HashMap<String, String> values;

    static {
        // maps content URI "patterns" to the integer values that were set above
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each table is registered twice: the bare path matches the whole table, and "*" matches
        // one more segment of any text. So .../skill and .../skill/5 both yield uriCode_SKILL, and
        // the data methods tell them apart by counting path segments.
        uriMatcher.addURI(PROVIDER_NAME, "user", uriCode_USERTABLE);
        uriMatcher.addURI(PROVIDER_NAME, "user/*", uriCode_USERTABLE);
        uriMatcher.addURI(PROVIDER_NAME, "skill", uriCode_SKILL);
        uriMatcher.addURI(PROVIDER_NAME, "skill/*", uriCode_SKILL);
        uriMatcher.addURI(PROVIDER_NAME, "jobrole", uriCode_JOB_ROLE);
        uriMatcher.addURI(PROVIDER_NAME, "jobrole/*", uriCode_JOB_ROLE);
    }

    /**
     * Column names of the user_info table; CREATE_DB_TABLE builds its statement from these
     * strings, so queries and the schema stay in step.
     */
    static final String COLUMN_batch_id_USERTABLE = "batch_id";
    static final String COLUMN_user_id_USERTABLE = "user_id";
    static final String COLUMN_profile_image_url_USERTABLE = "profile_image_url";
    static final String COLUMN_is_verified_USERTABLE = "is_verified";
    static final String COLUMN_user_name_USERTABLE = "user_name";
    static final String COLUMN_address_USERTABLE = "address";
    static final String COLUMN_skill_id_USERTABLE = "skill_id";
    static final String COLUMN_sector_id_USERTABLE = "sector_id";
    static final String COLUMN_email_USERTABLE = "email";
    static final String COLUMN_mobile_number_USERTABLE = "mobile_number";
    static final String COLUMN_id_USERTABLE = "id";





    /**
     * The skill table's id column is written as a literal in CREATE_DB_TABLE_SKILL, so this
     * constant and that text must stay identical.
     */
    static final String COLUMN_id_SKILLTABLE = "id";
    static final String COLUMN_status_SKILLTABLE = "status";
    static final String COLUMN_skill_SKILLTABLE = "skill";



    static final String COLUMN_id_JOBROLETABLE = "id";
    static final String COLUMN_skill_id_JOBROLETABLE = "skill_id";
    static final String COLUMN_jobrole_JOBROLETABLE = "jobrole";
    static final String COLUMN_status_JOBROLETABLE = "status";




    /**
     * Every column except id is NOT NULL, so an insert must supply all ten of them or SQLite
     * rejects the row and insert throws. id is INTEGER PRIMARY KEY, which makes it this table's
     * rowid, so the number in a single-row user URI equals this column.
     */
    static final String CREATE_DB_TABLE = " CREATE TABLE " + TABLE_NAME_USERTABLE +
            " (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
           " "+COLUMN_batch_id_USERTABLE +" INTEGER NOT NULL, " +
            " "+COLUMN_user_id_USERTABLE  +" INTEGER NOT NULL, " +
        " "+COLUMN_profile_image_url_USERTABLE  +" TEXT NOT NULL, " +
            " "+COLUMN_is_verified_USERTABLE  +" INTEGER NOT NULL, " +
            " "+COLUMN_user_name_USERTABLE  +" TEXT NOT NULL, " +
            " "+COLUMN_address_USERTABLE  +" TEXT NOT NULL, " +
            " "+COLUMN_skill_id_USERTABLE  +" INTEGER NOT NULL, " +
            " "+COLUMN_sector_id_USERTABLE  +" INTEGER NOT NULL, " +
            " "+COLUMN_email_USERTABLE  +" TEXT NOT NULL, " +
            " "+COLUMN_mobile_number_USERTABLE  +" TEXT NOT NULL);";

    /**
     * Here id is a plain INTEGER column, not a primary key, so SQLite keeps a separate hidden
     * rowid. The rowid returned by insert, and matched by delete and update for a single-row URI,
     * is that hidden value, not this id.
     */
    static final String CREATE_DB_TABLE_SKILL = " CREATE TABLE " + TABLE_NAME_SKILL +
            " (id INTEGER NOT NULL, " +
            " " + COLUMN_status_SKILLTABLE + " TEXT NOT NULL, " +
            " " + COLUMN_skill_SKILLTABLE + " TEXT NOT NULL);";

    /**
     * As with skill, id is not the rowid here, and the schema does not stop two rows from sharing
     * an id.
     */
    static final String CREATE_DB_TABLE_JOBROLE = " CREATE TABLE " + TABLE_NAME_JOBROLE +
            " (id INTEGER NOT NULL, " +
            " " + COLUMN_skill_id_JOBROLETABLE + " INTEGER NOT NULL, " +
            " " + COLUMN_jobrole_JOBROLETABLE + " TEXT NOT NULL, " +
            " " + COLUMN_status_JOBROLETABLE + " TEXT NOT NULL);";


    /**
     * Opened in onCreate and used by every data method without reopening.
     */
    private SQLiteDatabase database;

    /**
     * Helper class that actually creates and manages
     * the provider's underlying data repository.
     */

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // A null cursor factory gives default cursors; DATABASE_VERSION decides whether
            // onCreate or onUpgrade runs when the file is opened.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not yet exist, and creates all three tables in
            // that one call.
            db.execSQL(CREATE_DB_TABLE);
            db.execSQL(CREATE_DB_TABLE_SKILL);
            db.execSQL(CREATE_DB_TABLE_JOBROLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards every stored row: all three tables are dropped and rebuilt empty
            // from the current CREATE statements, so raising DATABASE_VERSION wipes existing data.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_USERTABLE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SKILL);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_JOBROLE);
            onCreate(db);
        }
    }


    /**
     * Deletes a specified record (row) from the database
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        // A single-row URI (as insert returns it) touches only the row with that id.
        if (uri.getPathSegments().size() > 1) {
            // With a URI such as .../skill/5 the path has two segments. The caller's selection
            // becomes "(selection) AND (rowid = ?)" with "5" appended to the arguments; an empty
            // selection gives just "rowid = ?".
            selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        // The match happens after the selection is rewritten, so an unknown URI with extra
        // segments still ends in the exception below.
        switch (uriMatcher.match(uri)) {
            case uriCode_USERTABLE:
                rowsDeleted = database.delete(TABLE_NAME_USERTABLE, selection, selectionArgs);
                break;
            case uriCode_SKILL:
                rowsDeleted = database.delete(TABLE_NAME_SKILL, selection, selectionArgs);
                break;
            case uriCode_JOB_ROLE:
                rowsDeleted = database.delete(TABLE_NAME_JOBROLE, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown URI " + uri);
        }
        // Observers of the URI are told even when rowsDeleted is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;

    }

    /**
     * Returns the MIME (Multipurpose Internet Mail Extensions)
     * type of the data in the content provider
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case uriCode_USERTABLE:
            case uriCode_SKILL:
            case uriCode_JOB_ROLE:
                // All three tables report the same directory type, single-row URIs included.
                return "vnd.android.cursor.dir/cte";
            default:
                throw new IllegalArgumentException(
                        "Unsupported URI: " + uri);
        }
    }

    /**
     * Inserts a new record (row) into the database
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri _uri;
        switch (uriMatcher.match(uri)) {
            case uriCode_USERTABLE:
                // SQLiteDatabase.insert returns -1 on failure, so a row above 0 means success and
                // becomes the new item's URI; otherwise the break leads to the SQLException below.
                long row = database.insert(TABLE_NAME_USERTABLE, "", values);
                if (row > 0) {
                    _uri = ContentUris.withAppendedId(CONTENT_URI_USERTABLE, row);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case uriCode_SKILL:
                long rowS = database.insert(TABLE_NAME_SKILL, "", values);
                if (rowS > 0) {
                    _uri = ContentUris.withAppendedId(CONTENT_URI_SKILL, rowS);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            case uriCode_JOB_ROLE:
                long rowJR = database.insert(TABLE_NAME_JOBROLE, "", values);
                if (rowJR > 0) {
                    _uri = ContentUris.withAppendedId(CONTENT_URI_JOB_ROLE, rowJR);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
        }
        // Reached after a failed insert into any table and also for a URI the matcher does not
        // know, so an unknown URI throws SQLException here rather than IllegalArgumentException.
        throw new SQLException("Failed to add a record into " + uri);
    }

    /**
     * Tells the Content Provider to create a new database
     * instance, using the DatabaseHelper class defined
     * above.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        /**
         * Create a write able database which will trigger its
         * creation if it doesn't already exist.
         */
        database = dbHelper.getWritableDatabase();
        // getWritableDatabase creates the file and calls DatabaseHelper.onCreate on first use;
        // returning true tells the system the provider loaded.
        return database != null;
    }


    /**
     * Retrieves data from the provider using the arguments passed to the method.
     * For the skill and job role URIs the first selection argument is run as a raw SQL query.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c;
        switch (uriMatcher.match(uri)) {
            case uriCode_USERTABLE:
                qb.setTables(TABLE_NAME_USERTABLE);
                qb.setProjectionMap(values);
                // A null or empty sort order falls back to ordering users by email.
                if (sortOrder == null || sortOrder.isEmpty()) {
                    sortOrder = COLUMN_email_USERTABLE;
                }
                // In this branch the selection arguments bind to placeholders in selection; the
                // skill and job role branches instead treat the first argument as the whole
                // statement.
                c = qb.query(database, projection, selection,
                        selectionArgs, null, null, sortOrder);
                // The cursor observes descendants of this URI, so a cursor for .../user is also
                // told when insert notifies .../user/12.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case uriCode_SKILL:
                qb.setTables(TABLE_NAME_SKILL);
                qb.setProjectionMap(values);

                System.out.println("selectionArgs--"+selectionArgs[0]);
                // The caller must pass at least one selection argument holding a complete SQL
                // statement, run with no bound arguments. That statement alone decides what is
                // read, and a null or empty array throws before any query runs.
                String SQL=selectionArgs[0];
                 c = database.rawQuery(SQL, null);

                c.setNotificationUri(getContext().getContentResolver(), uri);
                break;

            case uriCode_JOB_ROLE:
                qb.setTables(TABLE_NAME_JOBROLE);
                qb.setProjectionMap(values);

                System.out.println("selectionArgs--"+selectionArgs[0]);
                // Same contract as the skill branch: selectionArgs[0] is the full statement. This
                // branch returns directly instead of breaking to the shared return.
                String sqlJobRole=selectionArgs[0];
                Cursor cursorJobRole = database.rawQuery(sqlJobRole, null);




                cursorJobRole.setNotificationUri(getContext().getContentResolver(), uri);


                return cursorJobRole;
            default:
                throw new IllegalArgumentException(
                        "Unknown URI " + uri);
        }
        return c;
    }

    /**
     * Updates a specified record in the database
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int rowsUpdated = 0;
        // A single-row URI (as insert returns it) touches only the row with that id.
        if (uri.getPathSegments().size() > 1) {
            // Same single-row narrowing as delete: .../jobrole/3 updates only the row whose rowid
            // is 3, combined with any selection the caller gave.
            selection = DatabaseUtils.concatenateWhere(selection, "rowid = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()});
        }
        switch (uriMatcher.match(uri)) {
            case uriCode_USERTABLE:
                rowsUpdated = database.update(TABLE_NAME_USERTABLE, values, selection, selectionArgs);
                break;
            case uriCode_SKILL:
                rowsUpdated = database.update(TABLE_NAME_SKILL, values, selection, selectionArgs);
                break;
            case uriCode_JOB_ROLE:
                rowsUpdated = database.update(TABLE_NAME_JOBROLE, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException(
                        "Unknown URI " + uri);
        }
        // Notifies even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }



}
