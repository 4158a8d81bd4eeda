/*
 * Clears showingTrackInfo on the Radio86241 screen when the dialog it listens to is cancelled.
 */
package com.mivorio.dev331365.app438304;

import android.content.DialogInterface;

final class PlaylistTrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	PlaylistTrackInfoCancelListener( final Radio86241 radio )
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel( final DialogInterface dialog )
	{
		this.radio.showingTrackInfo = false;
	}

	final Radio86241 radio;
}
