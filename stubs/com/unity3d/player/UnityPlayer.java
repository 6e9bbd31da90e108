// Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): Unity is the host
// program and is not rebuilt. It keeps the current activity and prints each message that the
// Java side sends to the game's scripts, one line a message.
package com.unity3d.player;

import android.app.Activity;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /**
     * Starts no engine, unlike Unity's player, which runs the game.
     */
    public UnityPlayer(Activity activity) {
        super(activity);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
