/*
 * Cancels the Radio86242 track info lookup when its waiting dialog is cancelled. It interrupts the
 * task and clears the screen's task and item fields; when no task is held, cancelling does
 * nothing.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

/**
 * Cancelling the Radio86242 "getting track info" dialog stops the lookup.
 */
final class TrackInfoGatherCancelListener implements DialogInterface.OnCancelListener
{
	TrackInfoGatherCancelListener( final Radio86242 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel( final DialogInterface dialog )
	{
		if( this.radio.trackInfoTask != null )
		{
			this.radio.trackInfoTask.cancel( true );
			this.radio.trackInfoTask = null;
			this.radio.trackInfoItem = null;
			this.radio.removeDialog( 3 );
		}
	}

	final Radio86242 radio;
}
