package com.mivorio.dev331365.app438304;

/**
 * The cache's entry for one web address: its state, whether its file is cached, and how much of
 * it has been downloaded.
 */
public final class CacheItem {
    /**
     * A new entry starts as NONE, not cached, with progress 0; the cache sets these fields
     * directly.
     */
    CacheState state = CacheState.NONE;
    boolean cached;
    int progress;
    String tempPath = "";

    /**
     * An entry that is not in the cache.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }

    public CacheState getState() {
        return state;
    }

    public boolean isCached() {
        return cached;
    }

    public int getProgress() {
        return progress;
    }
}
