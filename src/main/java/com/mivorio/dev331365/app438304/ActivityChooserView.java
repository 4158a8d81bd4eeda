/*
 * Shows a button for the share action that opens a list popup of the apps an ActivityHistory
 * holds. Picking a row asks the history for that app's intent and starts it. The adapter reads the
 * history on every call, so a new history only needs notifyDataSetChanged. An observer stays
 * registered on the history only while the view is attached to a window; setActivityHistory,
 * onAttachedToWindow and onDetachedFromWindow all keep that rule, and detaching also closes an
 * open popup. The popup is built on the first click and reused after that.
 */
package com.mivorio.dev331365.app438304;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action's view: a button with the icon of the app picked most, which opens a list of
 * every app that can take the share; a pick there starts that app.
 */
public class ActivityChooserView extends FrameLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    final BaseAdapter adapter = new ChooserAdapter();
    /**
     * Told that a sub-UI became visible each time the popup opens; it may stay null, and then
     * nothing is told.
     */
    ActionProvider provider;
    private final ImageView button;
    private final DataSetObserver historyObserver = new ChooserDataObserver(this);
    private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
    private ListPopupWindow popup;
    private ActivityHistory history;

    public ActivityChooserView(Context context) {
        super(context);
        button = new ImageView(context);
        button.setOnClickListener(this);
        addView(button);
        adapter.registerDataSetObserver(new ChooserHistoryObserver(this));
    }

    void setActivityHistory(ActivityHistory history) {
        // The old history is unregistered only when attached, because only then was the observer
        // registered on it.
        if (this.history != null && isAttachedToWindow()) {
            this.history.unregisterObserver(historyObserver);
        }
        this.history = history;
        if (isAttachedToWindow()) {
            history.registerObserver(historyObserver);
        }
        // Row count and rows come straight from the history, so the list must be told that it
        // changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the app picked most on the button.
     */
    static void showDefaultActivity(ActivityChooserView view) {
        ResolveInfo activity = view.history != null ? view.history.getDefaultActivity() : null;
        view.button.setImageDrawable(activity != null
                ? activity.loadIcon(view.getContext().getPackageManager()) : null);
    }

    /**
     * Built on first use and kept: it is anchored under this view, is modal, lists this view's
     * adapter and reports picks to onItemClick.
     */
    ListPopupWindow getPopup() {
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(this);
        }
        return popup;
    }

    boolean isShowingPopup() {
        return popup != null && popup.isShowing();
    }

    @Override
    public void onClick(View view) {
        getPopup().show();
        if (provider != null) {
            provider.subUiVisibilityChanged(true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The popup closes before the app starts. chooseActivity may return null, and then nothing
        // is started.
        getPopup().dismiss();
        Intent intent = history.chooseActivity(position);
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (history != null) {
            history.registerObserver(historyObserver);
        }
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (history != null) {
            history.unregisterObserver(historyObserver);
        }
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        // An open popup is dismissed so that it does not outlast the view's window.
        if (isShowingPopup()) {
            popup.dismiss();
        }
    }

    /** The apps of the history, each with its icon and name. */
    private final class ChooserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // With no history the list is empty, so getItem and getView, which read history
            // directly, are not reached.
            return history != null ? history.getActivityCount() : 0;
        }

        @Override
        public ResolveInfo getItem(int position) {
            return history.getActivity(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given; otherwise inflates the platform's
            // icon-and-text row, whose icon and text1 views are filled below.
            View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(android.R.layout.activity_list_item, parent, false);
            ResolveInfo activity = getItem(position);
            ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(
                    activity.loadIcon(getContext().getPackageManager()));
            ((TextView) row.findViewById(android.R.id.text1)).setText(
                    activity.loadLabel(getContext().getPackageManager()));
            return row;
        }
    }
}
