/*
 * Global layout listener that acts only while the ActivityChooserView popup is showing: it
 * dismisses the popup once the view is no longer shown, otherwise shows it again and, when a
 * provider is set, reports its sub UI as visible.
 */
package com.mivorio.dev331365.app438304;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ActivityChooserView view;

    ChooserLayoutListener(ActivityChooserView view) {
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.view.isShowingPopup()) {
            if (!this.view.isShown()) {
                this.view.getPopup().dismiss();
                return;
            }
            this.view.getPopup().show();
            if (this.view.provider != null) {
                this.view.provider.subUiVisibilityChanged(true);
            }
        }
    }
}
