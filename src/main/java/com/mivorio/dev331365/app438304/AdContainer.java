package com.mivorio.dev331365.app438304;

/**
 * What a network is given along with the view group its ad goes into; the app's networks need
 * nothing from it.
 */
public final class AdContainer {
}
