package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

/**
 * Cancelling the Radio86242 track info dialog: the info is no longer showing.
 */
final class Radio86242TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	Radio86242TrackInfoCancelListener( final Radio86242 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel( final DialogInterface dialog )
	{
		// Cleared here and on OK, so both ways of closing reset it.
		this.radio.showingTrackInfo = false;
	}

	final Radio86242 radio;
}
