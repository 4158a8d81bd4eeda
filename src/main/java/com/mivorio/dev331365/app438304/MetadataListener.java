package com.mivorio.dev331365.app438304;

/**
 * Receives a live stream's statistics, or StreamMetadata.empty() when there are none.
 */
public interface MetadataListener {
    void onMetadataReceived(StreamMetadata metadata);
}
