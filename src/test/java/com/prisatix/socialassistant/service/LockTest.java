/*
 * Checks the per-app password lock from end to end: setting passwords in the Installed App tab,
 * asking for missing permissions, and LockAppService reacting to foreground usage events. Apps and
 * passwords are held in InstalledAppDAO, which the tests read and seed directly. Usage-stats
 * access is toggled through the AppOpsManager shadow, and foreground switches are faked as
 * UsageStatsManager events. Started and stopped services and activities are read from the
 * application shadow's queues, which each test drains in the order its steps run.
 */
package com.prisatix.socialassistant.service;

import static com.prisatix.socialassistant.AppTestSupport.addLauncherApp;
import static com.prisatix.socialassistant.AppTestSupport.centerColor;
import static com.prisatix.socialassistant.AppTestSupport.child;
import static com.prisatix.socialassistant.AppTestSupport.clickItem;
import static com.prisatix.socialassistant.AppTestSupport.idle;
import static com.prisatix.socialassistant.AppTestSupport.settle;
import static com.prisatix.socialassistant.AppTestSupport.startApp;
import static com.prisatix.socialassistant.AppTestSupport.top;
import static com.prisatix.socialassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisatix.socialassistant.App;
import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.activity.MainActivity;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.dialog.PermissionsDialog;
import com.prisatix.socialassistant.managepassword.fragment.PwInstalledAppFragment;
import com.prisatix.socialassistant.managepassword.fragment.UnlockFragment;
import com.prisatix.socialassistant.preferences.ServicePref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

/** The app lock: passwords on installed apps start LockAppService, which asks for them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockTest {
    /**
     * The centre-pixel colours that PermissionsDialog's check icons are expected to show when a
     * permission is granted and when it is missing.
     */
    private static final int CHECKED = 0xFF43A047, UNCHECK = 0xFFBDBDBD;

    private final App app = App.getApp();
    private final InstalledAppDAO dao = new InstalledAppDAO(app);

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so database loads and saves are
        // finished before the next line of the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The assistant service setting is switched off for every test in this class.
        ServicePref.setEnable(false);
        ShadowSettings.setCanDrawOverlays(true);
        addLauncherApp("com.example.chat", "Chat");
        addLauncherApp("com.example.mail", "Mail");
    }

    private void allowUsageStats(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage-stats app op for this app's own uid and package, which is the check that
        // the lock code and the dialog's icon depend on.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Opens the Installed App tab of the password screen. */
    private PwInstalledAppFragment installedPasswords(MainActivity activity) {
        activity.findViewById(R.id.rowSetPassword).performClick();
        ((ViewPager) top(activity).requireView().findViewById(R.id.viewPager)).setCurrentItem(1);
        return child(top(activity), PwInstalledAppFragment.class);
    }

    private void typePassword(MainActivity activity, String password) {
        View screen = top(activity).requireView();
        ((EditText) screen.findViewById(R.id.edtPassword)).setText(password);
        screen.findViewById(R.id.btnConfirm).performClick();
        // The 600 ms idle lets the confirm action and any follow-up screen or service start finish
        // before the next step.
        idle(600);
    }

    private static String service(Intent intent) {
        // Returns null when no service was queued, so the asserts can compare against a class name
        // without a null check.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aPasswordStartsTheLockAndClearingTheLastOneStopsIt() {
        allowUsageStats(AppOpsManager.MODE_ALLOWED);
        MainActivity activity = startApp().get();
        View list = installedPasswords(activity).requireView();
        // The app list fills in asynchronously, so the test waits until the RecyclerView has at
        // least one row before it clicks.
        waitUntil(() -> ((RecyclerView) list.findViewById(R.id.recyclerView)).getChildCount() > 0);

        clickItem(list, "Chat");
        // A new password is typed twice, once to enter it and once to confirm it, before it is
        // saved and the lock service starts.
        typePassword(activity, "42");
        typePassword(activity, "42");
        assertEquals("42", dao.getPassword("com.example.chat"));
        assertEquals(LockAppService.class.getName(), service(shadowOf(app).getNextStartedService()));

        clickItem(list, "Chat");
        // For an app that already has a password, typing it once clears it to ""; since that was
        // the last password, the lock service is stopped.
        typePassword(activity, "42");
        assertEquals("", dao.getPassword("com.example.chat"));
        assertEquals(LockAppService.class.getName(), service(shadowOf(app).getNextStoppedService()));
    }

    @Test
    public void aMissingPermissionIsAskedForByPermissionsDialog() {
        // Seeding a saved password makes opening the tab check permissions; with usage stats
        // ignored, the dialog opens and no service starts.
        dao.addAppToDb("com.example.chat", "42", 0);
        allowUsageStats(AppOpsManager.MODE_IGNORED);
        ActivityController<MainActivity> controller = startApp();
        PermissionsDialog dialog = child(installedPasswords(controller.get()), PermissionsDialog.class);
        View view = dialog.requireView();
        assertEquals(CHECKED, centerColor(view.findViewById(R.id.imgDrawOverlay)));
        assertEquals(UNCHECK, centerColor(view.findViewById(R.id.imgUsageStats)));
        assertNull(shadowOf(app).getNextStartedService());

        view.findViewById(R.id.rowUsageStats).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        allowUsageStats(AppOpsManager.MODE_ALLOWED);
        // The pause and resume make the dialog check the permissions again, so the usage-stats
        // icon turns to the granted colour.
        controller.pause().resume();
        assertEquals(CHECKED, centerColor(view.findViewById(R.id.imgUsageStats)));

        view.findViewById(R.id.btnClose).performClick();
        // Closing the dialog after both permissions are granted starts the lock service for the
        // saved password.
        settle();
        assertEquals(LockAppService.class.getName(), service(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void aLockedAppComingToTheFrontAsksForItsPasswordOnce() {
        dao.addAppToDb("com.example.chat", "42", 0);
        ServiceController<LockAppService> controller = Robolectric.buildService(LockAppService.class).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        // The mail app has no password, so bringing it to the front opens nothing.
        toFront("com.example.mail");
        assertNull(shadowOf(app).getNextStartedActivity());

        toFront("com.example.chat");
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), unlock.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, unlock).setup().get();
        View screen = ((UnlockFragment) top(activity)).requireView();
        ((EditText) screen.findViewById(R.id.edtPassword)).setText("42");
        screen.findViewById(R.id.btnUnlock).performClick();
        // The correct password opens the locked app itself through MainActivity.
        assertEquals("com.example.chat", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        // Going from this app back to the chat app does not ask again, so the unlock holds after
        // the password screen.
        toFront(app.getPackageName(), "com.example.chat");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Switching to another app and back to chat asks for the password again.
        toFront("com.example.mail", "com.example.chat");
        assertNotNull(shadowOf(app).getNextStartedActivity());

        controller.destroy();
        // Once the service is destroyed, the same switch opens nothing, because the lock only
        // works while LockAppService runs.
        toFront("com.example.mail", "com.example.chat");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void toFront(String... packages) {
        UsageStatsManager usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        for (String pkg : packages) {
            shadowOf(usageStats).addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
            // A 2 ms idle between packages keeps the events in the given order, with the last
            // package ending up in front.
            idle(2);
        }
        // The final one-second idle gives the lock service time to react before the caller checks
        // for a started activity.
        idle(1000);
    }
}
