/*
 * Holds one queued position row: its database id and its message text. toString returns the
 * message itself, which is null when no message was set.
 */
package kz.lorvara.tracker;

public class StoredPosition {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    private String message;

    @Override
    public String toString() {
        return message;
    }

}
