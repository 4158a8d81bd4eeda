/*
 * Shows dialog 2 on the Radio86240 screen with only the item's title and description. Before that
 * it removes dialog 3, nulls the pending item and task, blanks artist, album, year and statistics,
 * and sets the scroll offset to 0.
 */
package com.mivorio.dev331365.app438304;

final class TrackInfoErrorRunnable3 implements Runnable
{
	TrackInfoErrorRunnable3( final Radio86240 radio, final AudioItem item )
	{
		this.radio = radio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		this.radio.removeDialog( 3 );

		this.radio.pendingTrackItem = null;
		this.radio.trackInfoTask = null;
		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();
		this.radio.trackInfoScrollY = 0;
		this.radio.showingTrackInfo = true;
		this.radio.showDialog( 2 );
	}

	final Radio86240 radio;
	final AudioItem item;
}
