// Stand-in for the Bigo Ads SDK entry point (sg.bigo.ads.BigoAdSdk): initialises at once (callback
// posted on the main looper).
package sg.bigo.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import sg.bigo.ads.api.AdConfig;

public class BigoAdSdk {
    private static volatile boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Context context, AdConfig config, InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            Log.i("BigoAdSdk", "initialized " + config);
            listener.onInitialized();
        });
    }

    public interface InitListener {
        void onInitialized();
    }
}
