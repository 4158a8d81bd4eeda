package com.mivorio.dev331365.app438304;

import android.widget.Toast;

/**
 * Closes the Radio86242 "getting track info" dialog and says the info could not be had.
 */
final class NoTrackInfoRunnable implements Runnable
{
	NoTrackInfoRunnable( final Radio86242 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		// removeDialog drops the dialog instead of hiding it, so it is built afresh next time.
		this.radio.removeDialog( 3 );
		Toast.makeText( this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}

	final Radio86242 radio;
}
