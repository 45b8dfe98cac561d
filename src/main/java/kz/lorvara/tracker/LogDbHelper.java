/*
 * Creates and upgrades the SQLite database logMessage.db, which holds one logmessages table with
 * an autoincrement id and non-null message text. A single shared instance is built from the
 * application context, and any version change drops the table and recreates it empty.
 */
package kz.lorvara.tracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LogDbHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "logMessage.db";
	/**
	 * Raising this number makes existing databases run onUpgrade, which deletes every stored log
	 * line.
	 */
	private static final int DATABASE_VERSION = 1;
	
	   // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table  logmessages(_id integer primary key autoincrement, message text not null );";
	
	private static LogDbHelper instance;
	
	/**
	 * Standard way of implementing singleton 
	 * @param context
	 * @return
	 */
	 public static LogDbHelper getInstance(Context context) {

	        if (instance == null) {
	            // Using the application context keeps the long-lived singleton from holding a
	            // reference to an activity.
	            instance = new LogDbHelper(context
	                    .getApplicationContext());
	        }
	        return instance;                
	    }
	
	private LogDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	 public void onCreate(SQLiteDatabase db) {
	    db.execSQL(DATABASE_CREATE);
	}
	
	@Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(LogDbHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    db.execSQL("DROP TABLE IF EXISTS logmessages");
	    onCreate(db);
	  }  	

}
