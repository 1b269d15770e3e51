/*
 * Wraps one SQLite database in a chainable query builder. Callers pick a table and optionally
 * where, fields and order, then run one operation that uses and resets those settings. Insert,
 * update and get copy values between entities and columns by the names in the fields setting,
 * reading results by position. Every operation except getlist runs on the caller's thread and
 * closes the database afterwards. getlist builds its SQL first, then reads on a new thread and
 * hands the entities back on the activity's UI thread.
 */
package custom.android.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import general.Config;
import general.Entity;
import general.interfaces.DBDeleteInterface;
import general.interfaces.DBGetInterface;
import general.interfaces.DBGetlistInterface;
import general.interfaces.DBUpdateInterface;
import general.interfaces.DatabaseInsertInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The table, where, fields and order settings are shared instance fields. Every operation clears
 * where, values, fields and order when it finishes, but the table is kept. getlist clears them
 * before its worker thread starts, so the next query can be set up at once.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "productivity";
    private String TABLE;
    private String WHERE;
    private String[] WHERE_VALS;
    private String[] FIELDS;
    private String ORDER;
    /**
     * Besides opening the database, this is what getlist posts its results through.
     */
    private Activity activity;

    public DatabaseHandler(Activity _activity, String t) {
        super(_activity, DATABASE_NAME, null, DATABASE_VERSION);
        activity = _activity;
        TABLE = t;
        WHERE = null;
        WHERE_VALS = null;
        FIELDS = null;
        ORDER = null;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs each statement from Config in order when the database file is first created.
        String[] create_querys = Config.getQuerys();
        for(int c = 0; c < create_querys.length; c++){
            String query = create_querys[c];
            db.execSQL(query);
        }
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns the create statements without dropping anything, so they must tolerate existing
        // tables for an upgrade to succeed.
        onCreate(db);
    }

    public DatabaseHandler table(String t) {
        TABLE = null;
        TABLE = t;
        return this;
    }

    /**
     * vals fill the ? placeholders in w, in order.
     */
    public DatabaseHandler where(String w, String[] vals) {
        WHERE = w;
        WHERE_VALS = vals;
        return this;
    }

    public DatabaseHandler fields(String[] fields) {
        FIELDS = fields;
        return this;
    }

    public DatabaseHandler order(String o) {
        ORDER = o;
        return this;
    }

    public void insert(Entity e, DatabaseInsertInterface dbInsertInterface) {
        long row = -1;
        // Without fields nothing is inserted and the callback gets -1; otherwise it gets the new
        // row id, or -1 if SQLite rejects the row.
        if (FIELDS != null) {
            ContentValues values = new ContentValues();
            for (int c = 0; c < FIELDS.length; c++) {
                values.put(FIELDS[c], e.getString(FIELDS[c]));
            }
            SQLiteDatabase db = this.getWritableDatabase();
            // Inserting Row
            row = db.insert(TABLE, null, values);
            db.close(); // Closing database connection
        }
        WHERE = null;
        WHERE_VALS = null;
        FIELDS = null;
        ORDER = null;
        dbInsertInterface.onInsertPerformed(row);
    }

    public int update(Entity e, DBUpdateInterface dbUpdateInterface) {
        int retorno = -1;
        System.out.println("TABLE FOR UPDATE: " + TABLE);
        if (FIELDS != null) {
            ContentValues values = new ContentValues();
            for (int c = 0; c < FIELDS.length; c++) {
                values.put(FIELDS[c], e.getString(FIELDS[c]));
            }
            SQLiteDatabase db = this.getWritableDatabase();
            // Returns the number of rows changed; a null WHERE updates every row in the table.
            retorno = db.update(TABLE, values, WHERE, WHERE_VALS);
            db.close(); // Closing database connection
            // The callback fires only when an update was attempted; without fields it is skipped
            // and -1 is returned.
            if (dbUpdateInterface != null)
                dbUpdateInterface.onUpdatePerformed(true);
        }
        WHERE = null;
        WHERE_VALS = null;
        FIELDS = null;
        ORDER = null;
        return retorno;
    }

    public void delete(DBDeleteInterface dbDeleteInterface) {
        SQLiteDatabase db = this.getWritableDatabase();
        // With no where set, this deletes every row of the table.
        db.delete(TABLE, WHERE, WHERE_VALS);
        db.close(); // Closing database connection
        if (dbDeleteInterface != null) {
            dbDeleteInterface.onDeletePerformed(true);
        }
        WHERE = null;
        WHERE_VALS = null;
        FIELDS = null;
        ORDER = null;
    }

    public void get(DBGetInterface dbGetInterface) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Only the first matching row is used, and FIELDS must be set when a row matches, since
        // its columns are read by index against that array.
        Cursor cursor = db.query(TABLE, FIELDS, WHERE, WHERE_VALS, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();
        Entity e = null;
        if (cursor.getCount() > 0) {
            e = new Entity();
            for (int c = 0; c < FIELDS.length; c++) {
                e.setString(FIELDS[c], cursor.getString(c));
            }
        }
        cursor.close();
        db.close(); // Closing database connection
        WHERE = null;
        WHERE_VALS = null;
        FIELDS = null;
        ORDER = null;
        // The callback gets null when nothing matched.
        dbGetInterface.onGetPerformed(e);
    }

    /**
     * The query is plain concatenated text, and WHERE_VALS fill the where text's placeholders.
     */
    public void getlist(final DBGetlistInterface dbGetlistInterface) {
        // "1 = 1" keeps the WHERE clause valid when no filter is set. For example, fields
        // {"id","title"} and order "time" on table tasks give "SELECT  id,title FROM tasks WHERE 1
        // = 1 order by time".
        if (WHERE == null)
            WHERE = "1 = 1";
        if (ORDER == null)
            ORDER = "";
        else
            ORDER = "order by " + ORDER;
        String fields = "*";
        if (FIELDS != null) {
            fields = "";
            for (int c = 0; c < FIELDS.length; c++) {
                if (c == 0)
                    fields = FIELDS[c];
                else
                    fields = fields + "," + FIELDS[c];
            }
            // An empty fields array falls back to selecting every column.
            if(fields.equals(""))
                fields = "*";
        }
        final String selectQuery = "SELECT  " + fields + " FROM " + TABLE + " WHERE " + WHERE + " " + ORDER;
        // The worker reads only these final copies, never the shared fields.
        final String[] selectValues = WHERE_VALS;
        final String[] selectFields = FIELDS;
        WHERE = null;
        WHERE_VALS = null;
        FIELDS = null;
        ORDER = null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Entity> list = new ArrayList<Entity>();
                SQLiteDatabase db = DatabaseHandler.this.getWritableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, selectValues);

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        Entity e = new Entity();
                        // Columns are copied by position, under the given field names or, for a
                        // select-all, under the cursor's own column names.
                        String[] columns = selectFields != null ? selectFields : cursor.getColumnNames();
                        for (int c = 0; c < columns.length; c++) {
                            e.setString(columns[c], cursor.getString(c));
                        }
                        list.add(e);
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.close(); // Closing database connection
                // The list is delivered on the UI thread, so the callback may touch views; it is
                // empty when no row matched.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dbGetlistInterface.onGetlistPerformed(list);
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Every matching row is loaded just to be counted.
     */
    public int count() {
        if (WHERE == null)
            WHERE = "1 = 1";
        String countQuery = "SELECT  * FROM " + TABLE + " WHERE " + WHERE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, WHERE_VALS);
        int count = cursor.getCount();
        cursor.close();
        db.close(); // Closing database connection
        WHERE = null;
        WHERE_VALS = null;
        FIELDS = null;
        ORDER = null;
        return count;
    }

    /**
     * The caller owns the returned cursor and must close it; the database is left open here, and
     * the builder settings are neither used nor reset.
     */
    public Cursor raw(String query) {
        return this.getReadableDatabase().rawQuery(query, null);
    }
}
