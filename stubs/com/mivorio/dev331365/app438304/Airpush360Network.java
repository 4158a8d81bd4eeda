package com.mivorio.dev331365.app438304;

/**
 * Stand-in for the Airpush360 ad network, whose SDK is not rebuilt here; it shows nothing.
 */
public final class Airpush360Network extends AdProvider {
}
