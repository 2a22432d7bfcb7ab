package mic.app.gastosdiarios.files;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdiarios.ads.RewardedManager;

/**
 * The watch-video action its licence dialog offers: closes the dialog and shows the rewarded ad.
 */
public class CapturePhotos {

    public static void onWatchVideoClick(Dialog dialog, RewardedManager rewardedManager, View v) {
        // The dialog is closed before the ad is asked for, so it goes even if no ad shows.
        dialog.dismiss();
        rewardedManager.showRewardedAd();
    }
}
