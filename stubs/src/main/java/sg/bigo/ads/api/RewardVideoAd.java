// Stand-in for a loaded Bigo rewarded video ad (sg.bigo.ads.api.RewardVideoAd): show() plays it (see Ad).
package sg.bigo.ads.api;

public class RewardVideoAd extends Ad {
    RewardVideoAd(String slotId) {
        super(slotId);
    }

    public void show() {
        play();
    }
}
