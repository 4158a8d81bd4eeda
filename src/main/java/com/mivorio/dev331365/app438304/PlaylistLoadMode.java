package com.mivorio.dev331365.app438304;

/**
 * Whether a playlist is loaded by itself when its screen opens, or only on request.
 */
public enum PlaylistLoadMode {
    /**
     * Stored by name in the loadMode option; renaming changes stored values.
     */
    AUTOMATIC,
    MANUAL
}
