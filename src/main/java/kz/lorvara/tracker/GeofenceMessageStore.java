package kz.lorvara.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access class for saving and loading geofence triggering events
 * to be able to send notifications to server 
 *
 */
public class GeofenceMessageStore {

	private SQLiteDatabase database;
	
	// Handles SQLite database creation and version management.
	private GeofenceMessageDbHelper dbHelper;

	/**
	 * This order must match the indices read in cursorToMessage.
	 */
	private String[] columns = {
			"_id", 
			"latitude",
			"longitude",
			"last_time",
			"geo_id",
			"transition",
			"created_date"
	};

	// Internal saving the ids of loaded messages, which should be deleted after successful sending.
	private List loadedIds = new ArrayList();
	
	public GeofenceMessageStore(Context context) {
		dbHelper = GeofenceMessageDbHelper.getInstance(context);
	}
	
	/**
	 * Reads by position, so reordering columns breaks this mapping.
	 */
	private GeofenceMessage cursorToMessage(Cursor c){
		return new GeofenceMessage(
				c.getInt(0),
				c.getDouble(1),
				c.getDouble(2),
				c.getString(3),
				c.getInt(4),
				c.getInt(5),
				c.getString(6));
	}
	
	public void open(){
		database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Inserts new geofence triggering event.
	 * @param gm
	 */
	public void insert( GeofenceMessage gm){
		
		ContentValues values = new ContentValues();
		
		values.put("latitude", gm.getLatitude());
		values.put("longitude", gm.getLongitude());
		values.put("geo_id", gm.getGeofenceId());
		values.put("last_time", gm.getLastTime());
		values.put("transition", gm.getTransition());
		values.put("created_date", gm.getCreateDate());
		
		database.insert("geofence_messages", null, values);	
	}
	
	/**
	 * Closing the DB
	 */
	public void close(){
		// Closes the helper shared by every GeofenceMessageStore, not just this store's handle.
		dbHelper.close();
	}
	
	/**
	 * Loading the saved geofence triggering events (for notification)
	 * @return List<GeofenceMessage>
	 */
	public List loadMessages(){
		// Every call appends to loadedIds. A repeated load before deleteLoaded only repeats ids,
		// which IN tolerates.
		List result = new ArrayList();
		
		Cursor c = database.query("geofence_messages", columns, 
				null,
				null,
				null,
				null,
				null);
		
		// On an empty table isAfterLast is true at once, so the loop does not run.
		c.moveToFirst();
		
		while (! c.isAfterLast()){
			GeofenceMessage msg = cursorToMessage(c);
			result.add(msg);
			// Save id for future deletion 
			loadedIds.add(msg.getId());
			c.moveToNext();
		}

		c.close();
		return result;
	}
	
	/**
	 * Delete loaded messages
	 */
	public void deleteLoaded(){
		// If no data loaded - do nothing 
		if (loadedIds.isEmpty()){
			return;
		}
		
		/**
		 * Constructing clause for deleting all values (using IN statement)
		 */
		StringBuilder inAttrs = new StringBuilder();
		// Builds e.g. "3,7,12" for ids 3, 7 and 12. They are integers, so no quoting is needed.
		String separator = "";
		for (Object id: loadedIds){
			inAttrs.append(separator);
			separator=",";
			inAttrs.append(id.toString());
		}
		

		String whereClause = "_id IN (" + inAttrs.toString() + ")";
		
		database.delete("geofence_messages", whereClause, null);
		// Cleared only after the delete has run.
		loadedIds.clear();
	
	}
}
