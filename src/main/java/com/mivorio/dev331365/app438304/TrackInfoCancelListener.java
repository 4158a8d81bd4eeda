/*
 * Clears showingTrackInfo on the Radio86240 screen when the dialog it listens to is cancelled.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	TrackInfoCancelListener( final Radio86240 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel( final DialogInterface dialog )
	{
		this.radio.showingTrackInfo = false;
	}
	
	final Radio86240 radio;
}
