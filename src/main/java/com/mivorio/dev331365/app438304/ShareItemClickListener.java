/*
 * Menu click listener that asks the ActivityHistory kept in the provider's history file to choose
 * an activity for the clicked item's id, starts the returned intent if there is one, and always
 * reports the click as handled.
 */
package com.mivorio.dev331365.app438304;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

final class ShareItemClickListener implements MenuItem.OnMenuItemClickListener {
    final ShareActionProvider provider;

    ShareItemClickListener(ShareActionProvider provider) {
        this.provider = provider;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        Intent intent = ActivityHistory.getInstance(this.provider.context, this.provider.historyFileName).chooseActivity(item.getItemId());
        if (intent != null) {
            this.provider.context.startActivity(intent);
        }
        return true;
    }
}
