/*
 * Checks how the plug-in's receiver for the C2DM RECEIVE action handles a push. A gift push with a
 * body and a data_gift payload becomes a notification, and the ordered broadcast is aborted. The
 * other pushes get no notification and are passed on. A receiver registered at priority -10 counts
 * what reaches it, which shows whether the broadcast was aborted.
 */
package mygame.plugin.localpushnotify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HandleFirMsgRcvTest {
    static final String ACTION = "com.google.android.c2dm.intent.RECEIVE";
    Application app;
    NotificationManager manager;
    int lowerReceived;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The game's launch activity, which the notification opens.
        ComponentName launcher = new ComponentName(app, "com.unity3d.player.UnityPlayerActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // Ordered broadcasts reach higher priorities first, so this receiver runs after any
        // receiver of higher priority and never runs if one of those aborts.
        IntentFilter lower = new IntentFilter(ACTION);
        lower.setPriority(-10);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lowerReceived++;
            }
        }, lower, Context.RECEIVER_EXPORTED);
    }

    /**
     * key lets a test put the payload under a name other than data_gift.
     */
    void push(String body, String key, String payload) {
        Intent intent = new Intent(ACTION)
                .putExtra("gcm.notification.title", "Gift")
                .putExtra("gcm.notification.body", body)
                .putExtra(key, payload);
        app.sendOrderedBroadcast(intent, null);
        // Ordered delivery is queued on the main looper; idling runs every receiver before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void giftPushPostsNotificationAndAbortsBroadcast() {
        push("Your daily gift", "data_gift", "{\"coins\":100}");

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your daily gift", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent carries the payload unchanged, so opening the notification hands it
        // on.
        assertEquals("{\"coins\":100}", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("data_gift"));
        // Zero proves the abort: the lower receiver never saw the broadcast.
        assertEquals(0, lowerReceived);
    }

    @Test
    public void shortOrMissingPayloadOrBodyPassesBroadcastOn() {
        // Going by the test's name, each push fails one condition: a short payload, a short body,
        // or a payload under data_other instead of data_gift.
        push("Your daily gift", "data_gift", "0123456789");
        push("Hi", "data_gift", "{\"coins\":100}");
        push("Your daily gift", "data_other", "{\"coins\":100}");

        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // All three reached the lower receiver, so none was aborted.
        assertEquals(3, lowerReceived);
    }
}
