// Stand-in for Google Mobile Ads' interstitial, which no registry here serves: it fetches and shows
// nothing. loadAd marks an ad as loaded and show uses it up, logging both under "InterstitialAd".
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private boolean loaded;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        Log.d("InterstitialAd", "loadAd " + request.networkExtras);
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public void show() {
        Log.d("InterstitialAd", "show");
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
