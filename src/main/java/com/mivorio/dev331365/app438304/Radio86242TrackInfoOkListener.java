package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

/**
 * The OK button of the Radio86242 track info dialog: the info is no longer showing.
 */
final class Radio86242TrackInfoOkListener implements DialogInterface.OnClickListener
{
	Radio86242TrackInfoOkListener( final Radio86242 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onClick( final DialogInterface dialog, final int which )
	{
		// Cleared here and on cancel, so the flag is set only while the dialog is open.
		this.radio.showingTrackInfo = false;
	}

	final Radio86242 radio;
}
