/*
 * Plain stand-in for Google Mobile Ads, an ad service that is not rebuilt here: since nothing is
 * served, no callback is ever made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
