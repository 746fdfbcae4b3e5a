// Stand-in for a loaded Bigo interstitial ad (sg.bigo.ads.api.InterstitialAd): show() plays it (see Ad).
package sg.bigo.ads.api;

public class InterstitialAd extends Ad {
    InterstitialAd(String slotId) {
        super(slotId);
    }

    public void show() {
        play();
    }
}
