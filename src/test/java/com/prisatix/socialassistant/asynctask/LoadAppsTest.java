/*
 * Runs the loading AsyncTasks against 26 launcher apps and the bundled free-app database and
 * checks the page sizes, keyword matches and carried flags and passwords. The executor override
 * runs each background step inline; idling the main looper then delivers its result to the
 * callback, which appends to a list. loadInstalled reuses one field list, so callers copy a result
 * they keep before the next call clears it.
 */
package com.prisatix.socialassistant.asynctask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisatix.socialassistant.App;
import com.prisatix.socialassistant.AppTestSupport;
import com.prisatix.socialassistant.asynctask.param.LoadAppParams;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.model.InstalledApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadAppsTest {
    /**
     * Shared by every loadInstalled call and cleared at its start.
     */
    private final List<InstalledApp> installed = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With this app's own launcher activity, 26 launcher apps in all.
        for (int i = 0; i < 25; i++) {
            AppTestSupport.addLauncherApp("com.example.app" + i, "App " + i);
        }
    }

    private List<InstalledApp> loadInstalled(int page, String keyword) {
        installed.clear();
        // The task's result reaches the callback only when the main looper is idled on the next
        // line.
        new LoadInstalledApp(installed::addAll).execute(new LoadAppParams(page, keyword));
        shadowOf(Looper.getMainLooper()).idle();
        return installed;
    }

    @Test
    public void installedAppsComeInPagesWithTheirAssistantFlag() {
        new InstalledAppDAO(App.getApp()).addAppToDb("com.example.app0", "", 1);

        // Copied because the next loadInstalled call clears the shared list.
        List<InstalledApp> first = new ArrayList<>(loadInstalled(0, null));
        assertEquals(20, first.size());
        // With 26 apps and pages of 20, page 0 holds 20, page 1 the remaining 6 and page 2 none.
        assertEquals(6, loadInstalled(1, null).size());
        assertEquals(0, loadInstalled(2, null).size());
        for (InstalledApp app : first) {
            // Only the package stored with flag 1 comes back marked as in the assistant.
            assertEquals(app.getInfo().packageName.equals("com.example.app0") ? 1 : 0, app.getAssistant());
        }
    }

    @Test
    public void keywordPagesOverTheMatchesOfTheWholeLauncherListIgnoringCase() {
        // 21 matches, all standing after the 26 launcher apps of setUp.
        for (int i = 0; i < 21; i++) {
            AppTestSupport.addLauncherApp("com.zebra.maps" + i, "Zebra Maps " + i);
        }
        List<String> names = new ArrayList<>();
        for (int page = 0; page < 2; page++) {
            List<InstalledApp> apps = loadInstalled(page, "ZEBRA");
            // 21 matches split into pages of 20 and 1; the upper-case keyword still matches
            // "Zebra", so case is ignored.
            assertEquals(page == 0 ? 20 : 1, apps.size());
            for (InstalledApp app : apps) {
                names.add(app.getName(null));
            }
        }
        // 21 distinct names prove the two pages do not overlap and skip no match.
        assertEquals(21, names.stream().filter(name -> name.startsWith("Zebra Maps ")).distinct().count());
    }

    @Test
    public void passwordListCarriesEachStoredPassword() {
        new InstalledAppDAO(App.getApp()).addAppToDb("com.example.app3", "secret", 0);
        List<InstalledApp> apps = new ArrayList<>();
        // Pages 0 and 1 together give all 26 apps (20 + 6), and only app3 carries its stored
        // password.
        new LoadPwInstalledApp(apps::addAll).execute(0);
        new LoadPwInstalledApp(apps::addAll).execute(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(26, apps.size());
        for (InstalledApp app : apps) {
            assertEquals(app.getInfo().packageName.equals("com.example.app3") ? "secret" : "", app.getPassword());
        }
    }

    @Test
    public void freeAppsLoadByPageOrByKeyword() {
        List<FreeApp> apps = new ArrayList<>();
        new LoadFreeApp(apps::addAll).execute(new LoadAppParams(1, null));
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 starts at id 21, the same row FreeAppDAO.getFreeApps(20) returns, so the task
        // turns a page number into an offset of page × 20.
        assertEquals(21, apps.get(0).getId());

        apps.clear();
        new LoadFreeApp(apps::addAll).execute(new LoadAppParams(0, "gram"));
        shadowOf(Looper.getMainLooper()).idle();
        // The keyword "gram" matches two free apps.
        assertEquals(2, apps.size());
    }
}
