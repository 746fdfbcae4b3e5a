// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): no engine runs; the
// messages the Java side sends to the game are logged and kept in `messages`.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /** What the game received, as "object.method(message)", oldest first. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        // Like the engine, a placeholder view covers the player until the first frame is drawn;
        // post() runs once the player is attached to a window.
        final j placeholder = new j(context);
        addView(placeholder);
        post(() -> removeView(placeholder));
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        Log.i("Unity", "UnitySendMessage " + obj + "." + method + "(" + msg + ")");
        messages.add(obj + "." + method + "(" + msg + ")");
    }
}
