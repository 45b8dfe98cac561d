/*
 * Writes one message to the connection's socket in the background and reads a single reply line.
 * The outcome is delivered on the main thread through the connection's callback, and the busy flag
 * is cleared, but nothing is delivered once the connection has been closed.
 */
package kz.lorvara.tracker;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class SendUpdateTask extends AsyncTask<String, Void, Boolean> {

    final TrackerConnection connection;
    String response;

    SendUpdateTask(TrackerConnection connection) {
        this.connection = connection;
        this.response = "";
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return sendAndRead(params);
    }

    protected Boolean sendAndRead(String... values) {
        try {
            // The message is encoded with the platform default charset and sent as is, with no
            // added terminator.
            connection.output.write(values[0].getBytes());
            connection.output.flush();
            // readLine waits for a newline. The socket was given a 5 s read timeout at connect, so
            // if no reply arrives in time the read fails and the response becomes "ERROR" while
            // the result stays true.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.input));

            try {
            	response = reader.readLine();
            } catch (IOException e) {
            	response = "ERROR";
            }
            return true;
        } catch (Exception error) {
            Log.w("Traccar.Connection", String.valueOf(error.getMessage()));
            return false;
        }
    }

    protected void onSent(Boolean result) {
        if (!connection.closed) {
            connection.busy = false;
            // readLine returns null when the peer closed the stream, so the callback receives
            // "NORESP" instead of null.
            if (response==null) response = "NORESP";
            Log.i("Response:", response);
            connection.callback.onResponse(result, response);
        }
    }

    @Override
    protected void onCancelled() {
        if (!connection.closed) {
            connection.busy = false;
            // A cancelled task reports false together with whatever response has been read so far,
            // which is "" if nothing was read.
            connection.callback.onResponse(false, response);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onSent(result);
    }
}
