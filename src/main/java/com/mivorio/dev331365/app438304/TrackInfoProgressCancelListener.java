/*
 * When its dialog is cancelled and a track-info task exists, cancels it with interruption, nulls
 * the task and pending item, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	TrackInfoProgressCancelListener( final Radio86240 radio )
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
			this.radio.pendingTrackItem = null;
			this.radio.removeDialog( 3 );
		}
	}
	
	final Radio86240 radio;
}
