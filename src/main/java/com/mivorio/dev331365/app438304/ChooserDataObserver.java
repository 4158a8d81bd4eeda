/*
 * Data set observer that passes each change and invalidation of the observed data on to the
 * ActivityChooserView's adapter, so that the adapter's own observers hear of it too.
 */
package com.mivorio.dev331365.app438304;

import android.database.DataSetObserver;

final class ChooserDataObserver extends DataSetObserver {
    final ActivityChooserView view;

    ChooserDataObserver(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        this.view.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        this.view.adapter.notifyDataSetInvalidated();
    }
}
