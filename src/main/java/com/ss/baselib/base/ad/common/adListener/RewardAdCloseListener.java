package com.ss.baselib.base.ad.common.adListener;

/**
 * Told when a rewarded ad closes, with the reward count (0 when not rewarded or not shown).
 */
public interface RewardAdCloseListener {
    void adClose(boolean isShown, int rewardCount);
}
