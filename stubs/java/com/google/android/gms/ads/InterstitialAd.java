// Stand-in for Google Mobile Ads' interstitial (com.google.android.gms.ads.InterstitialAd), which is
// not available here. There is no ad service behind it: no ad ever loads, so the listener is never
// called and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * 插屏广告替身：从不加载到广告。
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
