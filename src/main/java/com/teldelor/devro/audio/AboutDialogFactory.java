package com.teldelor.devro.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    private static final int ABOUT_DIALOG_STYLE = R.style.AboutDialog;

    static AlertDialog create(Context activity) {
        final String title = activity.getString(R.string.about_dialog_title, activity.getString(R.string.app_name));
        // The wrapper context is used for both inflation and the builder, so the layout and the
        // dialog frame share the AboutDialog style. Strings are still read from the original
        // context.
        final Context dialogContext = new ContextThemeWrapper(activity, ABOUT_DIALOG_STYLE);
        final View v = View.inflate(dialogContext, R.layout.about_dialog, null);

        TextView tv = (TextView) v.findViewById(R.id.app_version);
        if (tv != null) {
            // Html.fromHtml lets the format string carry markup. If the package lookup fails, the
            // placeholder receives an empty string.
            tv.setText(Html.fromHtml(activity.getString(R.string.about_dialog_app_version, getVersionName(activity))));
        }

        tv = (TextView) v.findViewById(R.id.app_developer);
        if (tv != null) {
            String devName = "<b>Sample Studio</b>";
            // The bold tags take effect only because the formatted text goes through
            // Html.fromHtml. The view is then forced visible whatever its layout visibility was.
            tv.setText(Html.fromHtml(activity.getString(R.string.about_dialog_developed_by, devName)));
            tv.setVisibility(View.VISIBLE);
        }

        tv = (TextView) v.findViewById(R.id.build_version);
        if (tv != null) {
            tv.setText(activity.getString(R.string.about_dialog_build_version, "4.6.1/334"));
        }

        tv = (TextView) v.findViewById(R.id.copyright);
        if (tv != null) {
            tv.setText(activity.getString(R.string.about_dialog_copyright, "2016"));
        }

        View separatorView = v.findViewById(R.id.about_separator);
        // The separator is shown. The three branding views, the custom text and the analytics
        // notice are hidden, each only if the layout contains it.
        if (separatorView != null) separatorView.setVisibility(View.VISIBLE);

        View aboutAndromoView = v.findViewById(R.id.about_andromo);
        if (aboutAndromoView != null) aboutAndromoView.setVisibility(View.GONE);

        View andromoLogoView = v.findViewById(R.id.andromo_logo);
        if (andromoLogoView != null) andromoLogoView.setVisibility(View.GONE);

        View andromoBannerView = v.findViewById(R.id.andromo_banner);
        if (andromoBannerView != null) andromoBannerView.setVisibility(View.GONE);

        TextView customTextView = (TextView) v.findViewById(R.id.custom_text);
        if (customTextView != null) customTextView.setVisibility(View.GONE);

        // AnalyticsHelper.setup runs each time a dialog is built, before the analytics notice view
        // is hidden.
        AnalyticsHelper.setup();

        View analyticsNoticeView = v.findViewById(R.id.analytics_notice);
        if (analyticsNoticeView != null) analyticsNoticeView.setVisibility(View.GONE);

        // A null listener on the OK button means pressing it only dismisses the dialog.
        return new AlertDialog.Builder(dialogContext).setTitle(title).setView(v).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Asks the package manager for this app's own package info and returns its versionName. If the
     * lookup throws NameNotFoundException, it returns the empty string it started with.
     */
    private static String getVersionName(Context activity) {
        String verName = "";

        try {
            final PackageManager manager = activity.getPackageManager();
            final PackageInfo info = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return verName;
    }
}
