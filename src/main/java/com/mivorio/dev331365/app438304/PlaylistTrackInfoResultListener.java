/*
 * Handles a track-info result for the Radio86241 screen. It removes dialog 3, clears the pending
 * item, fills the title and the optional artist, album and year, blanks the statistics text,
 * resets the saved scroll, and opens dialog 2.
 */
package com.mivorio.dev331365.app438304;

final class PlaylistTrackInfoResultListener implements TrackInfoListener
{
	PlaylistTrackInfoResultListener( final Radio86241 radio, final AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfoReceived( final TrackInfo info )
	{
		this.radio.removeDialog( 3 );
		Radio86241.clearPendingTrackItem(this.radio);

		this.radio.trackInfoTitle = this.item.getTitle();

		// A null result leaves artist, album and year empty; the title and description come from
		// the item either way.
		if( info != null )
		{
			this.radio.trackInfoArtist = info.getArtist();
			this.radio.trackInfoAlbum = info.getAlbum();
			this.radio.trackInfoYear = info.getYear();
		}
		else
		{
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}

		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio86241.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;

		Radio86241.clearTrackInfoTask(this.radio);
		this.radio.showDialog( 2 );
	}

	final Radio86241 radio;
	final AudioItem item;
}
