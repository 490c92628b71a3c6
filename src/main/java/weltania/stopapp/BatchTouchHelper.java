/*
 * RecyclerView touch listener for drag selection. startSelectionAt makes it active, and while
 * active it intercepts every touch. Each move onto a new cell calls selectRange, which reports
 * only the band that changed through the Listener. Lifting or cancelling the gesture ends it.
 * start and last are adapter positions, and both are NO_POSITION until the first start.
 */
package weltania.stopapp;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag selection: after startSelectionAt, moving the finger over the grid selects every cell
 * between the first one and the one under the finger, and deselects cells the range leaves.
 */
public class BatchTouchHelper implements RecyclerView.OnItemTouchListener {

    public interface Listener {
        void onBatchStart();

        void onRangeSelected(int start, int end, boolean selected);
    }

    public Listener listener;
    public boolean active;
    public int start = RecyclerView.NO_POSITION;
    public int last = RecyclerView.NO_POSITION;

    public void setBatchListener(Listener listener) {
        this.listener = listener;
    }

    public void startSelectionAt(int position) {
        active = true;
        start = position;
        last = position;
        if (listener != null) listener.onBatchStart();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // While active, the grid's own scrolling and item clicks get no events; every event goes
        // to onTouchEvent.
        return active;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (!active) return;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                // A finger between cells or past the last item changes nothing.
                if (child == null) return;
                int position = recyclerView.getChildAdapterPosition(child);
                // Moves within the same cell are ignored, so the listener is called only when the
                // end actually changes.
                if (position != RecyclerView.NO_POSITION && position != last) {
                    selectRange(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // start and last are kept; the next startSelectionAt overwrites them.
                active = false;
                break;
        }
    }

    /**
     * Moves the range's end to position: reports only the cells that enter the range as selected
     * and those that leave it as deselected (the start cell was selected by the long press).
     */
    public final void selectRange(int position) {
        int oldLow = Math.min(start, last), oldHigh = Math.max(start, last);
        int low = Math.min(start, position), high = Math.max(start, position);
        // last moves even when there is no listener, so later moves still compare against the true
        // end.
        last = position;
        if (listener == null) return;
        // Example: start 5, last 8, new position 3. The old range is 5..8 and the new one 3..5, so
        // the next line reports 6..8 deselected and the one after reports 3..4 selected; the other
        // two tests fail.
        if (oldLow < low) listener.onRangeSelected(oldLow, low - 1, false);
        if (oldHigh > high) listener.onRangeSelected(high + 1, oldHigh, false);
        if (low < oldLow) listener.onRangeSelected(low, oldLow - 1, true);
        if (high > oldHigh) listener.onRangeSelected(oldHigh + 1, high, true);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
