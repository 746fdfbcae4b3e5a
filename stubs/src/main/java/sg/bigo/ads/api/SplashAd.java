// Stand-in for a loaded Bigo splash ad (sg.bigo.ads.api.SplashAd): showInAdActivity() plays it (see Ad).
package sg.bigo.ads.api;

public class SplashAd extends Ad {
    SplashAd(String slotId) {
        super(slotId);
    }

    public void showInAdActivity() {
        play();
    }
}
