/*
 * Callbacks for the connect result and for each send's outcome with its reply line.
 */
package kz.lorvara.tracker;

public interface ConnectionCallback {
    public void onConnectionResult(boolean result);
    public void onResponse(boolean result, String response);
}
