/*
 * Replaces the connection's session with a fresh one that reports back to that connection. It then
 * starts an asynchronous connect to the stored server.
 */
package kz.lorvara.tracker;

class ConnectRunnable implements Runnable {
    final ServerConnection tracker;

    ConnectRunnable(ServerConnection tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.session = new TrackerConnection(tracker);
        tracker.session.connect(tracker.serverAddress, tracker.serverPort);
    }
}
