/* Stand-in for the ads library (com.google.android.gms.ads): it shows no ad and only lets the app's code run. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
