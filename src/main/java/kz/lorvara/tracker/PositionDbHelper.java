/*
 * Creates and upgrades the SQLite file that queues position messages until they are sent. It has
 * one table of autoincrement ids and non-null text messages. getInstance returns a single
 * process-wide helper bound to the application context.
 */
package kz.lorvara.tracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PositionDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_MESSAGES ="positions";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MESSAGE = "message";

    private static final String DATABASE_NAME = "positionMessage.db";
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table  "
            + TABLE_MESSAGES
            + "(" + COLUMN_ID + " integer primary key autoincrement, "
             + COLUMN_MESSAGE
            + " text not null "
            + ");";

    private static PositionDbHelper instance;

    private PositionDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call builds the helper. Later calls ignore their context argument and return
     * that same instance.
     */
    public static PositionDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PositionDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(PositionDbHelper.class.getName(),
                "Upgrading database from version "
                        + oldVersion + " to "
                        + newVersion
                        + ", which will destroy all old data");
        // Any version change drops the table and recreates it, so positions not yet sent are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }

}
