/*
 * Result holder for a stream's title and name, both empty by default.
 */
package com.mivorio.dev331365.app438304;

final class StreamInfo {
    String streamTitle = "";
    String streamName = "";
}
