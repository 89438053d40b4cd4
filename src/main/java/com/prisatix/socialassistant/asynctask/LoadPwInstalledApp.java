/*
 * Builds, off the main thread, one page of up to 20 launchable apps, each paired with the password
 * stored for its package. There is no keyword filter here. The page number arrives as a bare
 * Integer and slices the full launcher list directly.
 */
package com.prisatix.socialassistant.asynctask;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.prisatix.socialassistant.App;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.model.InstalledApp;

import java.util.ArrayList;
import java.util.List;

public class LoadPwInstalledApp extends AsyncTask<Integer, Void, List<InstalledApp>> {
    public interface LoadListener {
        void onFinished(List<InstalledApp> apps);
    }

    private LoadListener listener;

    public LoadPwInstalledApp(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<InstalledApp> doInBackground(Integer... param) {
        int page = param[0];
        InstalledAppDAO installedAppDAO = new InstalledAppDAO(App.getApp());
        List<InstalledApp> installedApps = new ArrayList<>();
        PackageManager packageManager = App.getApp().getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchables = packageManager.queryIntentActivities(mainIntent, 0);
        // Page 0 covers indexes 0 to 19 and page 1 covers 20 to 39. A page past the end returns an
        // empty list.
        for (int i = page * 20; i < page * 20 + 20 && i < launchables.size(); i++) {
            ResolveInfo info = launchables.get(i);
            // Makes one database lookup per app. Whatever getPassword returns for a package with
            // no entry is stored in the item unchanged.
            String password = installedAppDAO.getPassword(info.activityInfo.packageName);
            // The label here comes from the ResolveInfo itself, not from its activity info as in
            // LoadInstalledApp.
            installedApps.add(new InstalledApp(info.activityInfo, info.loadLabel(packageManager).toString(), password));
        }
        return installedApps;
    }

    @Override
    protected void onPostExecute(List<InstalledApp> apps) {
        super.onPostExecute(apps);
        if (listener != null) {
            listener.onFinished(apps);
        }
    }
}
