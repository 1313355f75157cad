/*
 * Builds and posts a local notification that reopens the app with a payload attached.
 */
package mygame.plugin.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Game-side helpers for the plug-in.
 */
public class GameUtil {
    private static final String CHANNEL_ID = "game_notify";

    /**
     * Posts a local notification; tapping it opens the app's launch activity with the payload as
     * the extra "data_gift".
     */
    public static void notifyApp(Context context, String title, String body, String data) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from Android O onward. The channel is created once and
        // reused, and older versions use the builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (manager.getNotificationChannel(CHANNEL_ID) == null)
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Game", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true);
        // Null when the package has no launch activity; the notification is then posted with no
        // tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.putExtra("data_gift", data);
            // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
            // PendingIntent, so tapping an older one delivers the newest payload.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The id comes from the current time cast to int, so each call usually gets a new id and
        // does not replace an earlier notification.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
