// Stand-in for the Bigo ad interaction listener (sg.bigo.ads.api.AdInteractionListener).
package sg.bigo.ads.api;

public interface AdInteractionListener {
    void onAdError(AdError error);

    void onAdImpression();

    void onAdClicked();

    void onAdOpened();

    void onAdClosed();
}
