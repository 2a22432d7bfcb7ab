package app.listeners;

import android.app.Dialog;
import android.view.View;

import mic.app.gastosdiarios.ads.RewardedManager;
import mic.app.gastosdiarios.dialogs.DialogShare;
import mic.app.gastosdiarios.files.CapturePhotos;

/**
 * Click listener that passes a {@link Dialog} and a {@link RewardedManager} to the
 * {@link DialogShare} or {@link CapturePhotos} handler chosen by {@code action}.
 */
public final class ShareRewardClickListener implements View.OnClickListener {

    public final Dialog dialog;
    public final int action;
    /**
     * The same rewarded manager is passed on to whichever handler runs.
     */
    public final RewardedManager rewardedManager;

    public ShareRewardClickListener(final Dialog dialog, final RewardedManager rewardedManager, final int action) {

        this.action = action;
        this.dialog = dialog;
        this.rewardedManager = rewardedManager;
    }

    @Override
    public final void onClick(View v) {

        // Only 0 goes to the share dialog; every other value goes to the photo capture handler.
        switch (action) {
            case 0:
                DialogShare.onWatchVideoClick(dialog, rewardedManager, v);
                break;
            default:
                CapturePhotos.onWatchVideoClick(dialog, rewardedManager, v);
        }
    }
}
