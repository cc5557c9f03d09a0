// Stand-in for Google Mobile Ads' request (com.google.android.gms.ads.AdRequest).
package com.google.android.gms.ads;

/**
 * 一次广告请求（替身不带任何定向参数）。
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
