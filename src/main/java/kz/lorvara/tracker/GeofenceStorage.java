/*
 * Reads and writes geofence rows through the shared GeofenceDbHelper. open must run before any
 * other method, because every query uses the database handle it sets, and close closes the helper
 * shared by all instances. Rows are inserted whole, and afterwards only their is_within flag
 * changes, matched by geo_id. The whole table can be read back as Geofence objects or wiped.
 */
package kz.lorvara.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GeofenceStorage {

    // Database fields
    private SQLiteDatabase database;
    private GeofenceDbHelper helper;

    public GeofenceStorage(Context context) {
        helper = GeofenceDbHelper.getInstance(context);
    }

    /**
     * readGeofence reads by position, so this order matters: index 1 is latitude, 2 longitude, 3
     * radius, 4 geo_id, 5 expiration, 6 transition and 7 is_within. Reordering the array changes
     * what each Geofence field receives.
     */
    private String[] columns = {GeofenceDbHelper.COLUMN_ID,
            GeofenceDbHelper.COLUMN_LATITUDE,
            GeofenceDbHelper.COLUMN_LONGITUDE,
            GeofenceDbHelper.COLUMN_RADIUS,
            GeofenceDbHelper.COLUMN_GEO_ID,
            GeofenceDbHelper.COLUMN_EXPIRATION,
            GeofenceDbHelper.COLUMN_TRANSITION,
            GeofenceDbHelper.COLUMN_IS_WITHIN};

    /**
     * Builds a Geofence from one row using the indexes of columns. The _id at index 0 is not read,
     * and geo_id is read as a string although the column is an integer.
     */
    private Geofence readGeofence(Cursor cursor) {
        return new Geofence(cursor.getString(4), cursor.getDouble(1),
                cursor.getDouble(2), cursor.getFloat(3), cursor.getLong(5),
                cursor.getInt(6), cursor.getInt(7));
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    /**
     * SQLite assigns _id by autoincrement. geo_id has no unique constraint, so adding the same
     * geofence twice stores two rows.
     */
    public void addGeofence(Geofence geofence) {
        ContentValues values = new ContentValues();
        values.put("latitude", geofence.getLatitude());
        values.put("longitude", geofence.getLongitude());
        values.put("radius", geofence.getRadius());
        values.put("geo_id", geofence.getGeoId());
        values.put("expiration", geofence.getExpiration());
        values.put("transition", geofence.getTransition());
        values.put("is_within", geofence.getIsWithin());

        database.insert("geofences", null, values);
    }

    /**
     * This closes the helper shared with every other GeofenceStorage, not only the handle this
     * instance opened.
     */
    public void close() {
        helper.close();
    }

    /**
     * Only is_within is written. Every row with a matching geo_id is changed, so the logged count
     * is 0 when none matches and above 1 when duplicates exist.
     */
    public void updateGeofence(Geofence geofence) {
        ContentValues values = new ContentValues();
        values.put("is_within", geofence.getIsWithin());

        int updated = database.update(
                GeofenceDbHelper.TABLE_GEOFENCES, values,
                GeofenceDbHelper.COLUMN_GEO_ID + "=?",
                new String[]{String.valueOf(geofence.getGeoId())});
        Log.i("geofence update", String.valueOf(updated));
    }

    /**
     * Returns a raw List of every row as a Geofence, in query order. On an empty table the cursor
     * starts after the last row, so the list comes back empty.
     */
    public List getGeofences() {
        List geofences = new ArrayList();

        Cursor cursor = database.query(
                GeofenceDbHelper.TABLE_GEOFENCES, columns, null, null, null,
                null, null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Geofence geofence = readGeofence(cursor);
            geofences.add(geofence);
            cursor.moveToNext();
        }

        cursor.close();
        return geofences;
    }

    /**
     * A null where clause deletes every row.
     */
    public void clearGeofences() {
        database.delete(GeofenceDbHelper.TABLE_GEOFENCES, null, null);
    }

}
