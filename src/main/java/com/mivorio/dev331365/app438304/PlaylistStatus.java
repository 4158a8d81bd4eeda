package com.mivorio.dev331365.app438304;

/**
 * The last known state of a playlist manager's load, expand or save.
 */
public enum PlaylistStatus {
    /**
     * Grouped as load, expand, then save; saving has no cancelled state.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
