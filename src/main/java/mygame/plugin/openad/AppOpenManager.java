/*
 * Keeps the last constructed instance in a static field, so each new construction replaces the
 * activity that others reach through it.
 */
package mygame.plugin.openad;

import android.app.Activity;

/**
 * Created by the game with its Unity activity. Messages to Unity are sent only while Instance
 * holds that activity.
 */
public class AppOpenManager {
    public static AppOpenManager Instance;
    public Activity unityActivity;

    public AppOpenManager(Activity unityActivity) {
        this.unityActivity = unityActivity;
        Instance = this;
    }
}
