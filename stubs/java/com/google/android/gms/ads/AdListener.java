// Stand-in for Google Mobile Ads' listener (com.google.android.gms.ads.AdListener).
package com.google.android.gms.ads;

/**
 * 广告事件，按需覆盖。
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
