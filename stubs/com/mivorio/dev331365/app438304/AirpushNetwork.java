package com.mivorio.dev331365.app438304;

/**
 * Stand-in for the Airpush ad network, whose SDK is not rebuilt here; it shows nothing.
 */
public final class AirpushNetwork extends AdProvider {
}
