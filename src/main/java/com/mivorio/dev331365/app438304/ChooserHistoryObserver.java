/*
 * Data set observer that, on each change, has ActivityChooserView refresh its default activity
 * through the static showDefaultActivity; invalidation is left to the base class.
 */
package com.mivorio.dev331365.app438304;

import android.database.DataSetObserver;

final class ChooserHistoryObserver extends DataSetObserver {
    final ActivityChooserView view;

    ChooserHistoryObserver(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        ActivityChooserView.showDefaultActivity(this.view);
    }
}
