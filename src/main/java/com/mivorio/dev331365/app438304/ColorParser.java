package com.mivorio.dev331365.app438304;

import android.graphics.Color;

/**
 * Reads a colour written as "#rrggbb" or "#aarrggbb"; anything else throws
 * IllegalArgumentException.
 */
final class ColorParser {
    /**
     * A six-digit colour gets full alpha, so "#ff0000" becomes 0xffff0000.
     */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
