/*
 * Classifies each touch gesture by the grid cell where its down event lands, and returns true for
 * the whole gesture when that cell lies on an edge. setMediationFilter only toggles visibility;
 * the filter text is not matched in this class.
 */
package mygame.plugin.myads.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent view over an ad, split into columns x rows equal cells. A touch that starts in a
 * cell of the outer ring is consumed, so it never reaches the ad beneath; one that starts in an
 * inner cell passes through.
 */
public class GridForExcludeTouch extends View {
    private int columns = 1;
    private int rows = 1;
    /**
     * Answer from the last ACTION_DOWN, reused for the move and up events that follow.
     */
    private boolean consuming = false;

    public GridForExcludeTouch(Context context) {
        super(context);
    }

    public GridForExcludeTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridSize(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * Visible only when asked to be and the filter has something to match.
     */
    public void setMediationFilter(String filter, boolean visible) {
        setVisibility(visible && filter != null && filter.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The gesture is judged by the cell where it starts; the rest of it follows that answer.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Clamping the width to at least 1 avoids dividing by zero before layout, and min puts
            // x equal to the width in the last column. On a 400-wide, 4-column grid, x 150 gives
            // column 1, an inner column.
            int column = Math.min(columns - 1, (int) (ev.getX() * columns / Math.max(1, getWidth())));
            int row = Math.min(rows - 1, (int) (ev.getY() * rows / Math.max(1, getHeight())));
            // With fewer than 3 columns or rows every cell lies on the ring, so every touch is
            // consumed.
            consuming = column <= 0 || row <= 0 || column == columns - 1 || row == rows - 1;
        }
        return consuming;
    }
}
