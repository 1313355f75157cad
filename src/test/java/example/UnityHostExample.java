/*
 * Drives each job of the plug-in once inside a Robolectric activity and prints what comes back:
 * the country, language and advertising-id lookups, a push turned into a notification, the native
 * ad dialog's close button, the video player's events and a touch-down click. Messages for the
 * game are read as log entries under the Unity tag, and unitySeen lets printUnity show only
 * entries not printed before. Time is virtual: run advances the main looper's clock, so waits of
 * seconds pass at once. The AppOpenManager is built before the lookups because DeviceUtilTest
 * shows that nothing reaches Unity once AppOpenManager.Instance is cleared.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ads.dialog.NativeAdDialog;
import io.bidmachine.rendering.internal.adform.video.player.MediaPlayerVideoPlayer;
import io.bidmachine.rendering.internal.adform.video.player.RecordingListener;
import mygame.plugin.openad.AppOpenManager;
import mygame.plugin.util.DeviceUtil;
import mygame.unity.plugin.R;
import ui.touch.TouchClickView;

/**
 * The Unity game's part, with Robolectric as the Android host: each job of the plug-in once, and
 * what came back. Run: mvn -B -q test -Dtest=UnityHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Count of Unity log entries already printed; it only grows, so each entry is printed once.
     */
    int unitySeen = 0;

    void printUnity() {
        // getLogsForTag returns every entry since the test began, so the loop starts at unitySeen;
        // with 1 seen and 3 logged, it prints entries 1 and 2 and leaves unitySeen at 3.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (; unitySeen < logs.size(); unitySeen++)
            System.out.println("  Unity got " + logs.get(unitySeen).msg);
    }

    static void run(long ms) {
        // Runs the main looper through ms of virtual time, firing each posted task that falls due;
        // SystemClock.uptimeMillis moves forward by the same amount.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    @Test
    public void run() throws Exception {
        Activity unityActivity = Robolectric.setupActivity(Activity.class);
        // The object is not kept; only the effect of its constructor is needed, so that the
        // lookups below can reach Unity.
        new AppOpenManager(unityActivity);
        DeviceUtil device = DeviceUtil.getInstance();

        // false asks for no location permission; with true and nothing granted, DeviceUtilTest
        // expects "2" and a permission request instead of a country.
        System.out.println("getCountryCode: " + device.getCountryCode(unityActivity, false));
        printUnity();
        System.out.println("getDetectedCountry: " + device.getDetectedCountry(unityActivity));
        System.out.println("getLanguageCode: " + device.getLanguageCode(unityActivity));
        System.out.println("isVn: " + device.isVn(unityActivity));
        device.getAdsIdentify(unityActivity);
        // The id comes back asynchronously, so this waits up to 500 rounds of 10 ms of real time,
        // draining the main looper each round, until a new Unity entry appears.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").size() == unitySeen; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("getAdsIdentify:");
        printUnity();

        // The game's launch activity, as its manifest declares it.
        ComponentName launcher = new ComponentName(unityActivity, "com.unity3d.player.UnityPlayerActivity");
        // Gives the shadow package manager a MAIN/LAUNCHER activity that the notification's
        // content intent can open.
        shadowOf(unityActivity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(unityActivity.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Sent ordered because the receiver under test aborts the broadcast after it posts a
        // notification; the null permission lets any receiver get it.
        unityActivity.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm.notification.title", "Gift")
                .putExtra("gcm.notification.body", "Your daily gift is here")
                .putExtra("data_gift", "{\"coins\":100}"), null);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) unityActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSavedIntent reads back the Intent wrapped in the notification's PendingIntent,
        // showing that data_gift travels with it unchanged.
        for (Notification n : shadowOf(notifications).getAllNotifications())
            System.out.println("push notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT)
                    + ", opens with data_gift=" + shadowOf(n.contentIntent).getSavedIntent().getStringExtra("data_gift"));

        // No icon, a media content whose controller reports no video, and a response naming the
        // AdMob adapter.
        NativeAd ad = new NativeAd("Build your city", "A relaxing builder", "Free", "Install", null,
                new MediaContent(new VideoController(false)), new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter"));
        // The lambda is given the close button and only prints that it was.
        NativeAdDialog dialog = new NativeAdDialog(unityActivity, "native_full", button -> System.out.println("  close policy attached to the close button"),
                ad, 3, false, 4, 4, "", false, 0);
        dialog.show();
        Button close = dialog.findViewById(R.id.ad_close);
        long shown = SystemClock.uptimeMillis();
        // Steps 16 ms at a time until the dialog enables the close button; because the clock is
        // virtual, the printed delay is simulated time, not wall time.
        while (!close.isEnabled())
            run(16);
        System.out.println("native ad dialog: close enabled after " + (SystemClock.uptimeMillis() - shown) + " ms");
        close.performClick();
        System.out.println("native ad dialog: showing after close = " + dialog.isShowing());

        Uri video = Uri.parse("file:///ads/video.mp4");
        // Robolectric's MediaPlayer knows only sources with registered media info; this one lasts
        // 8000 ms and has no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(unityActivity, video), new ShadowMediaPlayer.MediaInfo(8000, 0));
        RecordingListener listener = new RecordingListener();
        MediaPlayerVideoPlayer player = new MediaPlayerVideoPlayer(unityActivity);
        player.setSource(video);
        player.setListener(listener);
        player.prepare();
        player.play();
        // 9000 ms passes the 8000 ms end, so the listener receives every quartile and the
        // completion.
        run(9000);
        System.out.println("video player (" + player.getDuration() + " ms): " + listener.events);
        player.release();

        TouchClickView touch = new TouchClickView(unityActivity);
        touch.setOnClickListener(v -> System.out.println("touch view: clicked on touch-down"));
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; TouchClickViewTest expects the click to come from it, with no
        // release.
        touch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }
}
