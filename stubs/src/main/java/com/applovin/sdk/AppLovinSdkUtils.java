// Stand-in for AppLovin MAX SDK utilities (com.applovin.sdk.AppLovinSdkUtils): dp/px conversion and
// the banner Size.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static class Size {
        private final int height;

        public Size(int height) {
            this.height = height;
        }

        /** In dp. */
        public int getHeight() {
            return height;
        }
    }
}
