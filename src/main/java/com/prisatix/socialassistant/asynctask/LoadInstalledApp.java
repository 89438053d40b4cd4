/*
 * Builds one page of up to 20 launchable apps, each marked YES or NO from the assistant flag
 * stored for its package. It asks the PackageManager for every activity that handles ACTION_MAIN
 * with CATEGORY_LAUNCHER and narrows that list when a keyword is given. It then slices out the
 * requested page and passes the page to the listener on the main thread.
 */
package com.prisatix.socialassistant.asynctask;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.prisatix.socialassistant.App;
import com.prisatix.socialassistant.asynctask.param.LoadAppParams;
import com.prisatix.socialassistant.db.DbConstant;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.model.InstalledApp;

import java.util.ArrayList;
import java.util.List;

public class LoadInstalledApp extends AsyncTask<LoadAppParams, Void, List<InstalledApp>> {
    public interface LoadListener {
        void onFinished(List<InstalledApp> apps);
    }

    private LoadListener listener;

    public LoadInstalledApp(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<InstalledApp> doInBackground(LoadAppParams... param) {
        int page = param[0].getPage();
        String keyword = param[0].getKeyword();
        InstalledAppDAO installedAppDAO = new InstalledAppDAO(App.getApp());
        PackageManager packageManager = App.getApp().getPackageManager();
        List<InstalledApp> installedApps = new ArrayList<>();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The full launcher list is queried again on every page load. Paging only limits the label
        // loading and database lookups.
        List<ResolveInfo> launchables = packageManager.queryIntentActivities(mainIntent, 0);
        if (keyword != null) {
            // The filter is applied before slicing into pages, so page N holds matches 20 * N to
            // 20 * N + 19 of the whole launcher list. Matching is a case-insensitive substring
            // check on the label; the label is loaded again for the list entry, so each match
            // loads its label twice.
            List<ResolveInfo> matches = new ArrayList<>();
            for (ResolveInfo info : launchables) {
                if (info.activityInfo.loadLabel(packageManager).toString().toLowerCase().contains(keyword.toLowerCase())) {
                    matches.add(info);
                }
            }
            launchables = matches;
        }
        // Stops at 20 entries or at the end of the list. With 45 matches, page 2 yields indexes 40
        // to 44 and page 3 yields an empty list.
        for (int i = page * 20; i < page * 20 + 20 && i < launchables.size(); i++) {
            ResolveInfo info = launchables.get(i);
            // Each entry gets the label loaded from the activity info, an empty string as its
            // third value, and a flag taken from the database lookup.
            if (installedAppDAO.isAssistant(info.activityInfo.packageName)) {
                installedApps.add(new InstalledApp(info.activityInfo, info.activityInfo.loadLabel(packageManager).toString(), "", DbConstant.YES));
            } else {
                installedApps.add(new InstalledApp(info.activityInfo, info.activityInfo.loadLabel(packageManager).toString(), "", DbConstant.NO));
            }
        }
        return installedApps;
    }

    @Override
    protected void onPostExecute(List<InstalledApp> installedApps) {
        super.onPostExecute(installedApps);
        if (listener != null) {
            listener.onFinished(installedApps);
        }
    }
}
