/*
 * Reads, writes and clears rows of the logmessages table through the shared LogDbHelper. Callers
 * must call open before insert, getAllMessages or deleteAll, because those use the database field
 * that open fills. close closes the helper itself, which every store instance shares.
 */
package kz.lorvara.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

// Database access


public class LogMessageStore {
 private SQLiteDatabase database;
 private LogDbHelper dbHelper;
 private String[] columns = { "_id", "message"};

 public LogMessageStore(Context context) {
    dbHelper = LogDbHelper.getInstance(context);
 }
 
 private LogMessage cursorToLogMessage(Cursor cursor) {
	  LogMessage logmessage = new LogMessage();
	  logmessage.setId(cursor.getLong(0));
	  logmessage.setMessage(cursor.getString(1));
	  return logmessage;
  }
 

 public void open() {
	    database = dbHelper.getWritableDatabase();
  }

 /**
  * Inserts a new log line.
  */
 public void insert(String message) {
      ContentValues values = new ContentValues();
      values.put("message", message);
      database.insert("logmessages", null, values);
 }

 public void close() {
	    dbHelper.close();
 }

 /**
  * Returns the message strings, not LogMessage objects, in query order. An empty table gives an
  * empty list, because the cursor is already after the last row.
  */
 public List getAllMessages() {
	    List messages = new ArrayList();
	    Cursor cursor = database.query("logmessages",
	        columns, null, null, null, null, null);

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	LogMessage logmessage = cursorToLogMessage(cursor);
	    	messages.add(logmessage.getMessage());
	    	cursor.moveToNext();
	      
	    }
	    // Make sure to close the cursor
	    cursor.close();
	    return messages;
  }
 
 public void deleteAll() {
      database.delete("logmessages", null, null);
  }
}
