/*
 * Shows installed apps in a paged list and lets the user add, set or clear a lock password for
 * each one. Loading waits until the view exists and the page is visible, then runs once and pulls
 * further pages as the list scrolls. Tapping a row shows an interstitial through AAAds, then opens
 * EnterPwFragment or ClearPwFragment. Their callbacks write to InstalledAppDAO, patch the
 * in-memory item and redraw its row, refresh the main fragment, and start or stop LockAppService.
 * startLock runs that service only while at least one app has a password and, from API 21, only
 * once overlay and usage-access permissions are granted; otherwise it asks for them through
 * PermissionsDialog.
 */
package com.prisatix.socialassistant.managepassword.fragment;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.aaad.AAAds;
import com.prisatix.socialassistant.asynctask.LoadPwInstalledApp;
import com.prisatix.socialassistant.db.DbConstant;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.dialog.PermissionsDialog;
import com.prisatix.socialassistant.fragment.BaseFragment;
import com.prisatix.socialassistant.managepassword.adapter.PwInstalledAppAdapter;
import com.prisatix.socialassistant.model.InstalledApp;
import com.prisatix.socialassistant.service.LockAppService;
import com.prisatix.socialassistant.util.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PwInstalledAppFragment extends BaseFragment implements DbConstant {
    /**
     * Both flags must be true before lazyLoad runs loadData, because the visibility hint and view
     * creation can arrive in either order.
     */
    private boolean isViewCreated, isUIVisible;
    private PackageManager pm;
    private RecyclerView recyclerView;
    private PwInstalledAppAdapter adapter;
    private List<InstalledApp> installedApps;
    private LinearLayoutManager lm;
    private InstalledAppDAO dao;
    private ProgressBar prbLoading;
    private Intent lockIntent;

    @Override
    protected int layout() {
        return R.layout.fragment_installed_app;
    }

    /**
     * The hint can come before the view exists, so this only records visibility and lets lazyLoad
     * decide whether loading can start.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isUIVisible = true;
            lazyLoad();
        } else
            isUIVisible = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initActions();
        isViewCreated = true;
        lazyLoad();
        Log.e("TAG", "onViewCreated: ");
    }

    @Override
    protected void initViews(View view) {
        View cvSearch = view.findViewById(R.id.cvSearch);
        cvSearch.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView);
        prbLoading = view.findViewById(R.id.prbLoading);
    }

    /**
     * Example: the hint arrives first, so isUIVisible becomes true but isViewCreated is false and
     * nothing happens; onViewCreated then sets isViewCreated and the load runs. Clearing both
     * flags afterwards keeps later visibility changes from loading the list again.
     */
    private void lazyLoad() {
        if (isViewCreated && isUIVisible) {
            loadData();
            isViewCreated = false;
            isUIVisible = false;
        }
    }

    private void loadData() {
        dao = new InstalledAppDAO(activity);
        lockIntent = new Intent(activity, LockAppService.class);
        // The adapter, each page callback and the row-click handler share this one list object, so
        // pages must be appended to it rather than replacing it.
        this.installedApps = new ArrayList<>();
        pm = activity.getPackageManager();

        // This runs before any page loads, so the lock service starts straight away if the
        // database already holds apps with passwords.
        startLock();

        // The callback receives the adapter position, which indexes the shared list.
        adapter = new PwInstalledAppAdapter(activity, installedApps, pm, index -> {
            final InstalledApp installedApp = installedApps.get(index);
            // A database row with an empty password means the app is known but unlocked, so a new
            // password is written with updatePassword. A non-empty password sends the user to the
            // clear flow instead.
            if (dao.isAppExist(installedApp.getInfo().packageName)){
                if (installedApp.getPassword().equals("")){
                    // The fragment is built and shown only inside the callback, which runs after
                    // the interstitial step.
                    AAAds.showInterstitialBeforeDoAction((entity, position) -> {
                        EnterPwFragment enterPwFragment = EnterPwFragment.getInstance(null, installedApp.getInfo().packageName);
                        enterPwFragment.setListener(password -> {
                            dao.updatePassword(installedApp.getInfo().packageName, password);
                            installedApp.setPassword(password);
                            adapter.notifyItemChanged(index);
                            activity.getMainFragment().updateInstalledApp();
                            // A new password may be the first one, so startLock runs again to
                            // start the service or ask for permissions.
                            startLock();
                        });
                        activity.addFragment(enterPwFragment, EnterPwFragment.class.getName(), EnterPwFragment.class.getName());
                    });
                } else {
                    AAAds.showInterstitialBeforeDoAction((entity, position) -> {
                        ClearPwFragment clearPwFragment = ClearPwFragment.getInstance(installedApp);
                        clearPwFragment.setListener(() -> {
                            // Clearing stores an empty password rather than deleting the row, so
                            // the next tap on this app takes the empty-password branch above.
                            dao.updatePassword(installedApp.getInfo().packageName, "");
                            installedApp.setPassword("");
                            adapter.notifyItemChanged(index);
                            activity.getMainFragment().updateInstalledApp();
                            // The service stops only when no passwords remain. For example, with
                            // two locked apps, clearing one leaves a count of 1 and the service
                            // keeps running.
                            if (dao.getCountAppHasPw() == 0) {
                                activity.stopService(lockIntent);
                            }
                        });
                        activity.addFragment(clearPwFragment, EnterPwFragment.class.getName(), EnterPwFragment.class.getName());
                    });
                }
            } else {
                // The app has no database row yet, so it is inserted with its password and the NO
                // constant from DbConstant.
                AAAds.showInterstitialBeforeDoAction((entity, position) -> {
                    EnterPwFragment enterPwFragment = EnterPwFragment.getInstance(null, installedApp.getInfo().packageName);
                    enterPwFragment.setListener(password -> {
                        dao.addAppToDb(installedApp.getInfo().packageName, password, NO);
                        installedApp.setPassword(password);
                        adapter.notifyItemChanged(index);
                        activity.getMainFragment().updateInstalledApp();
                        startLock();
                    });
                    activity.addFragment(enterPwFragment, EnterPwFragment.class.getName(), EnterPwFragment.class.getName());
                });
            }
        });

        lm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);

        // Each further page reported by the scroll listener is appended through
        // loadPwInstalledApps.
        recyclerView.addOnScrollListener(new EndlessScrollListener(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadPwInstalledApps(page);
            }
        });

        // Page 0 is requested at once; later pages depend on scrolling.
        loadPwInstalledApps(0);
    }

    /**
     * Below API 21 there is no permission check, and the service starts whenever any app has a
     * password. From API 26 the service must be started as a foreground service.
     */
    private void startLock() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.e("TAG", "startLock: " + checkDrawOverlay() + " " + checkUsageAccessSettings());
            if (checkDrawOverlay() && checkUsageAccessSettings()) {
                if (dao.getCountAppHasPw() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        activity.startForegroundService(lockIntent);
                    } else {
                        activity.startService(lockIntent);
                    }
                }
            } else {
                PermissionsDialog dialog = new PermissionsDialog();
                // The dialog reports both permission states. The service starts only if both are
                // granted and a password exists; otherwise nothing more happens until startLock is
                // called again.
                dialog.setListener((hasDrawOverlay, hasUsageStats) -> {
                    if (hasDrawOverlay && hasUsageStats && dao.getCountAppHasPw() > 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            activity.startForegroundService(lockIntent);
                        else activity.startService(lockIntent);
                    }
                });
                dialog.show(getChildFragmentManager(), PermissionsDialog.class.getName());
            }
        } else {
            if (dao.getCountAppHasPw() > 0) {
                activity.startService(lockIntent);
            }
        }
    }

    /**
     * Each result is added to the end of the list, not merged, so requesting a page twice would
     * list its apps twice. The progress bar is hidden on the first result.
     */
    private void loadPwInstalledApps(int page) {
        new LoadPwInstalledApp(apps -> {
            if (prbLoading.getVisibility() == View.VISIBLE)
                prbLoading.setVisibility(View.GONE);
            installedApps.addAll(apps);
            adapter.notifyDataSetChanged();
        }).execute(page);
    }

    /**
     * Overlay permission is checked at runtime only from API 23; earlier versions count as
     * granted.
     */
    private boolean checkDrawOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(activity);
        } else {
            return true;
        }
    }

    /**
     * Only MODE_ALLOWED counts as granted, so MODE_DEFAULT and MODE_IGNORED both return false. The
     * app's own uid and package are looked up, and a NameNotFoundException also gives false.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean checkUsageAccessSettings() {
        try {
            PackageManager packageManager = activity.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(activity.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Resets the flags so that a load again needs both a created view and a visible page.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isViewCreated = false;
        isUIVisible = false;
    }

    private void initActions() {
    }
}
