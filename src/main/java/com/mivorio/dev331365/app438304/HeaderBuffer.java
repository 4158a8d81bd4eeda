package com.mivorio.dev331365.app438304;

/**
 * Collects the characters of a header block, keeping at most the last capacity of them.
 */
final class HeaderBuffer {
    private final int capacity;
    private final StringBuilder text;

    HeaderBuffer(int capacity) {
        this.capacity = capacity;
        this.text = new StringBuilder(capacity);
    }

    void append(char c) {
        // Drops the oldest character when full. With capacity 4, appending "abcde" leaves "bcde".
        if (text.length() == capacity) {
            text.deleteCharAt(0);
        }
        text.append(c);
    }

    boolean endsWith(String suffix) {
        // A suffix longer than the text gives false.
        int start = text.length() - suffix.length();
        return start >= 0 && text.indexOf(suffix, start) == start;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
