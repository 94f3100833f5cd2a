/*
 * Shows AdMob ads for an Activity. showBanner finds the adMobView banner in the activity's content
 * view, makes it visible and loads it. initAds creates an interstitial for the configured unit id
 * and starts loading it. The interstitial's listener shows the ad as soon as a load finishes, so
 * initAds alone leads to a full-screen ad with no further call.
 */
package com.calvotra.quickandeasy.assistivetouch.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {
    /**
     * Must be an Activity for showBanner; the interstitial code only uses it as a Context.
     */
    private Context context;
    private InterstitialAd interstitialAd;

    public AdHelper(Context context) {
        this.context = context;
    }

    private AdView findAdView() {
        // Throws ClassCastException if the context is not an Activity; the lookup returns null
        // when the layout has no adMobView.
        Activity activity = (Activity) context;
        return activity.getWindow().getDecorView().findViewById(android.R.id.content).findViewById(R.id.adMobView);
    }

    private void initInterstitial() {
        String interstitialId = context.getString(R.string.interstitial_id);
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(interstitialId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }

        });

    }

    private void loadInterstitial() {
        // Does nothing until initInterstitial has run, and also while isLoaded() returns true.
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            // Begin loading your interstitial.
            interstitialAd.loadAd(buildAdRequest());
        }
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public void showBanner() {
        AdView adView = findAdView();
        if (adView != null) {

            adView.setVisibility(View.VISIBLE);
            adView.loadAd(buildAdRequest());
        }

    }

    public void initAds() {
        initInterstitial();
        loadInterstitial();
    }
}
