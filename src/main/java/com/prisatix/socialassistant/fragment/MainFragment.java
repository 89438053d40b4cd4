/*
 * Home screen that shows, in a paged preview, the launcher apps and free apps marked for the
 * assistant. From here the user can switch the floating assistive service on or off, change its
 * touch icon, or open the screens for adding apps and managing passwords. onCreateView in the base
 * class binds the views first, and then onViewCreated attaches the listeners, loads both app lists
 * and builds the pager. In allApps the installed apps come before the free apps. The three update
 * methods rebuild that list on a worker thread and set a new adapter on the UI thread. The switch
 * and ServicePref are kept in step: toggling the switch starts or stops the service and stores the
 * choice.
 */
package com.prisatix.socialassistant.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.aaad.AAAds;
import com.prisatix.socialassistant.adapter.PreviewPagerAdapter;
import com.prisatix.socialassistant.addmoreapp.fragment.AddAppFragment;
import com.prisatix.socialassistant.db.DbConstant;
import com.prisatix.socialassistant.db.freeapp.FreeAppDAO;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.dialog.SinglePermissionDialog;
import com.prisatix.socialassistant.dialog.TouchIconDialog;
import com.prisatix.socialassistant.managepassword.fragment.ManagePwFragment;
import com.prisatix.socialassistant.managepassword.fragment.UnlockFragment;
import com.prisatix.socialassistant.model.AllApp;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.model.InstalledApp;
import com.prisatix.socialassistant.preferences.ServicePref;
import com.prisatix.socialassistant.preferences.TouchPref;
import com.prisatix.socialassistant.service.AssistiveService;
import com.prisatix.socialassistant.util.Utils;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
    /**
     * Set only by startAssistive. stopAssistive uses it to stop the service and then clears it.
     */
    private Intent assistiveIntent;
    private Switch swAssistant;
    private LinearLayout rowAddApp, rowSetPassword, rowIcon;
    private ImageView imgIcon;
    private ViewPager viewPager;
    private SpringDotsIndicator indicator;
    private PreviewPagerAdapter adapter;
    private FreeAppDAO freeAppDAO;
    /**
     * Holds installedApps followed by freeApps. Each refresh builds a new list instead of changing
     * the old one.
     */
    private List<AllApp> allApps;
    private InstalledAppDAO installedAppDAO;
    private List<InstalledApp> installedApps;
    private List<FreeApp> freeApps;

    /**
     * The arguments bundle is empty, and this fragment reads no arguments.
     */
    public static MainFragment getInstance() {
        MainFragment frm = new MainFragment();
        Bundle args = new Bundle();
        frm.setArguments(args);
        return frm;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Listeners are attached here, after initViews has already set the switch from
        // ServicePref, so that first setChecked does not trigger a start or stop.
        initActions();
        freeAppDAO = new FreeAppDAO(activity);
        installedAppDAO = new InstalledAppDAO(activity);
        allApps = new ArrayList<>();
        freeApps = freeAppDAO.getFreeAppsInAssistant();
        installedApps = getInstalledApps();
        allApps.addAll(installedApps);
        allApps.addAll(freeApps);
        adapter = getAdapter(allApps);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // The first setChecked ran before the listener existed, so a service that was enabled in
        // an earlier session is started explicitly here.
        if (ServicePref.isEnable())
            startAssistive();
    }

    @Override
    protected int layout() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews(View view) {
        swAssistant = view.findViewById(R.id.swAssistant);
        rowAddApp = view.findViewById(R.id.rowAddApp);
        rowSetPassword = view.findViewById(R.id.rowSetPassword);
        rowIcon = view.findViewById(R.id.rowIcon);
        viewPager = view.findViewById(R.id.viewPager);
        indicator = view.findViewById(R.id.indicator);
        imgIcon = view.findViewById(R.id.imgIcon);
        // Shows the icon currently stored in TouchPref.
        Utils.glideLoadIconTouch(activity, TouchPref.getIcon(), imgIcon);
        swAssistant.setChecked(ServicePref.isEnable());
    }

    //Init Actions
    private void initActions() {
        // The service is started before the preference is saved. If overlay permission is then
        // denied, the dialog unchecks the switch, which runs this listener again and saves false.
        swAssistant.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                startAssistive();
                ServicePref.setEnable(true);
            } else {
                stopAssistive();
                ServicePref.setEnable(false);
            }
        });
        // The navigation is passed as a callback to AAAds.showInterstitialBeforeDoAction, so the
        // drawer is locked and AddAppFragment is added only when that helper calls back. The
        // entity and position arguments are ignored.
        rowAddApp.setOnClickListener(view ->  AAAds.showInterstitialBeforeDoAction((entity, position) -> {
                    activity.lockDrawer();
                        AddAppFragment addAppFragment = AddAppFragment.getInstance();
                        activity.addFragment(addAppFragment, AddAppFragment.class.getName(), AddAppFragment.class.getName());
        }));
        // Same pattern as the add-app row, but it opens ManagePwFragment.
        rowSetPassword.setOnClickListener(view -> AAAds.showInterstitialBeforeDoAction((entity, position) -> {
            activity.lockDrawer();
            ManagePwFragment managePasswordFragment = ManagePwFragment.getInstance();
            activity.addFragment(managePasswordFragment, ManagePwFragment.class.getName(), ManagePwFragment.class.getName());
        }));
        rowIcon.setOnClickListener(view -> {
            TouchIconDialog dialog = new TouchIconDialog();
            // The chosen icon is saved, shown on this screen, and sent to the running service in a
            // Touch.Config broadcast with an icon extra. When the service is disabled, only the
            // saved preference changes.
            dialog.setListener(icon -> {
                TouchPref.setIcon(icon);
                Utils.glideLoadIconTouch(activity, icon, imgIcon);
                if (ServicePref.isEnable()) {
                    Intent intent = new Intent("Touch.Config");
                    intent.putExtra("icon", icon);
                    activity.sendBroadcast(intent);
                }
                dialog.dismiss();
            });
            dialog.show(getChildFragmentManager(), TouchIconDialog.class.getName());
        });
    }

    /**
     * Reloads free apps from FreeAppDAO on a worker thread and reuses the cached installedApps,
     * then rebuilds the pager on the UI thread. The Assistive.Change broadcast is sent from the
     * worker right after the UI work is posted, not after the pager has been replaced.
     */
    public void updateFreeApp() {
        new Thread(() -> {
            allApps = new ArrayList<>();
            freeApps = freeAppDAO.getFreeAppsInAssistant();
            allApps.addAll(installedApps);
            allApps.addAll(freeApps);
            activity.runOnUiThread(() -> {
                adapter = getAdapter(allApps);
                viewPager.setAdapter(adapter);
                indicator.setViewPager(viewPager);
            });
            Intent intent = new Intent("Assistive.Change");
            activity.sendBroadcast(intent);
        }).start();
    }

    /**
     * Works like updateFreeApp, but rescans the launcher apps and keeps the cached freeApps.
     */
    public void updateInstalledApp() {
        new Thread(() -> {
            allApps = new ArrayList<>();
            installedApps = getInstalledApps();
            allApps.addAll(installedApps);
            allApps.addAll(freeApps);
            activity.runOnUiThread(() -> {
                adapter = getAdapter(allApps);
                viewPager.setAdapter(adapter);
                indicator.setViewPager(viewPager);
            });
            Intent intent = new Intent("Assistive.Change");
            activity.sendBroadcast(intent);
        }).start();
    }

    /**
     * Reloads both sources. Unlike the two methods above, it sends no Assistive.Change broadcast.
     */
    public void updateAllApp() {
        new Thread(() -> {
            allApps = new ArrayList<>();
            freeApps = freeAppDAO.getFreeAppsInAssistant();
            installedApps = getInstalledApps();
            allApps.addAll(installedApps);
            allApps.addAll(freeApps);
            activity.runOnUiThread(() -> {
                adapter = getAdapter(allApps);
                viewPager.setAdapter(adapter);
                indicator.setViewPager(viewPager);
            });
        }).start();
    }

    /**
     * Queries every activity that answers MAIN with the LAUNCHER category, and keeps those whose
     * package InstalledAppDAO marks as assistant, adding the stored password. One entry is made
     * per launcher activity, so a package with two launcher activities gives two entries.
     */
    private List<InstalledApp> getInstalledApps() {
        List<InstalledApp> lstApps = new ArrayList<>();
        PackageManager pm = activity.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (installedAppDAO.isAssistant(resolveInfo.activityInfo.packageName)) {
                InstalledApp installedApp = new InstalledApp(resolveInfo.activityInfo,
                        resolveInfo.loadLabel(pm).toString(),
                        installedAppDAO.getPassword(resolveInfo.activityInfo.packageName),DbConstant.YES);
                lstApps.add(installedApp);
            }
        }
        return lstApps;
    }

    /**
     * The click handler branches on the app's type. A free app always locks the drawer and goes
     * through the ad helper: with an empty password it opens its URL in OpenFreeAppFragment, and
     * with any other password it goes to UnlockFragment first. An installed app with an empty
     * password is launched directly without the helper; with a password it goes to UnlockFragment.
     */
    private PreviewPagerAdapter getAdapter(List<AllApp> allApps) {
        return new PreviewPagerAdapter(activity, allApps, app -> {
            if (app instanceof FreeApp) {
                activity.lockDrawer();
                FreeApp freeApp = (FreeApp) app;
                if (freeApp.getPassword().equals("")) {
                    AAAds.showInterstitialBeforeDoAction((entity, position) -> {
                        OpenFreeAppFragment openFreeAppFragment = OpenFreeAppFragment.getInstance(freeApp.getUrl(), freeApp.getRequired_desktop());
                        activity.addFragment(openFreeAppFragment, OpenFreeAppFragment.class.getName(), OpenFreeAppFragment.class.getName());
                    });
                } else {
                    AAAds.showInterstitialBeforeDoAction((entity, position) -> {
                        UnlockFragment unlockFragment = UnlockFragment.getInstance(freeApp);
                        activity.addFragment(unlockFragment, UnlockFragment.class.getName(), UnlockFragment.class.getName());
                    });
                }
            } else if (app instanceof InstalledApp) {
                InstalledApp installedApp = (InstalledApp) app;
                if (installedApp.getPassword().equals("")) {
                    // getLaunchIntentForPackage returns null when the package has no launchable
                    // activity, for example if it was uninstalled after the list was built. In
                    // that case a toast is shown instead.
                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage(installedApp.getInfo().packageName);
                    if (intent != null) {
                        // NEW_TASK starts the other app in its own task instead of on this app's
                        // back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Toast.makeText(activity, getString(R.string.cant_open_app), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AAAds.showInterstitialBeforeDoAction((entity, position) -> {
                        UnlockFragment unlockFragment = UnlockFragment.getInstance(installedApp);
                        activity.addFragment(unlockFragment, UnlockFragment.class.getName(), UnlockFragment.class.getName());
                    });
                }
            }
        });
    }

    //Assistive
    private void startAssistive() {
        // Before Android M, overlay permission needs no runtime check, so the service is started
        // directly. From M onward the overlay permission is checked first, and from O onward
        // startForegroundService is used for the start.
        assistiveIntent = new Intent(activity, AssistiveService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(assistiveIntent);
                } else {
                    activity.startService(assistiveIntent);
                }
            } else {
                // Without overlay permission, the permission dialog is shown after a 500 ms delay
                // on the current thread's looper. If permission is granted the service starts, and
                // if it is refused the switch is unchecked.
                new Handler().postDelayed(() -> {
                    SinglePermissionDialog dialog = new SinglePermissionDialog();
                    dialog.setListener(isGranted -> {
                        if (isGranted) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                activity.startForegroundService(assistiveIntent);
                            } else {
                                activity.startService(assistiveIntent);
                            }
                        } else
                            swAssistant.setChecked(false);
                    });
                    dialog.show(getChildFragmentManager(), SinglePermissionDialog.class.getName());
                }, 500);
            }
        } else {
            activity.startService(assistiveIntent);
        }
    }

    private void stopAssistive() {
        // Does nothing when the service was never started from this fragment instance, because
        // assistiveIntent is only set in startAssistive.
        if (assistiveIntent != null) {
            activity.stopService(assistiveIntent);
            assistiveIntent = null;
        }
    }

    /**
     * Only calls the superclass. Nothing stops the service here, so a service that was started
     * keeps running after this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
