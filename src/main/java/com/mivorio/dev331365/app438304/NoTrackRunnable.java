/*
 * Removes dialog 3 from the radio screen and shows a long toast saying track information could not
 * be obtained.
 */
package com.mivorio.dev331365.app438304;

import android.widget.Toast;

final class NoTrackRunnable implements Runnable
{
	NoTrackRunnable( final Radio86240 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		this.radio.removeDialog( 3 );
		Toast.makeText( this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}

	final Radio86240 radio;
}
