// Stand-in for the Unity engine's internal start-up placeholder view (obfuscated name com.unity3d.player.j):
// UnityPlayer shows one at start and removes it once it has drawn.
package com.unity3d.player;

import android.content.Context;
import android.view.View;

public class j extends View {
    public j(Context context) {
        super(context);
    }
}
