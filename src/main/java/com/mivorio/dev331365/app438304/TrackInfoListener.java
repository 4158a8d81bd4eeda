package com.mivorio.dev331365.app438304;

/**
 * Receives a file's tags, or null when they could not be read.
 */
public interface TrackInfoListener {
    /**
     * A null argument means failure. A successful read gives a TrackInfo whose tags are never
     * null.
     */
    void onTrackInfoReceived(TrackInfo info);
}
