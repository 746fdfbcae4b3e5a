// Stand-in for the SafeDK instrumentation hook (com.safedk.android.internal.DexBridge): a no-op.
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
