/*
 * The static logInfo writes each line to logcat, to the store and to the list of an open screen,
 * and a new screen loads every stored line in onCreate. logDataSource is only created in onCreate,
 * so logInfo needs a StatusActivity to have been created in this process first.
 */
package kz.lorvara.tracker;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The status log: every logInfo line is stored in LogMessageStore and listed here.
 */
public class StatusActivity extends Activity {

    public static LogMessageStore logDataSource;

    // The list of the open screen, if any, so that new lines show at once.
    private static ArrayAdapter<String> adapter;

    public static void logInfo(String message) {
        Log.i("Traccar.Status", message);
        // The store is opened and closed around each insert, so it is not held open between lines.
        logDataSource.open();
        logDataSource.insert(message);
        logDataSource.close();
        if (adapter != null) {
            adapter.add(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        if (logDataSource == null)
            logDataSource = new LogMessageStore(this);
        logDataSource.open();
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                logDataSource.getAllMessages());
        logDataSource.close();
        ((ListView) findViewById(R.id.statusList)).setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Cleared so that logInfo stops adding to a list whose screen is gone.
        adapter = null;
        super.onDestroy();
    }

    public void clear(View view) {
        logDataSource.open();
        logDataSource.deleteAll();
        logDataSource.close();
        adapter.clear();
    }
}
