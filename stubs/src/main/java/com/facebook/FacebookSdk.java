// Stand-in for the Facebook SDK core (com.facebook.FacebookSdk): auto-init and full init only log.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    public static void setAutoInitEnabled(boolean enabled) {
        Log.i("FacebookSdk", "setAutoInitEnabled " + enabled);
    }

    public static void fullyInitialize() {
        Log.i("FacebookSdk", "fullyInitialize");
    }
}
