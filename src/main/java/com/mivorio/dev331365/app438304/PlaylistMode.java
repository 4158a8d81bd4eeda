package com.mivorio.dev331365.app438304;

/**
 * The order in which a playlist moves on to its next track.
 */
public enum PlaylistMode {
    /**
     * Saved by name; a renamed constant makes valueOf reject older files.
     */
    SEQUENTIAL,
    SHUFFLE
}
