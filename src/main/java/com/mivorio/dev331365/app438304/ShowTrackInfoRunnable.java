/*
 * Shows basic info for one item without any fetched details. It closes dialog 3, clears the
 * pending item and the task, fills the title and description from the item, and blanks the artist,
 * album, year and stream text. It then resets the scroll, sets showingTrackInfo and opens dialog
 * 2.
 */
package com.mivorio.dev331365.app438304;

final class ShowTrackInfoRunnable implements Runnable {
   final Radio86233 radio;

   final AudioItem item;

   ShowTrackInfoRunnable(Radio86233 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void run() {
      this.radio.removeDialog(3);
      Radio86233.clearPendingTrackItem(radio);
      Radio86233.clearTrackInfoTask(radio);
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
      this.radio.trackInfoShoutcast = "";
      this.radio.trackInfoDescription = this.item.getDescription();
      Radio86233.resetTrackInfoScroll(radio);
      // The flag is set before the dialog opens; the cancel and click listeners clear it again.
      this.radio.showingTrackInfo = true;
      this.radio.showDialog(2);
   }
}
