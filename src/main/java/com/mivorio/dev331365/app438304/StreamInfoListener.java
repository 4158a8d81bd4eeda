/*
 * Callback receiving a stream's current title and station name.
 */
package com.mivorio.dev331365.app438304;

public interface StreamInfoListener {
    void onStreamInfo(String streamTitle, String streamName);
}
