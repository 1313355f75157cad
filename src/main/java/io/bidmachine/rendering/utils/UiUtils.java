/*
 * Schedules UiTask runs on one shared main-looper Handler. A delay becomes an absolute uptime so
 * that the task itself can be passed as the token.
 */
package io.bidmachine.rendering.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import io.bidmachine.rendering.internal.UiTask;

/**
 * Runs tasks on the main thread. Each run is posted with its task as the token, so
 * cancelOnUiThread drops every pending run of that task.
 */
public class UiUtils
{
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void onUiThread(UiTask task)
    {
        onUiThread(task, 0L);
    }

    public static void onUiThread(UiTask task, long delayMs)
    {
        // A fresh lambda is posted each time, so cancelling has to go by the token, not by the
        // Runnable.
        HANDLER.postAtTime(task::onRun, task, SystemClock.uptimeMillis() + delayMs);
    }

    public static void cancelOnUiThread(UiTask task)
    {
        HANDLER.removeCallbacksAndMessages(task);
    }
}
