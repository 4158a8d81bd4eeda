package com.mivorio.dev331365.app438304;

/**
 * What a playlist repeats when a track or the list ends.
 */
public enum RepeatMode {
    /**
     * Saved by name; a renamed constant makes valueOf reject older files.
     */
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
