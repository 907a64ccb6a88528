/*
 * Splash-style activity that, on creation, applies its theme, shows the splash layout and launches
 * an activity of its own package. launchPackageMain queries the package's activities, sorts them
 * by display label and starts the first one in a new task. onNewIntent only stores the newer
 * intent, and onResume finishes the activity, so it closes as soon as it is resumed.
 */
package com.jaldevex.install;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import app.ui.base.BaseActivity;

import com.xiawaninstall.tool.R;

import java.util.Collections;
import java.util.List;

public class UriSchemeProcessActivity extends BaseActivity {
    @Override
    public void onStart() {
        super.onStart();

    }

    public void launchPackageMain(String packname){

        Intent queryIntent = new Intent();
        queryIntent.setPackage(packname);

        PackageManager manager = getPackageManager();
        List<ResolveInfo> apps = manager.queryIntentActivities(queryIntent, 0);
        // Sorting by label makes the choice among several matches repeatable: the alphabetically
        // first label wins.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(manager));

        // With no matching activity, nothing is started, and the activity still finishes in
        // onResume.
        if (0 < apps.size()) {
            ActivityInfo launch = apps.get(0).activityInfo;
            ComponentName component = new ComponentName( launch.applicationInfo.packageName, launch.name );
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK with RESET_TASK_IF_NEEDED brings an existing task for the app to the front
            // in its reset state rather than stacking a copy.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.setComponent(component);
            startActivity(launchIntent);
        }

    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies when the window is created.
		setTheme(R.style.XwAppTheme);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        launchPackageMain(getPackageName());
	
    }
    @Override
    @SuppressLint("MissingSuperCall")
    public void onNewIntent(Intent intent) {
        // Only the stored intent is replaced, so later getIntent calls see the newest one; super
        // is not called, which the SuppressLint permits.
        setIntent(intent);
    }
    @Override
    public void onResume() {
        super.onResume();
        finish();
    }
}
