package com.mivorio.dev331365.app438304;

/**
 * Hears the cache's state changes and has the cache service announce them.
 */
final class CacheListener {
    private final AudioCacheService service;

    CacheListener(AudioCacheService service) {
        this.service = service;
    }

    /**
     * Passes every change straight on to the service, filtering none.
     */
    void onStatusChange(String url, CacheState state) {
        service.broadcastStatusChange(url, state);
    }
}
