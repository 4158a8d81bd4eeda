package com.mivorio.dev331365.app438304;

/**
 * Why a playlist moves to another track: the user asked for it, or the last track ended.
 */
public enum AdvanceReason {
    /**
     * MANUAL is passed for the next action, AUTOMATIC when a track completes.
     */
    MANUAL,
    AUTOMATIC
}
