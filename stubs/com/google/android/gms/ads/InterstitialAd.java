/* Stand-in for the Google Mobile Ads SDK (play-services-ads): an interstitial that is loaded
 * once loadAd is called and counts how often it is shown; it shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public int timesShown;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        // Loaded at once; the SDK loads asynchronously.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        timesShown++;
    }
}
