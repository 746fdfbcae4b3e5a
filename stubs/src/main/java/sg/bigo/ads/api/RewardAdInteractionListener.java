// Stand-in for the Bigo rewarded-ad interaction listener (sg.bigo.ads.api.RewardAdInteractionListener).
package sg.bigo.ads.api;

public interface RewardAdInteractionListener extends AdInteractionListener {
    void onAdRewarded();
}
