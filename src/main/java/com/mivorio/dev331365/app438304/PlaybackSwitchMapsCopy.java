/*
 * Builds three int tables indexed by enum ordinal, for PlaylistStatus errors, PlayerState and
 * RepeatMode, holding fixed case numbers from 1 upward. Unlisted constants stay 0.
 */
package com.mivorio.dev331365.app438304;

final class PlaybackSwitchMapsCopy {
  static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
  static final int[] playerStateMap = new int[PlayerState.values().length];
  static final int[] repeatModeMap = new int[RepeatMode.values().length];

  static {
    // Every constant is set in its own try. A NoSuchFieldError for one constant is swallowed and
    // leaves that slot at 0 without stopping the others.
    try {
      playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError error) {
    }
    try {
      playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError error) {
    }
    try {
      playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError error) {
    }
    try {
      playerStateMap[PlayerState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError error) {
    }
    try {
      playerStateMap[PlayerState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError error) {
    }
    try {
      playerStateMap[PlayerState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError error) {
    }
    try {
      playerStateMap[PlayerState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError error) {
    }
    try {
      // For example, RepeatMode.ALL_TRACKS always maps to 3 in repeatModeMap, however the enum's
      // constants are ordered.
      repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError error) {
    }
    try {
      repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError error) {
    }
    try {
      repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError error) {
    }
  }
}
