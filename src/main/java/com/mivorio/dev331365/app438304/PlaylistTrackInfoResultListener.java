package com.mivorio.dev331365.app438304;

/**
 * Fills the info dialog with artist, album and year from the lookup; a null result leaves them
 * empty.
 */
final class PlaylistTrackInfoResultListener implements TrackInfoListener
{
	PlaylistTrackInfoResultListener( final Radio86241 radio, final AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo( final TrackInfo info )
	{
		this.radio.removeDialog( 3 );
		this.radio.clearTrackInfo();

		this.radio.trackInfoTitle = this.item.getTitle();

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
		this.radio.trackInfoLink = this.item.getUrl();
		this.radio.updateTrackInfoFields();
		this.radio.showingTrackInfo = true;

		this.radio.resetTrackInfoState();
		this.radio.showDialog( 2 );
	}

	final Radio86241 radio;
	final AudioItem item;
}
