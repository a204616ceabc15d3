package com.brasavo.smarty.sdk.internal.unity;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Access to the Unity player: its current activity and messages to the game's objects.
 */
public final class UnityUtils {

    public static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void sendMessage(String gameObjectName, String methodName, String message) {
        UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
    }
}
