package mic.app.gastosdiarios.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Loads a rewarded ad and tells the listener, once the ad closes, whether the reward was earned.
 */
public class RewardedManager {

    private static final String TAG = "REWARDED_MANAGER";

    public interface OnRewardListener {
        void onReward(boolean rewardSeen);
    }

    private final Context context;
    private final OnRewardListener listener;
    private RewardedAd rewardedAd;
    private boolean rewardSeen;

    public RewardedManager(Context context, OnRewardListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The view that offers the video is enabled, in the given colour, only once an ad has loaded.
     */
    public void requestRewardedAd(int adUnitId, TextView view, int color) {
        // Each request builds a new ad object, replacing any earlier one, loaded or not.
        rewardedAd = new RewardedAd(context, context.getString(adUnitId));
        rewardedAd.loadAd(new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // A failed load only logs, so the view is enabled only by a loaded ad.
                view.setEnabled(true);
                view.setTextColor(color);
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                Log.i(TAG, "onRewardedAdFailedToLoad(): " + errorCode);
            }
        });
    }

    /**
     * Without a loaded ad the listener hears at once that no reward was seen.
     */
    public void showRewardedAd() {
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            listener.onReward(false);
            return;
        }
        // context must be an Activity here, or the cast throws ClassCastException.
        rewardedAd.show((Activity) context, new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // Only records the reward. The listener waits for the close, so it hears once,
                // after the ad is gone.
                rewardSeen = true;
            }

            @Override
            public void onRewardedAdClosed() {
                listener.onReward(rewardSeen);
            }
        });
    }
}
