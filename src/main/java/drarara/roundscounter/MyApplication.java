/*
 * Application class built on SugarApp that starts OneSignal push messaging and the Mobile Ads SDK
 * at launch. It owns one interstitial ad shared by every screen. loadAd creates the ad on first
 * use and requests content; playAd shows it at most once per 30 seconds, then requests the next
 * one. Both read the "isAccept" preference: 0 blocks all requests, 2 adds the non-personalized
 * flag, and other nonzero values request normal ads. playAd uses the ad object made by loadAd, so
 * loadAd must run first.
 */
package drarara.roundscounter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OneSignal;
import com.orm.SugarApp;

public class MyApplication extends SugarApp {

    /**
     * Null until the first loadAd call, then reused, so a loaded ad is kept by the application
     * across screens.
     */
    private InterstitialAd mInterstitialAd;


    public void playAd() {
        SharedPreferences spref;

        spref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);

        if (spref.getInt("isAccept",0)!=0) {
            Bundle extras = new Bundle();
            if (spref.getInt("isAccept",0)==2) {
                // Only non-personalized ads
                extras.putString("npa", "1");
            }
            // Gap check against the last show time, which defaults to 0 so the first call passes.
            // E.g. if an ad was shown at T, a call at T + 20000 ms takes the else branch, and one
            // at T + 31000 ms may show.
            if (System.currentTimeMillis() > spref.getLong("timead", 0) + 30000) {
                // If the gap has passed but no ad is loaded yet, nothing is shown or requested.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    AdRequest adRequest = new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();
                    mInterstitialAd.loadAd(adRequest);
                    // The time is saved only after a show, so the 30-second window counts from the
                    // last ad seen.
                    SharedPreferences.Editor editor = spref.edit();
                    editor.putLong("timead", System.currentTimeMillis());
                    // Commit the edits!
                    editor.commit();
                }
            } else {
                // Inside the window, each call sends a fresh request.
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                mInterstitialAd.loadAd(adRequest);

            }
        }

    }

    public void loadAd(){
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(this);

            // The unit id is set only once, when the object is created.
            mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        }
        SharedPreferences spref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
        // Skips a new request while an ad is already loaded and waiting, or until "isAccept" is
        // nonzero. As in playAd, a value of 2 asks for non-personalized ads.
        if(!mInterstitialAd.isLoaded() && spref.getInt("isAccept",0)!=0) {
            Bundle extras = new Bundle();
            if (spref.getInt("isAccept",0)==2) {
                extras.putString("npa", "1");
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            mInterstitialAd.loadAd(adRequest);

            // Prepare an Interstitial Ad Listener
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                }

            });
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onTerminate() {
        // Cancels this app's notification with id 101.
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(101);
        super.onTerminate();

    }
}
