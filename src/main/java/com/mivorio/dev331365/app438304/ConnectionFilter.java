package com.mivorio.dev331365.app438304;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

/**
 * Tells whether a stream connection matches an exclusion list entry, in its address or in any of
 * its response header values.
 */
final class ConnectionFilter {
    static boolean isExcluded(URLConnection connection, List<String> entries) {
        String address = connection.getURL().toString();
        for (String entry : entries) {
            if (address.contains(entry)) {
                return true;
            }
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                for (String value : header.getValue()) {
                    if (value != null && value.contains(entry)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
