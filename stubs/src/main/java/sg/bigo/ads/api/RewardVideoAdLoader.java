// Stand-in for the Bigo rewarded video ad loader (sg.bigo.ads.api.RewardVideoAdLoader) and its Builder: a load
// always fills (onAdLoaded posted on the main looper).
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;

public class RewardVideoAdLoader {
    private final AdLoadListener<RewardVideoAd> listener;

    private RewardVideoAdLoader(AdLoadListener<RewardVideoAd> listener) {
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new RewardVideoAd(request.slotId)));
    }

    public static class Builder {
        private AdLoadListener<RewardVideoAd> listener;

        public Builder withAdLoadListener(AdLoadListener<RewardVideoAd> listener) {
            this.listener = listener;
            return this;
        }

        public RewardVideoAdLoader build() {
            return new RewardVideoAdLoader(listener);
        }
    }
}
