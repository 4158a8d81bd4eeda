package com.mivorio.dev331365.app438304;

/**
 * Stand-in for AdMob's full-screen ad helper, whose SDK is not rebuilt here; it shows nothing.
 */
final class AdMobInterstitialHelper extends InterstitialHelperBase {
    AdMobInterstitialHelper(String adUnitId) {
    }
}
