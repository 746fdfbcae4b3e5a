package com.ss.baselib.base.ad.common.adListener;

/**
 * Told when an interstitial closes: true after it was shown, false when none could be shown.
 */
public interface AdCloseListener {
    void adClose(boolean isShown);
}
