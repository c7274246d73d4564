// Stand-in for the AdMob SDK's reward (an ad service, not rebuilt).
package com.google.android.gms.ads.rewarded;

/**
 * Lacks the SDK's getType and getAmount.
 */
public class RewardItem {
}
