// Plain stand-in for the AdMob banner component: the ad service is not rebuilt, so LoadAd logs the request
// that it would make and no ad is fetched or shown.
package com.google.appinventor.components.runtime;

import android.util.Log;

public class ThunkableAdMobBanner implements Component {
    private String adUnitId;
    private boolean testMode;

    /**
     * The container is ignored: unlike the real banner, no view joins the screen.
     */
    public ThunkableAdMobBanner(Form container) {
    }

    public void AdUnitID(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void TestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void LoadAd() {
        Log.i("ThunkableAdMobBanner", "LoadAd: ad unit " + adUnitId + ", test mode " + testMode);
    }
}
