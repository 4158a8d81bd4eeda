/*
 * Lookup tables that map enum ordinals of PlaylistStatus, PlayerState and RepeatMode to small
 * fixed case numbers. They are filled once in the static initializer. Each array is sized by
 * values().length, so every ordinal is a valid index, and any constant not listed keeps 0.
 */
package com.mivorio.dev331365.app438304;

final class PlaybackSwitchMaps {
	static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
	static final int[] playerStateMap = new int[PlayerState.values().length];
	static final int[] repeatModeMap = new int[RepeatMode.values().length];

	static {
		// Each assignment has its own catch for NoSuchFieldError, so a missing constant leaves
		// only its slot at 0 and the rest still fill in.
		try {
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			// For example, playerStateMap[PlayerState.Paused.ordinal()] reads 4 whatever Paused's
			// ordinal is, so reordering the enum doesn't change the number a switch sees.
			playerStateMap[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			playerStateMap[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			playerStateMap[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			playerStateMap[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}

		try {
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
