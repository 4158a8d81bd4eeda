package com.mivorio.dev331365.app438304;

import java.io.File;

/**
 * Finishes deleting a cached file once its check is done: the file goes, its entry is no
 * longer cached, and the deletion is announced.
 */
final class VerifyTaskCallback {
    private final AudioCacheService service;
    private final String url;
    private final String path;

    VerifyTaskCallback(AudioCacheService service, String url, String path) {
        this.service = service;
        this.url = url;
        this.path = path;
    }

    void onVerified(boolean exists) {
        // A file that no longer exists is not deleted but still leaves the cache. When deletion
        // fails, the entry stays cached and its status is left as it was.
        if (!exists || new File(path).delete()) {
            service.setCached(url, false);
            service.setStatus(url, CacheState.READY);
            service.broadcastDeleted(url, path);
        } else {
            service.broadcastErrorMessage(url, service.getString(R.string.unable_to_delete, path));
        }
    }
}
