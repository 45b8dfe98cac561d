/*
 * Timer task that starts a geofence update with silent set to true, using the service as the
 * context, so no dialogs appear.
 */
package kz.lorvara.tracker;

import java.util.TimerTask;

class GeofenceUpdateTimerTask extends TimerTask {
    final TraccarService service;

    GeofenceUpdateTimerTask(TraccarService service) {
        this.service = service;
    }

    @Override
    public void run() {
        new GeofenceUpdateTask(service).execute(true);
    }
}
