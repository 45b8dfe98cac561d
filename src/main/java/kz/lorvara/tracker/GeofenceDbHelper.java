/*
 * Creates and upgrades the SQLite file that stores geofences. It holds one table, and the public
 * constants name its columns so that storage code can refer to them. getInstance hands out a
 * single process-wide helper built on the application context, so the helper outlives any activity
 * that asks for it. The table is created on first open, and any version change drops it and
 * recreates it empty.
 */
package kz.lorvara.tracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class GeofenceDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_GEOFENCES = "geofences";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_RADIUS = "radius";
    public static final String COLUMN_GEO_ID = "geo_id";
    public static final String COLUMN_EXPIRATION = "expiration";
    public static final String COLUMN_TRANSITION = "transition";
    public static final String COLUMN_IS_WITHIN = "is_within";

    private static final String DATABASE_NAME = "geofence.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which discards
     * every stored geofence.
     */
    private static final int DATABASE_VERSION = 3;

    // Database creation sql statement
    private static final String DATABASE_CREATE = "create table  "
            + TABLE_GEOFENCES + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_LONGITUDE
            + " double not null, " + COLUMN_LATITUDE + " double not null, "
            + COLUMN_RADIUS + " double not null, " + COLUMN_GEO_ID
            + " integer not null, " + COLUMN_EXPIRATION + " bigint not null, "
            + COLUMN_TRANSITION + " integer not null, " + COLUMN_IS_WITHIN
            + " integer not null default 0 " + ");";

    private static GeofenceDbHelper instance;

    private GeofenceDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Only the first call builds the helper. Later calls ignore their context argument and return
     * that same instance.
     */
    public static GeofenceDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GeofenceDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(PositionDbHelper.class.getName(), "Upgrading database from version "
                        + oldVersion + " to " + newVersion
                        + ", which will destroy all old data"
        );
        // No migration is attempted: whatever the old version was, every row is dropped and
        // onCreate builds an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GEOFENCES);
        onCreate(db);
    }

}
