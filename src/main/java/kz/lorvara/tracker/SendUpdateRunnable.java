/*
 * Sends the connection's pending data over its current session. A session must already exist.
 */
package kz.lorvara.tracker;

class SendUpdateRunnable implements Runnable {
    final ServerConnection tracker;

    SendUpdateRunnable(ServerConnection tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.session.sendUpdate(tracker.getPendingData());
    }
}
