/*
 * Holds one geofence transition as it is stored in the local database and sent to the server:
 * position, fix time and creation time as strings, geofence id, transition code and row id. All
 * fields are set once in the constructor and only read afterwards.
 */
package kz.lorvara.tracker;

/**
 * Entity class representing geofence triggering event.
 * This object used for saving the data in internal database 
 * and sending to server
 *
 */
public class GeofenceMessage {
	
	private int id;
	
	private double latitude;
	
	private double longitude;
	private String lastTime;
	
	private int transition;
	private int geofenceId;
	private String createDate;
	
	/**
	 * The geofenceId parameter comes before transition, so callers must pass them in that order.
	 * The id is 0 for new messages, since the store lets the database assign it.
	 */
	public GeofenceMessage(int id, 
			double latitude, 
			double longitude, 
			String lastTime, 
			int geofenceId, 
			int transition, 
			String createDate) {
		this.id = id;
		this.latitude = latitude;
		this.longitude = longitude;
		this.lastTime = lastTime;
		this.transition = transition;
		this.geofenceId = geofenceId;
		this.createDate = createDate;
	}
	
	public int getId() {
		return id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getLastTime() {
		return lastTime;
	}
	public int getTransition() {
		return transition;
	}
	public int getGeofenceId() {
		return geofenceId;
	}

}
