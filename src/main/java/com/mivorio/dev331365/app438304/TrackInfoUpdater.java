package com.mivorio.dev331365.app438304;

/**
 * Shows dialog 2 with only the item's own title and description. Every lookup field is blanked.
 */
final class TrackInfoUpdater implements Runnable {
  final Radio86234 activity;

  final AudioItem item;

  TrackInfoUpdater(Radio86234 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Radio86234.access$4200(activity);
    Radio86234.access$5000(activity);
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    Radio86234.access$4600(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }
}
