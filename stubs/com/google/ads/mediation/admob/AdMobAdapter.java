/*
 * Plain stand-in for Google Mobile Ads, an ad service that is not rebuilt here: this class only
 * names the network whose extras an AdRequest carries.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
