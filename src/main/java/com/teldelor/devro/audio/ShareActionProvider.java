package com.teldelor.devro.audio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's provider: its submenu lists the activities that handle the share intent, most
 * used first, and a tap starts the chosen one through ActivityChooserModel, which records it.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String historyFileName = "share_history.xml";
    private final MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent launchIntent = ActivityChooserModel.getInstance(context, historyFileName)
                    .chooseActivity(item.getItemId());
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            }
            return true;
        }
    };

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        // No own view: the item shows its title and opens the submenu.
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        ActivityChooserModel model = ActivityChooserModel.getInstance(context, historyFileName);
        PackageManager packageManager = context.getPackageManager();
        int activityCount = model.getActivityCount();
        for (int i = 0; i < activityCount; i++) {
            ResolveInfo activity = model.getActivity(i);
            subMenu.add(0, i, i, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    /** Sets the history file name. */
    public void a(String historyFileName) {
        this.historyFileName = historyFileName;
    }

    /** Sets the share intent. */
    public void a(Intent shareIntent) {
        ActivityChooserModel.getInstance(context, historyFileName).setIntent(shareIntent);
    }
}
