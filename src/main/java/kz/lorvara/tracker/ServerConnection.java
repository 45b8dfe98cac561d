/*
 * Keeps a tracker connection to the server and sends the queued positions through it. start
 * creates the Handler, connects a TrackerConnection, listens for connectivity broadcasts and opens
 * the PositionStorage. sendPosition always stores the message, and sends a batch only when the
 * session is open and idle. The session reports back through onConnectionResult, which sends the
 * device token after connecting, and onResponse, which deletes acknowledged rows and schedules the
 * next batch or a reconnect. All delayed work goes through the one Handler made in start, so start
 * must run first.
 */
package kz.lorvara.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

public class ServerConnection implements ConnectionCallback {

    /**
     * Counts consecutive replies other than the acknowledgement. An acknowledgement or a
     * successful connect resets it to 0.
     */
    private int failureCount = 0;
    private Handler handler;
    private Context context;
    private String deviceToken;
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(
            this);
    String serverAddress;
    int serverPort;
    TrackerConnection session;
    private PositionStorage storage;

    public ServerConnection(Context context, String serverAddress,
                            int serverPort, String deviceToken) {
        this.context = context;
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.deviceToken = deviceToken;
        storage = new PositionStorage(context);
        // Creates the static log store shared with the rest of the app if no other component has
        // done so yet.
        if (StatusActivity.logDataSource == null)
            StatusActivity.logDataSource = new LogMessageStore(this.context);
    }

    /**
     * Pending callbacks are removed first, so a stale ConnectRunnable or SendUpdateRunnable cannot
     * act on the new session.
     */
    private void reconnect() {
        handler.removeCallbacksAndMessages(null);
        session.close();
        session = new TrackerConnection(this);
        session.connect(serverAddress, serverPort);
    }

    /**
     * Closes the session now and posts a ConnectRunnable to run after 10000 ms.
     */
    private void scheduleReconnect() {
        StatusActivity
                .logInfo("Trying to reconnect in " + 10000 + "ms");
        session.close();
        handler.postDelayed(new ConnectRunnable(this), 10000);
    }

    public void start() {
        handler = new Handler();
        session = new TrackerConnection(this);
        session.connect(serverAddress, serverPort);
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, connectivityFilter);
        storage.open();
    }

    /**
     * The message is queued before any send, so it is kept when the session is closed or busy and
     * goes out in a later batch.
     */
    public void sendPosition(String position) {
        storage.savePosition(position);
        if (!session.isClosed() && !session.isBusy()) {
            session.sendUpdate(getPendingData());
        }
    }

    public void changeServer(String serverAddress, int serverPort) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        reconnect();
    }

    @Override
    public void onConnectionResult(boolean result) {
        if (result) {
            failureCount = 0;
            StatusActivity.logInfo(context.getString(R.string.status_connection_success));
            // Nothing is acknowledged on a new connection before the token, so batches sent on an
            // earlier one must not be deleted by its reply.
            storage.forgetPending();
            session.sendUpdate(deviceToken);
        } else {
            StatusActivity.logInfo(context.getString(R.string.status_connection_fail));
            scheduleReconnect();
        }
    }

    @Override
    public void onResponse(boolean result, String message) {
        if (result) {
            // Only the exact reply WARTSOK counts as an acknowledgement. Any other text adds one
            // to failureCount, and the fifth such reply in a row takes it to 5 and triggers a
            // reconnect.
            if (message.equals("WARTSOK")) {
                failureCount = 0;
                StatusActivity.logInfo("Update sent");
                storage.deleteSent();
            } else {
                failureCount += 1;
            }
            if (failureCount > 4) {
                StatusActivity
                        .logInfo("Failed to send an update. Reconnecting to the server.");
                scheduleReconnect();
            } else if (!storage.isEmpty()) {
                handler.postDelayed(new SendUpdateRunnable(this), 2000);
            }
        } else {
            StatusActivity.logInfo(context.getString(R.string.status_send_fail));
            scheduleReconnect();
        }
    }

    /**
     * Reverses start: it unregisters the receiver, closes the session, drops pending callbacks and
     * closes the storage. Both the receiver registration and the handler come from start.
     */
    public void stop() {
        context.unregisterReceiver(connectivityReceiver);
        session.close();
        handler.removeCallbacksAndMessages(null);
        storage.close();
    }

    /**
     * Each call also records the batch's row ids as pending in the storage.
     */
    public String getPendingData() {
        return storage.buildBatch();

    }

}
