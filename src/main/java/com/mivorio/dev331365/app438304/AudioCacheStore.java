/*
 * The contract AudioCacheMap implements: each address's state, progress, cached flag and temp
 * path, plus where its final and partial files go.
 */
package com.mivorio.dev331365.app438304;

/**
 * The audio cache's entries, one per web address, and where their files are kept.
 */
public interface AudioCacheStore {
    CacheItem getItem(String url);

    String getAudioCacheDir();

    void setListener(CacheListener listener);

    void setProgress(String url, int progress);

    void setProgressWithStatus(String url, int progress, CacheState state);

    void setStatus(String url, CacheState state);

    void setTempPath(String url, String tempPath);

    void setCached(String url, boolean cached);

    boolean hasEntry(String url);

    boolean isCached(String url);

    CacheState getStatus(String url);

    String getFilePath(String url);

    String getFileName(String url);

    String getTempPath(String url);
}
