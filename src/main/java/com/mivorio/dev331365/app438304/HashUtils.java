/*
 * Builds a combined hash code by folding values in one at a time, walking into arrays through
 * reflection.
 */
package com.mivorio.dev331365.app438304;

import java.lang.reflect.Array;

public final class HashUtils {
    public static int combineHash(int currentHash, Object value) {
        if (value == null) {
            currentHash = currentHash * 37 + 0;
        } else if (!value.getClass().isArray()) {
            // Each value adds to hash times 37, with null adding 0; combineHash(1, 5) gives 42.
            // Arrays, primitive ones too, are flattened element by element.
            currentHash = currentHash * 37 + value.hashCode();
        } else {
            int len = Array.getLength(value);
            for (int i = 0; i < len; ++i)
                currentHash = combineHash(currentHash, Array.get(value, i));
        }
        return currentHash;
    }
}
