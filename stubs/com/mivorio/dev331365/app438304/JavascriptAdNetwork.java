package com.mivorio.dev331365.app438304;

/**
 * Stand-in for the JavaScript ad network, whose SDK is not rebuilt here; it shows nothing.
 */
public final class JavascriptAdNetwork extends AdProvider {
}
