// Stand-in for a loaded AppLovin MAX ad (com.applovin.mediation.MaxAd): network, revenue, format and a
// toString() that carries "thirdPartyAdPlacementId=<id>," like the SDK's.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final double revenue;
    private final String thirdPartyAdPlacementId;

    /**
     * The SDK's MaxAd is an interface filled in by the SDK; here it is a class the ad stubs build
     * directly.
     */
    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, double revenue,
                 String thirdPartyAdPlacementId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.revenue = revenue;
        this.thirdPartyAdPlacementId = thirdPartyAdPlacementId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    /** In US dollars. */
    public double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format.getLabel() + ", networkName=" + networkName
                + ", thirdPartyAdPlacementId=" + thirdPartyAdPlacementId + ", revenue=" + revenue + "}";
    }
}
