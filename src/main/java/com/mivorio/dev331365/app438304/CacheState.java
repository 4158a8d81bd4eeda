package com.mivorio.dev331365.app438304;

/**
 * Where a cached file stands: its download, and the playing of it.
 */
public enum CacheState {
    /**
     * NONE is the state of an entry not in the cache, as CacheItem.empty() gives.
     */
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
