/*
 * Clears showingTrackInfo on the Radio86240 screen when a button of the dialog it listens to is
 * clicked.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener
{
	TrackInfoOkListener( final Radio86240 radio )
	{
		this.radio = radio;
	}
	
	@Override
	public final void onClick( final DialogInterface dialog, final int which )
	{
		this.radio.showingTrackInfo = false;
	}
	
	final Radio86240 radio;
}
