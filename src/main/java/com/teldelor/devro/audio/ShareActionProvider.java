/*
 * Builds the share menu from an ActivityChooserModel that is fetched by context and history file
 * name on every use, so the submenu, the action-bar popup and choose() read the same ranked list.
 * Menu item ids are the model's activity indexes, and choose() turns an id back into a launch
 * intent, so an id only means something for the list it was built from. The intent passed to
 * setShareIntent goes to the model for the name in effect at that call, so setShareHistoryFileName
 * should come first.
 */
package com.teldelor.devro.audio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share item's provider: its submenu lists the activities that handle the share intent, most
 * used first, and a tap starts the chosen one through ActivityChooserModel, which records it.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    /**
     * Every model lookup in this class uses the name that is current at that moment.
     */
    private String historyFileName = "share_history.xml";
    /**
     * One listener serves all submenu items, and each item's id is its activity's index in the
     * model.
     */
    private final MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return choose(item.getItemId());
        }
    };

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * In the action bar a share button: a tap pops up the same list as the submenu, so the tap
     * does not reach the screen's onOptionsItemSelected.
     */
    @Override
    public View onCreateActionView() {
        // actionButtonStyle gives the button the look of the action bar's other buttons.
        final ImageButton button = new ImageButton(context, null, android.R.attr.actionButtonStyle);
        button.setImageResource(android.R.drawable.ic_menu_share);
        button.setContentDescription(context.getString(R.string.share));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is built anew on each tap from the model's current list, showing
                // labels in index order but no icons.
                PopupMenu popup = new PopupMenu(context, button);
                ActivityChooserModel model = ActivityChooserModel.getInstance(context, historyFileName);
                for (int i = 0; i < model.getActivityCount(); i++) {
                    // Group 0, with id and order both i, keeps the popup in the model's order.
                    popup.getMenu().add(0, i, i, model.getActivity(i).loadLabel(context.getPackageManager()));
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(android.view.MenuItem item) {
                        // The popup hands over platform MenuItems rather than the library's, so it
                        // needs its own listener, but both paths end in choose().
                        return choose(item.getItemId());
                    }
                });
                popup.show();
            }
        });
        return button;
    }

    @Override
    public boolean hasSubMenu() {
        // Always true, so the menu treats the item as having a submenu and calls onPrepareSubMenu
        // before showing it.
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // The submenu is prepared again on each opening, so without clearing it every entry would
        // be added once more.
        subMenu.clear();
        ActivityChooserModel model = ActivityChooserModel.getInstance(context, historyFileName);
        PackageManager packageManager = context.getPackageManager();
        // With no activity handling the intent, the count is zero and the submenu stays empty.
        int activityCount = model.getActivityCount();
        for (int i = 0; i < activityCount; i++) {
            ResolveInfo activity = model.getActivity(i);
            subMenu.add(0, i, i, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    /** Starts the activity at index, which the model records as chosen. */
    boolean choose(int index) {
        // A null intent from the model starts nothing, but the click still counts as handled.
        Intent launchIntent = ActivityChooserModel.getInstance(context, historyFileName).chooseActivity(index);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
        // Returning true consumes the click, so it is not passed on to the screen's options
        // handling.
        return true;
    }

    /** Sets the history file name. */
    public void setShareHistoryFileName(String historyFileName) {
        // Only later lookups use the new name; an intent set earlier stays with the model of the
        // previous name.
        this.historyFileName = historyFileName;
    }

    /** Sets the share intent. */
    public void setShareIntent(Intent shareIntent) {
        // The submenu and popup list the activities the model offers for this intent.
        ActivityChooserModel.getInstance(context, historyFileName).setIntent(shareIntent);
    }
}
