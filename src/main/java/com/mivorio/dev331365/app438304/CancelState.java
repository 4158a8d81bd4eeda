package com.mivorio.dev331365.app438304;

/**
 * Where a piece of playlist work stands; another thread sets CANCELLED to stop it.
 */
public enum CancelState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
