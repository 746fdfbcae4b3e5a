// Stand-in for the Bigo interstitial ad loader (sg.bigo.ads.api.InterstitialAdLoader) and its Builder: a load
// always fills (onAdLoaded posted on the main looper).
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

public class InterstitialAdLoader {
    private final AdLoadListener<InterstitialAd> listener;

    private InterstitialAdLoader(AdLoadListener<InterstitialAd> listener) {
        this.listener = listener;
    }

    public void loadAd(InterstitialAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new InterstitialAd(request.slotId)));
    }

    public static class Builder {
        private AdLoadListener<InterstitialAd> listener;

        public Builder withAdLoadListener(AdLoadListener<InterstitialAd> listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialAdLoader build() {
            return new InterstitialAdLoader(listener);
        }
    }
}
