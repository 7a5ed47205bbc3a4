/*
 * Shows a page with a title bar and the app's version name, read from the PackageManager. The left
 * title button closes the page. If the version cannot be read, the version label is left blank.
 */
package com.sc.lk.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.education.ui.SimpleActivity;
import com.sc.lk.education.view.CommomTitleView;

/** About the app: its name and version. */
public class AboutActivity extends SimpleActivity implements CommomTitleView.OnClickByTitleAction {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_about_;
    }

    @Override
    protected void initEventAndData() {
        CommomTitleView titleView = findViewById(R.id.titleView);
        // Shows the back icon with no text on the left side.
        titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title, "");
        titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "关于我们");
        titleView.setOnClickByTitleAction(this);
        String version;
        try {
            // Reads the version name of this app's own package.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Leads to an empty label instead of "版本 null".
            version = null;
        }
        ((TextView) findViewById(R.id.version)).setText(version == null ? "" : "版本 " + version);
    }

    @Override
    public void onClickLeft(View v) {
        // The back icon closes the page; the right-side action does nothing.
        finish();
    }

    @Override
    public void onClickRight(View v) {
    }
}
