package com.mivorio.dev331365.app438304;

/**
 * Maps each enum constant's ordinal to a fixed case number (1, 2, 3, ...). Switches then stay
 * correct if the enum order changes.
 */
final class SwitchMapHolderAlt {
	/**
	 * Unlisted ordinals stay 0, so they match no case and fall to the default branch.
	 */
	static final int[] $SwitchMap$com$mivorio$dev331365$app438304$LoadStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev331365$app438304$PlayerState;
	static final int[] $SwitchMap$com$mivorio$dev331365$app438304$RepeatMode;

	static {
		// Each entry has its own try. If a constant no longer exists at runtime, NoSuchFieldError
		// skips only that entry and the class still initializes.
		try {
			$SwitchMap$com$mivorio$dev331365$app438304$LoadStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app438304$LoadStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app438304$LoadStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		// For example, Paused maps to 4 whatever its ordinal is.
		$SwitchMap$com$mivorio$dev331365$app438304$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$mivorio$dev331365$app438304$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app438304$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app438304$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app438304$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}

		// RepeatMode uses case numbers 1 to 3 in the order OFF, ONE_TRACK, ALL_TRACKS.
		$SwitchMap$com$mivorio$dev331365$app438304$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev331365$app438304$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app438304$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev331365$app438304$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
