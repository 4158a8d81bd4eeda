/*
 * On cancel of its dialog, stops the running track-info task with interruption, clears the task
 * and the pending item, and removes dialog 3. If no task is set, it does nothing.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class PlaylistTrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	PlaylistTrackInfoProgressCancelListener( final Radio86241 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel( final DialogInterface dialog )
	{
		if( this.radio.trackInfoTask != null )
		{
			this.radio.trackInfoTask.cancel( true );
			Radio86241.clearTrackInfoTask(this.radio);
			Radio86241.clearPendingTrackItem(this.radio);
			this.radio.removeDialog( 3 );
		}
	}

	final Radio86241 radio;
}
