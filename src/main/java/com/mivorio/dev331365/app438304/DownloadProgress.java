package com.mivorio.dev331365.app438304;

/**
 * Follows a download: counts the bytes received and tells the copy when to stop.
 */
interface DownloadProgress {
    /**
     * Called once per chunk with that chunk's byte count.
     */
    void addBytes(long bytes);

    /**
     * totalBytes is -1 when the length is unknown. True stops the copy after the current chunk.
     */
    boolean checkCancelled(long totalBytes);
}
