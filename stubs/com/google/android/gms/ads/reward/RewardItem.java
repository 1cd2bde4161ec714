// Stand-in for Google Mobile Ads' reward (com.google.android.gms.ads.reward.RewardItem), which no
// reachable registry serves. The stand-in rewarded video never rewards, so none is ever made.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
