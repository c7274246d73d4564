// Stand-in for the AdMob SDK's rewarded ad (an ad service, not rebuilt). No ad is fetched: a load
// reports later on the main looper, as a network load would, success when the device has a
// connected network and a network error (2) when it has none; showing a loaded ad opens it, grants
// one reward and closes it, after which it is no longer loaded.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final Context context;
    private boolean loaded;

    /**
     * The ad unit id is ignored.
     */
    public RewardedAd(Context context, String adUnitId) {
        this.context = context;
    }

    public void loadAd(AdRequest adRequest, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    callback.onRewardedAdFailedToLoad(2);
                    return;
                }
                loaded = true;
                callback.onRewardedAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            // An ad that is not ready fails to show.
            callback.onRewardedAdFailedToShow(1);
            return;
        }
        loaded = false;
        // The callbacks run at once inside show; in the SDK they follow the user watching the ad.
        callback.onRewardedAdOpened();
        callback.onUserEarnedReward(new RewardItem());
        callback.onRewardedAdClosed();
    }
}
