/*
 * Sets up the drawer and a base MainFragment on a fresh start, then turns the launching intent's
 * extras into one fragment pushed above that base. Fragments reach the activity through
 * addFragment, getMainFragment and the two drawer-lock methods. Screens pushed over the base keep
 * the drawer locked closed, and OpenFreeAppFragment and ManagePwFragment unlock it in their
 * onDestroy. Ad setup runs on every creation, including recreation after a configuration change.
 */
package com.prisatix.socialassistant.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.aaad.AAAds;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.fragment.MainFragment;
import com.prisatix.socialassistant.fragment.OpenFreeAppFragment;
import com.prisatix.socialassistant.managepassword.fragment.UnlockFragment;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.model.InstalledApp;

/**
 * Hosts every fragment: MainFragment at the bottom, the others added over it on the back stack.
 */
public class MainActivity extends FragmentActivity {
    private DrawerLayout drawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawerLayout);
        // Only on a fresh start: after recreation the fragment manager restores the base fragment
        // and back stack itself, so adding again would stack a second MainFragment and reopen the
        // requested app.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameContainer, MainFragment.getInstance(), MainFragment.class.getName())
                    .commit();
            openRequestedApp(getIntent());
        }
        AAAds.initInterstitialAds(this, null);
        AAAds.initBannerAds(this);
    }

    /**
     * Opens what InterstitialAdsActivity or LockAppService asked for: a free app ("app") in the
     * web view, or its unlock screen when it has a password; an installed app ("pkgName") on its
     * unlock screen.
     */
    private void openRequestedApp(Intent intent) {
        FreeApp freeApp = intent.getParcelableExtra("app");
        String pkgName = intent.getStringExtra("pkgName");
        Fragment fragment;
        // When both extras are present, the free app is used. A free app with an empty password
        // opens straight in the web view, and any other password sends it to UnlockFragment first.
        if (freeApp != null && freeApp.getPassword().equals("")) {
            fragment = OpenFreeAppFragment.getInstance(freeApp.getUrl(), freeApp.getRequired_desktop());
        } else if (freeApp != null) {
            fragment = UnlockFragment.getInstance(freeApp);
        } else if (pkgName != null) {
            PackageManager pm = getPackageManager();
            // Looks up the launcher activity of pkgName to build the InstalledApp from its label
            // and the password stored for that package.
            ResolveInfo info = pm.resolveActivity(pm.getLaunchIntentForPackage(pkgName), 0);
            fragment = UnlockFragment.getInstance(new InstalledApp(info.activityInfo,
                    info.loadLabel(pm).toString(), new InstalledAppDAO(this).getPassword(pkgName)));
        } else {
            // Neither extra is set, so only the base fragment is shown and the drawer stays
            // usable.
            return;
        }
        lockDrawer();
        // The class name is both the tag and the back-stack name, so the entry can be found or
        // popped by that name.
        addFragment(fragment, fragment.getClass().getName(), fragment.getClass().getName());
    }

    /**
     * Adds over the current fragments instead of replacing them, so those below keep their views;
     * back pops this one transaction.
     */
    public void addFragment(Fragment fragment, String tag, String backStackName) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frameContainer, fragment, tag)
                .addToBackStack(backStackName)
                .commit();
    }

    /**
     * Found by the tag given in onCreate; returns null if that commit has not run yet.
     */
    public MainFragment getMainFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
    }

    /**
     * While locked closed, the drawer cannot be swiped open over a pushed screen.
     */
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
