package com.mivorio.dev331365.app438304;

import android.view.View;

/**
 * Finds a view by id inside a host view.
 */
final class ViewFinder {
    static View findView(View host, int id) {
        return host != null ? host.findViewById(id) : null;
    }
}
