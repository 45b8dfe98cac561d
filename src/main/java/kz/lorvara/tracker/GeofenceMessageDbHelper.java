/*
 * Creates and upgrades the SQLite file that holds geofence event messages waiting to be sent.
 * Callers share one helper from getInstance. The schema lives only in DATABASE_CREATE, which
 * onCreate runs for a new file and onUpgrade runs again after dropping the table.
 */
package kz.lorvara.tracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Helper class for maintaining Geofence messages storage
 *
 */
public class GeofenceMessageDbHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "geofence_messages.db";
	/**
	 * Raising this runs onUpgrade, which drops every pending message.
	 */
	private static final int DATABASE_VERSION = 2;
	
	   // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table  geofence_messages(_id integer primary key autoincrement, longitude double not null, latitude double not null, geo_id integer not null, transition integer not null, last_time VARCHAR(255) not null, created_date VARCHAR(255) not null );";
	
	/**
	 * Single instance built from the application context so it does not hold an Activity.
	 */
	private static GeofenceMessageDbHelper instance;
	
	/**
	 * Standard way of implementing singleton 
	 * @param context
	 * @return
	 */
	 public static GeofenceMessageDbHelper getInstance(Context context) {

	        // Only the first call's context is used, and only to reach the application context;
	        // later calls return the same helper whatever context they pass.
	        if (instance == null) {
	            instance = new GeofenceMessageDbHelper(context
	                    .getApplicationContext());
	        }
	        return instance;                
	    }
	
	private GeofenceMessageDbHelper(Context context) {
		// No cursor factory, so default cursors are used; the framework compares DATABASE_VERSION
		// with the file's stored version to choose between onCreate and onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	 public void onCreate(SQLiteDatabase db) {
	    // Column order differs from GeofenceMessageStore.columns. The store queries by name, so
	    // only the names must match.
	    db.execSQL(DATABASE_CREATE);
	}
	
	@Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(GeofenceMessageDbHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    // The drop must come first because the create statement fails on a table that already
	    // exists.
	    db.execSQL("DROP TABLE IF EXISTS geofence_messages");
	    onCreate(db);
	  }  
	


}
