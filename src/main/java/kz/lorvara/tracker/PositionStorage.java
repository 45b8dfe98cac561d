/*
 * Keeps a queue of outgoing position messages in SQLite and turns it into size-limited batches.
 * savePosition appends a message. buildBatch joins queued messages in query order and records
 * their ids in pendingIds. deleteSent removes exactly those recorded rows once the server
 * acknowledges them. forgetPending drops the record so the rows go out again in a later batch.
 * open must run before any database call, and close closes the helper shared with other instances.
 */
package kz.lorvara.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class PositionStorage {

    // Database fields
    private SQLiteDatabase database;
    private PositionDbHelper helper;
    private String[] columns = {PositionDbHelper.COLUMN_ID,
            PositionDbHelper.COLUMN_MESSAGE};
    /**
     * Ids of rows included in batches not yet acknowledged. buildBatch adds to this without
     * clearing it, so it covers every batch built since the last deleteSent or forgetPending.
     */
    private ArrayList pendingIds = new ArrayList<Long>();

    public PositionStorage(Context context) {
        helper = PositionDbHelper.getInstance(context);
    }

    private StoredPosition readPosition(Cursor cursor) {
        StoredPosition position = new StoredPosition();
        position.setId(cursor.getLong(0));
        position.setMessage(cursor.getString(1));
        return position;
    }

    /**
     * Inserts the message, then reads the new row back by the id that insert returned, so the
     * caller gets the stored id as well as the text.
     */
    public StoredPosition savePosition(String message) {
        ContentValues values = new ContentValues();
        values.put("message", message);
        long insertId = database.insert("positions", null,
                values);
        Cursor cursor = database.query("positions",
                columns, PositionDbHelper.COLUMN_ID + " = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        StoredPosition newMessage = readPosition(cursor);
        cursor.close();
        return newMessage;
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Appends each message followed by a semicolon and stops before the first message that would
     * bring buffered length plus message length to 2046 or more. For example, with 2000 characters
     * buffered, a 46-character message stops the loop and a 45-character one is added. A message
     * of 2046 characters or more at the head of the queue is never included, leaving only the line
     * ending. Rows are not removed here.
     */
    public String buildBatch() {
        StringBuilder buffer = new StringBuilder();
        Cursor cursor = database.query("positions", columns, null, null,
                null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            StoredPosition position = readPosition(cursor);
            int batchLength = buffer.length()
                    + position.getMessage().length();
            if (batchLength >= 2046) {
                break;
            }
            buffer.append(position.getMessage());
            buffer.append(";");
            pendingIds.add(position.getId());
            cursor.moveToNext();
        }
        Log.i("DataSource:", Integer.toString(buffer.length()));
        cursor.close();
        buffer.append("\r\n");
        return buffer.toString();
    }

    /**
     * Forgets the ids of batches that were never acknowledged; their rows stay queued.
     */
    public void forgetPending() {
        pendingIds.clear();
    }

    public boolean isEmpty() {
        return count() == 0;
    }

    /**
     * count(*) always returns exactly one row, so moveToFirst and getInt(0) are valid even on an
     * empty table.
     */
    public int count() {
        int count = 0;
        Cursor cursor = database.rawQuery(
                "select count(*) from positions", null);
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Builds an id list such as 3,4,7 for an IN clause and deletes those rows; with nothing
     * pending it does nothing. The list is then cleared, so a repeated acknowledgement deletes
     * nothing more.
     */
    public void deleteSent() {
        if (!pendingIds.isEmpty()) {
            StringBuilder buffer = new StringBuilder();
            String separator = "";
            for (Object id : pendingIds) {
                buffer.append(separator);
                buffer.append(id.toString());
                separator = ",";
            }
            database.delete(
                    "positions",
                    "_id IN " + "(" + buffer.toString() + ")",
                    null);
            pendingIds.clear();
        }
    }

}
