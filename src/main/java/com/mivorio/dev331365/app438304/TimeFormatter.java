package com.mivorio.dev331365.app438304;

/**
 * Formats a time in milliseconds as the screens show it: minutes and two-digit seconds, "m:ss".
 */
final class TimeFormatter {
    /**
     * Negative times show as "0:00". For example, 65432 ms is 65 s, which gives "1:05". Minutes
     * are not wrapped into hours, so 3723000 ms gives "62:03".
     */
    static String format(int milliseconds) {
        int seconds = Math.max(milliseconds, 0) / 1000;
        return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }
}
