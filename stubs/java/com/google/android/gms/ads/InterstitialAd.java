// Stand-in for Google Mobile Ads' interstitial (com.google.android.gms.ads.InterstitialAd), which is
// not available here. There is no ad service behind it: every load reports "no fill" and nothing is
// ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 插屏广告替身：从不加载到广告。
 */
public class InterstitialAd {
    private final Context mContext;
    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** 没有广告服务：稍后在主线程报告 ERROR_CODE_NO_FILL。 */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("InterstitialAd", "no ad loaded for " + mAdUnitId + " in " + mContext);
    }
}
