// Stand-in for a Bigo ad's bid (sg.bigo.ads.api.AdBid): price (USD eCPM) and win/loss notices.
package sg.bigo.ads.api;

public interface AdBid {
    double getPrice();

    void notifyWin(Double secPrice, String secBidder);

    void notifyLoss(Double firstPrice, String firstBidder, int lossReason);
}
