package com.mivorio.dev331365.app438304;

/**
 * How a podcast episode is played by default: streamed, or downloaded to the cache first.
 */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
