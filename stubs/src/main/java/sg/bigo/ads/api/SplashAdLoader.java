// Stand-in for the Bigo splash ad loader (sg.bigo.ads.api.SplashAdLoader) and its Builder: a load
// always fills (onAdLoaded posted on the main looper).
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

public class SplashAdLoader {
    private final AdLoadListener<SplashAd> listener;

    private SplashAdLoader(AdLoadListener<SplashAd> listener) {
        this.listener = listener;
    }

    public void loadAd(SplashAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new SplashAd(request.slotId)));
    }

    public static class Builder {
        private AdLoadListener<SplashAd> listener;

        public Builder withAdLoadListener(AdLoadListener<SplashAd> listener) {
            this.listener = listener;
            return this;
        }

        public SplashAdLoader build() {
            return new SplashAdLoader(listener);
        }
    }
}
