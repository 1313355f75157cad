/*
 * Exercises NativeAdDialog under Robolectric with stub ad objects. It checks countdown timing,
 * which views show for each variant, how closeReady depends on DialogHolder, and the matcher and
 * touch-grid helpers. Each test shows dialogs against a fresh activity and drives time by idling
 * the main looper relative to when the dialog was shown.
 */
package ads.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ads.DialogHolder;
import mygame.plugin.myads.util.GridForExcludeTouch;
import mygame.unity.plugin.R;

@RunWith(RobolectricTestRunner.class)
public class NativeAdDialogTest {
    Activity activity;
    /**
     * Collects every button handed to the close policy, which show passes as attached::add.
     */
    List<Button> attached = new ArrayList<>();
    /**
     * Uptime when the latest dialog was shown; runUntil measures from it.
     */
    long shownAt;

    @Before
    public void setUp() {
        // Reset because the field is static and would otherwise carry a dialog from an earlier
        // test into this one.
        DialogHolder.current = null;
        activity = Robolectric.setupActivity(Activity.class);
    }

    static NativeAd ad(String body, String adapter) {
        // Stub ad with a fixed headline, price and call to action; the body and the adapter class
        // name vary per test.
        return new NativeAd("Headline", body, "$1.99", "Install", null, new MediaContent(new VideoController(false)), new ResponseInfo(adapter));
    }

    NativeAdDialog show(NativeAd ad, int seconds, boolean closeReady, String filter, int variant) {
        NativeAdDialog dialog = new NativeAdDialog(activity, "placement", attached::add, ad, seconds, closeReady, 4, 4, filter, false, variant);
        dialog.show();
        shownAt = SystemClock.uptimeMillis();
        return dialog;
    }

    /** Runs the main looper until ms after the dialog was shown. */
    void runUntil(long ms) {
        // Idles only by the remaining gap, so runUntil(1100) then runUntil(3900) advances 1100 ms
        // and then 2800 ms more.
        ShadowLooper.idleMainLooper(shownAt + ms - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Test
    public void countdownThenExtraSecondEnablesCloseWhichDismisses() {
        NativeAdDialog dialog = show(ad("Body", "AdMobAdapter"), 3, false, "", 0);
        Button close = dialog.findViewById(R.id.ad_close);
        TextView count = dialog.findViewById(R.id.tv_count);
        assertEquals("3", count.getText().toString());
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertFalse(close.isEnabled());
        assertEquals("Headline", ((TextView) dialog.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("$1.99", ((TextView) dialog.findViewById(R.id.ad_price)).getText().toString());
        assertEquals("Install", ((Button) dialog.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertSame(close, attached.get(0));

        // Expects the count to drop by one per second: 1.1 s after showing, 3 becomes 2.
        runUntil(1100);
        assertEquals("2", count.getText().toString());
        // Close is still disabled at 3.9 s and enabled by 4.1 s, one second after the 3-second
        // countdown ends.
        runUntil(3900);
        assertFalse(close.isEnabled());
        runUntil(4100);
        assertTrue(close.isEnabled());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ad_imgclose).getVisibility());
        // A click on the enabled close button is expected to dismiss the dialog.
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openStorePromptThenCloseWithoutNumber() {
        // With 4 seconds and variant 1, the test expects the prompt to appear between 0.95 and
        // 1.05 s, and close to become enabled between 2.95 and 3.1 s, with the count hidden
        // throughout.
        NativeAdDialog dialog = show(ad("Body", "AdMobAdapter"), 4, false, "", 1);
        View prompt = dialog.findViewById(R.id.po_open_store);
        Button close = dialog.findViewById(R.id.ad_close);
        View count = dialog.findViewById(R.id.tv_count);
        runUntil(950);
        assertEquals(View.INVISIBLE, prompt.getVisibility());
        runUntil(1050);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        runUntil(2950);
        assertFalse(close.isEnabled());
        assertEquals(View.INVISIBLE, count.getVisibility());
        runUntil(3100);
        assertTrue(close.isEnabled());
        assertEquals(View.INVISIBLE, count.getVisibility());
    }

    @Test
    public void bodyAndMediationFilterDecideWhatShows() {
        // A null body hides the description, and an adapter name that the filter matches makes the
        // touch grid visible; an unmatched name leaves the grid hidden.
        NativeAdDialog noBody = show(ad(null, "com.google.ads.mediation.facebook.FacebookAdapter"), 3, false, "unity, facebook", 1);
        assertEquals(View.INVISIBLE, noBody.findViewById(R.id.ad_des).getVisibility());
        assertEquals(View.VISIBLE, noBody.findViewById(R.id.ad_excluseflic).getVisibility());
        NativeAdDialog other = show(ad("Body", "AdMobAdapter"), 3, false, "unity, facebook", 1);
        assertEquals("Body", ((TextView) other.findViewById(R.id.ad_des)).getText().toString());
        assertEquals(View.INVISIBLE, other.findViewById(R.id.ad_excluseflic).getVisibility());
    }

    @Test
    public void closeReadyOnlyForTheCurrentHost() {
        // The first dialog becomes DialogHolder.current, so its closeReady holds: close is enabled
        // at once, the store prompt shows, and the close image stays hidden.
        NativeAdDialog first = show(ad("Body", "AdMobAdapter"), 3, true, "", 1);
        assertSame(first, DialogHolder.current);
        assertTrue(((Button) first.findViewById(R.id.ad_close)).isEnabled());
        assertEquals(View.VISIBLE, first.findViewById(R.id.po_open_store).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.ad_imgclose).getVisibility());

        // A later dialog is not the current host, so closeReady is expected to be false and the
        // countdown to start from 3.
        NativeAdDialog second = show(ad("Body", "AdMobAdapter"), 3, true, "", 0);
        assertFalse(second.closeReady);
        assertFalse(((Button) second.findViewById(R.id.ad_close)).isEnabled());
        assertEquals("3", ((TextView) second.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void mediationMatcherRules() {
        // The filter and the name differ in case yet still match; blank filters and filters of
        // only empty entries match nothing.
        assertTrue(MediationMatcher.matches("com.google.ads.mediation.facebook.FacebookAdapter", "unity,FaceBook"));
        assertFalse(MediationMatcher.matches("com.google.ads.mediation.facebook.FacebookAdapter", "unity"));
        assertFalse(MediationMatcher.matches("com.google.ads.mediation.facebook.FacebookAdapter", " "));
        assertFalse(MediationMatcher.matches("com.google.ads.mediation.facebook.FacebookAdapter", ",,"));
    }

    @Test
    public void gridConsumesTouchesStartingInTheOuterRing() {
        GridForExcludeTouch grid = new GridForExcludeTouch(activity);
        grid.setGridSize(4, 4);
        // On a 400 by 400 view with 4 by 4 cells, each cell is 100 px. (50, 250) is in column 0
        // and (399, 399) is in the last cell, both on the ring, while (150, 250) is column 1, row
        // 2, inside.
        grid.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        assertTrue(grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 250, 0)));
        assertTrue(grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 399, 399, 0)));
        assertFalse(grid.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 250, 0)));
    }
}
