/*
 * Shows dialog 2 with only the item's title and description. First it removes dialog 3, clears the
 * pending item and task, blanks artist, album, year and statistics, resets the saved scroll and
 * sets showingTrackInfo.
 */
package com.mivorio.dev331365.app438304;

final class PlaylistTrackInfoRunnable implements Runnable
{
	PlaylistTrackInfoRunnable( final Radio86241 radio, final AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.radio.removeDialog( 3 );

		Radio86241.clearPendingTrackItem(this.radio);
		Radio86241.clearTrackInfoTask(this.radio);
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		Radio86241.resetTrackInfoScroll(this.radio);
		this.radio.showingTrackInfo = true;
		this.radio.showDialog( 2 );
	}

	final Radio86241 radio;
	final AudioItem item;
}
