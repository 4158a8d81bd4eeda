package com.mivorio.dev331365.app438304;

/**
 * The base of a network's full-screen ad helper.
 */
abstract class InterstitialHelperBase {
}
