/*
 * Checks that TouchClickView clicks on touch-down, before any release, and that a disabled view
 * does not click.
 */
package ui.touch;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchClickViewTest {
    @Test
    public void touchDownClicksBeforeRelease() {
        TouchClickView view = new TouchClickView(RuntimeEnvironment.getApplication());
        // A one-element array because the lambda can change a captured local only through it.
        int[] clicks = {0};
        view.setOnClickListener(v -> clicks[0]++);
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, so the click must come from it; true means the view consumed
        // the event.
        boolean handled = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(true, handled);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void disabledViewDoesNotClick() {
        TouchClickView view = new TouchClickView(RuntimeEnvironment.getApplication());
        int[] clicks = {0};
        view.setOnClickListener(v -> clicks[0]++);
        view.setEnabled(false);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(0, clicks[0]);
    }
}
