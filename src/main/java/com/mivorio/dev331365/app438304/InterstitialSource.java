/*
 * Base for interstitial sources: keeps an id and a name, and subclasses build the interstitial
 * helper.
 */
package com.mivorio.dev331365.app438304;

abstract class InterstitialSource {
    final int id;
    final String name;

    public InterstitialSource(int id, String name) {
        this.id = id;
        this.name = name;
    }

    abstract InterstitialHelperBase createInterstitial();
}
