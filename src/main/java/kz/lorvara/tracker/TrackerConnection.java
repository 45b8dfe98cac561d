/*
 * Holds one socket session to the tracking server. connect and sendUpdate mark the session busy
 * and hand the work to background tasks, which fill in the socket and streams and later clear busy
 * and report through the callback. After close sets closed, those tasks drop their results.
 */
package kz.lorvara.tracker;

import android.util.Log;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TrackerConnection implements Closeable {

    public TrackerConnection(ConnectionCallback callback) {
        this.callback = callback;
        this.closed = false;
        this.busy = false;
    }

    ConnectionCallback callback;

    /**
     * These fields are filled by SocketConnectTask and stay null until it succeeds.
     */
    Socket socket;
    OutputStream output;
    InputStream input;
    boolean closed;
    /**
     * True from the start of a connect or send until its task reports back, or for good if the
     * task finishes after close.
     */
    boolean busy;

    public void sendUpdate(String message) {
        busy = true;
        StatusActivity.logInfo("Trying to send an update");
        Log.i("Update: ", message);
        // Must follow a successful connect, since the task writes to output.
        new SendUpdateTask(this).execute(message);
    }

    public void connect(String address, int port) {
        busy = true;
        new SocketConnectTask(this, address, port).execute();
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isBusy() {
        return busy;
    }

    @Override
    public void close() {
        // closed is set first, so tasks still running skip their callbacks. Null fields are
        // skipped when a connect never completed.
        closed = true;
        try {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (Exception error) {
            Log.e("Traccar.Connection", String.valueOf(error.getMessage()));
        }
    }

}
