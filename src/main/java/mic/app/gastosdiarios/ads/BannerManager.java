/*
 * Builds a standard-size AdView in code, adds it to the activity's layoutBanner container and
 * starts loading an ad. The other three methods pass the activity's destroy, pause and resume on
 * to that same view.
 */
package mic.app.gastosdiarios.ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mic.app.gastosdiarios.R;

/**
 * Banner ad in the screen's layoutBanner, following the activity's lifecycle. Call setBanner after
 * setContentView and before the other methods.
 */
public class BannerManager {

    private static final String TAG = "BANNER_MANAGER";

    private final Activity activity;
    private AdView adView;

    public BannerManager(Activity activity) {
        this.activity = activity;
    }

    public void setBanner(int resourceAdUnit) {
        Log.i(TAG, "setBanner()");
        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(resourceAdUnit));
        ViewGroup layoutBanner = activity.findViewById(R.id.layoutBanner);
        layoutBanner.addView(adView);
        // Loading happens in the background. The view is already in the layout and fills once an
        // ad arrives.
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void setDestroy() {
        // adView is assigned only in setBanner, so this and the two methods below throw
        // NullPointerException if called before it.
        adView.destroy();
    }

    public void setPause() {
        adView.pause();
    }

    public void setResume() {
        adView.resume();
    }
}
