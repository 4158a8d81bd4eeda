package com.mivorio.dev331365.app438304;

/**
 * The kind of a playlist entry, named in a station's track types array: a live stream, a file
 * (remote or local), a bundled asset, a video, or a podcast feed that expands into its episodes.
 */
public enum TrackType {
    STREAM,
    FILE,
    ASSET,
    VIDEO,
    FEED;

    /**
     * Reads a type name such as "stream" or "feed", ignoring case; anything else is a file.
     */
    public static TrackType fromName(String name) {
        for (TrackType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return FILE;
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }

    /**
     * Only bundled assets count as local. A FILE entry counts as not local, even for a local file.
     */
    public boolean isLocal() {
        return this == ASSET;
    }
}
