/*
 * Checks that logged lines appear at once in an open status screen, are read back in order by a
 * new screen, and that clearing empties both the list and the store.
 */
package kz.lorvara.tracker;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatusLogTest {

    @Test
    public void loggedLinesAreListedAndClearingEmptiesTheLog() {
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        // Clearing first makes the counts below start from zero.
        activity.findViewById(R.id.clearButton).performClick();
        StatusActivity.logInfo("first line");
        StatusActivity.logInfo("second line");
        ListAdapter shown = ((ListView) activity.findViewById(R.id.statusList)).getAdapter();
        assertEquals(2, shown.getCount());

        StatusActivity reopened = Robolectric.buildActivity(StatusActivity.class).setup().get();
        ListAdapter stored = ((ListView) reopened.findViewById(R.id.statusList)).getAdapter();
        assertEquals("first line", stored.getItem(0));
        assertEquals("second line", stored.getItem(1));
        // stored belongs to reopened, whose onCreate replaced the static adapter, so clearing
        // there empties it at once.
        reopened.findViewById(R.id.clearButton).performClick();
        assertEquals(0, stored.getCount());
        StatusActivity cleared = Robolectric.buildActivity(StatusActivity.class).setup().get();
        assertEquals(0, ((ListView) cleared.findViewById(R.id.statusList)).getAdapter().getCount());
    }
}
