/*
 * Opens the connection's TCP socket in the background and stores the socket and its streams on the
 * connection. It then reports the result on the main thread, unless the connection was closed in
 * the meantime.
 */
package kz.lorvara.tracker;

import android.os.AsyncTask;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;

class SocketConnectTask extends AsyncTask<Void, Void, Boolean> {

    final TrackerConnection connection;
    final String address;
    final int port;

    SocketConnectTask(TrackerConnection connection, String address, int port) {
        this.connection = connection;
        this.address = address;
        this.port = port;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return connectSocket(params);
    }

    protected Boolean connectSocket(Void... nothing) {
        try {
            // The socket is stored before connecting, so a close during the attempt can reach it.
            connection.socket = new Socket();
            // No connect timeout is passed, so the attempt blocks until the system gives up.
            connection.socket.connect(new InetSocketAddress(address, port));
            // Sets a 5 s read timeout, which bounds the reply wait in SendUpdateTask.
            connection.socket.setSoTimeout(5000);
            connection.output = connection.socket.getOutputStream();
            connection.input = connection.socket.getInputStream();
            return true;
        } catch (Exception error) {
            Log.w("Traccar.Connection", String.valueOf(error.getMessage()));
            return false;
        }
    }

    /**
     * busy is cleared only when the connection is still open. After close, neither the flag nor
     * the callback is touched.
     */
    protected void onConnected(Boolean result) {
        if (!connection.closed) {
            connection.busy = false;
            connection.callback.onConnectionResult(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (!connection.closed) {
            connection.busy = false;
            connection.callback.onConnectionResult(false);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onConnected(result);
    }
}
