package com.mivorio.dev331365.app438304;

/**
 * Stand-in for the MillennialMedia ad network, whose SDK is not rebuilt here; it shows nothing.
 */
public final class MillennialMediaNetwork extends AdProvider {
}
