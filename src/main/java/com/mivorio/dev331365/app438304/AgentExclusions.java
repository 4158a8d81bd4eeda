package com.mivorio.dev331365.app438304;

import java.util.Collections;
import java.util.List;

/**
 * Server agents that send no ICY metadata. None is known, so the list is empty.
 */
final class AgentExclusions {
    /**
     * An immutable empty list; adding to it throws UnsupportedOperationException.
     */
    static final List<String> entries = Collections.emptyList();
}
