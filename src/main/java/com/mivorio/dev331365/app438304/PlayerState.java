package com.mivorio.dev331365.app438304;

/**
 * What the player is doing with the current track.
 */
public enum PlayerState {
    Preparing,
    Playing,
    Paused,
    Stopped
}
