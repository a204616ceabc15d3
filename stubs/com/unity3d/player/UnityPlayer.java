// Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer): the current
// activity that Unity sets, and messages sent to the game's objects, recorded here instead of
// reaching a C# scene.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnityPlayer {
    private static final Logger logger = LoggerFactory.getLogger(UnityPlayer.class);

    public static Activity currentActivity;

    /**
     * Every message sent, as {gameObject, method, message}, in order.
     */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        logger.info("UnitySendMessage. gameObject: {}, method: {}, message: {}", gameObject, method, message);
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
