/* Stand-in for the Google Mobile Ads SDK (play-services-ads): a banner's size in dp. */
package com.google.android.gms.ads;

public class AdSize {
    public final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
