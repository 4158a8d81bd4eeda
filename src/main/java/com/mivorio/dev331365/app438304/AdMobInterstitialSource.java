/*
 * InterstitialSource whose factory method makes a new AdMobInterstitialHelper for a fixed ad unit
 * id on each call.
 */
package com.mivorio.dev331365.app438304;

final class AdMobInterstitialSource extends InterstitialSource {
    AdMobInterstitialSource(int id, String name) {
        super(id, name);
    }

    @Override
    final InterstitialHelperBase createInterstitial() {
        return new AdMobInterstitialHelper("ca-app-pub-0000000000000000/0000000000");
    }
}
