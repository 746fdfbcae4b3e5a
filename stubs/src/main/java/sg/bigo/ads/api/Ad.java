// Stand-in for a loaded Bigo ad (sg.bigo.ads.api.Ad): its bid (a fixed 1.5 USD eCPM), expiry and
// interaction listener. A show posts, on the main looper: onAdOpened, onAdImpression, onAdRewarded
// (reward listeners), onAdFinished (splash listeners), onAdClosed. A shown or destroyed ad is expired.
package sg.bigo.ads.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public abstract class Ad {
    private final AdBid bid;
    private AdInteractionListener listener;
    private volatile boolean expired;

    Ad(final String slotId) {
        bid = new AdBid() {
            @Override
            public double getPrice() {
                return 1.5;
            }

            @Override
            public void notifyWin(Double secPrice, String secBidder) {
                Log.i("BigoAds", "notifyWin " + slotId + " second " + secBidder + " " + secPrice);
            }

            @Override
            public void notifyLoss(Double firstPrice, String firstBidder, int lossReason) {
                Log.i("BigoAds", "notifyLoss " + slotId + " to " + firstBidder + " " + firstPrice + " reason " + lossReason);
            }
        };
    }

    public AdBid getBid() {
        return bid;
    }

    public boolean isExpired() {
        return expired;
    }

    public void destroy() {
        expired = true;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    void play() {
        final AdInteractionListener l = listener;
        expired = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.onAdOpened();
            l.onAdImpression();
            if (l instanceof RewardAdInteractionListener) {
                ((RewardAdInteractionListener) l).onAdRewarded();
            }
            if (l instanceof SplashAdInteractionListener) {
                ((SplashAdInteractionListener) l).onAdFinished();
            }
            l.onAdClosed();
        });
    }
}
