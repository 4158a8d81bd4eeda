/*
 * Removes dialog 3 from the Radio86241 screen and shows a long toast saying track information
 * could not be obtained.
 */
package com.mivorio.dev331365.app438304;

import android.widget.Toast;

final class PlaylistNoTrackRunnable implements Runnable
{
	PlaylistNoTrackRunnable( final Radio86241 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		this.radio.removeDialog( 3 );

		Toast.makeText( this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}

	final Radio86241 radio;
}
