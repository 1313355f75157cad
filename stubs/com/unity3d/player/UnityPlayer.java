/*
 * Stand-in for the Unity engine, which does not run here. UnitySendMessage writes one log line
 * (tag "Unity") naming the game object, the method and the message the game would receive.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Unity would deliver this to the game object's method.
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
