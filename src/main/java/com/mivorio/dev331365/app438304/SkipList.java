package com.mivorio.dev331365.app438304;

import java.util.Collections;
import java.util.List;

/**
 * Further addresses or header values to skip when reading ICY metadata. None is known, so the list is empty.
 */
final class SkipList {
    /**
     * Immutable; adding to it throws UnsupportedOperationException.
     */
    static final List<String> entries = Collections.emptyList();
}
