/*
 * Tracks one download's byte count and reports progress through the downloader, using finished as
 * the stop signal.
 */
package com.mivorio.dev331365.app438304;

final class StreamDownloadTask implements DownloadProgress {

    private String path;
    final FileDownloader downloader;
    private long bytesReceived;
    volatile boolean finished;

    StreamDownloadTask(FileDownloader downloader, String path) {
        this.downloader = downloader;
        this.path = path;
    }

    @Override
    public final void addBytes(long bytes) {
        bytesReceived += bytes;
    }

    @Override
    public final boolean checkCancelled(long totalBytes) {
        // finished is volatile, so a set from another thread is seen here; after that, progress
        // broadcasts stop and true is returned.
        if (!this.finished)
            this.downloader.broadcastProgress(this.path, this.bytesReceived, totalBytes);
        return this.finished;
    }
}
