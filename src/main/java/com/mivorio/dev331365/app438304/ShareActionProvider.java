package com.mivorio.dev331365.app438304;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share action: offers the apps that handle the share intent, the ones picked most often and
 * most lately first, and records each pick in a history file.
 */
public class ShareActionProvider extends ActionProvider {
    final Context context;
    /**
     * Default file. Only setShareHistoryFileName installs the choose listener, so the condition
     * applies only after it is called.
     */
    String historyFileName = "share_history.xml";
    /** When set and on, a pick is taken over by it and not started. */
    Condition condition;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        view.setActivityHistory(ActivityHistory.getInstance(context, historyFileName));
        view.provider = this;
        return view;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first because the submenu is rebuilt on each opening, and items would otherwise
        // pile up.
        subMenu.clear();
        ActivityHistory history = ActivityHistory.getInstance(context, historyFileName);
        PackageManager packageManager = context.getPackageManager();
        for (int i = 0; i < history.getActivityCount(); i++) {
            ResolveInfo activity = history.getActivity(i);
            // Id and order both take the index, so the menu keeps the history's order.
            subMenu.add(0, i, i, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(new ShareItemClickListener(this));
        }
    }

    public void setShareHistoryFileName(String name) {
        historyFileName = name;
        ActivityHistory.getInstance(context, name).setChooseListener(new ConditionBooleanProvider(this));
    }

    public void setShareIntent(Intent intent) {
        // Goes to the history of the current file name, so set the name before the intent.
        ActivityHistory.getInstance(context, historyFileName).setIntent(intent);
    }
}
