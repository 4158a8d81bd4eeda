package com.mivorio.dev331365.app438304;

import android.media.MediaPlayer;

/**
 * What a player's owner hears from its MediaPlayer: prepared, completed and failed.
 */
public interface MediaCallback extends MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
}
