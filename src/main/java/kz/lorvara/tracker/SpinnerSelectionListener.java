/*
 * Handles selections on the activity's interval spinner and saves the chosen interval through the
 * activity.
 */
package kz.lorvara.tracker;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final TraccarActivity activity;

    SpinnerSelectionListener(TraccarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // While dirty is false, an event only sets it to true and saves nothing. Every later
        // selection, while dirty stays true, calls saveInterval with the selected position.
        if (!activity.dirty)
            activity.dirty = true;
        else
            activity.saveInterval(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
