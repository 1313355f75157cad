/*
 * Fires a click as soon as the finger goes down. When the view is enabled, ACTION_DOWN calls
 * performClick and consumes the event. Disabled views and all other actions go to View's normal
 * touch handling.
 */
package ui.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import javax.annotation.Nullable;

public class TouchClickView extends View {

    public TouchClickView(Context context) {
        super(context);
    }
    public TouchClickView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    public TouchClickView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && isEnabled()) {
            performClick();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performClick() {
        // Super runs listeners and accessibility handling; the method then always reports the
        // click as handled.
        super.performClick();
        return true;
    }
}
