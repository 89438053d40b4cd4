/*
 * Checks that each of the four row adapters, two add lists and two password lists, draws its state
 * mark correctly. marks() puts an adapter in a RecyclerView it measures and lays out itself, then
 * polls each row's mark image until both have been drawn, and returns their centre colours in row
 * order. Both app lists hold a first row that is set (flag 1 with a password) and a second that is
 * not, so each expected pair is the set colour followed by the unset one.
 */
package com.prisatix.socialassistant.adapter;

import static com.prisatix.socialassistant.AppTestSupport.centerColor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisatix.socialassistant.App;
import com.prisatix.socialassistant.AppTestSupport;
import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.addmoreapp.adapter.FreeAppAdapter;
import com.prisatix.socialassistant.addmoreapp.adapter.InstalledAppAdapter;
import com.prisatix.socialassistant.managepassword.adapter.PwFreeAppAdapter;
import com.prisatix.socialassistant.managepassword.adapter.PwInstalledAppAdapter;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.model.InstalledApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Each list binds its rows with the mark of the row's state, in the art's colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarksTest {
    /**
     * Centre pixel colours expected from the mark drawables: checked or unchecked in the add
     * lists, locked or unlocked in the password lists.
     */
    static final int CHECKED = 0xFF43A047, UNCHECK = 0xFFBDBDBD, LOCK = 0xFFE53935, UNLOCK = 0xFF81C784;

    private final Context context = App.getApp();

    private static List<FreeApp> freeApps() {
        List<FreeApp> apps = new ArrayList<>();
        // The two rows differ in the sixth argument (1 vs 0) and the password, which give the
        // checked/locked and unchecked/unlocked marks.
        apps.add(new FreeApp(1, "Facebook", "fa_facebook", "https://m.facebook.com", 0, 1, "1234"));
        apps.add(new FreeApp(2, "Reddit", "fa_reddit", "https://www.reddit.com", 0, 0, ""));
        return apps;
    }

    private static List<InstalledApp> installedApps() {
        List<InstalledApp> apps = new ArrayList<>();
        apps.add(new InstalledApp(activity("com.example.chat"), "Chat", "42", 1));
        apps.add(new InstalledApp(activity("com.example.mail"), "Mail", "", 0));
        return apps;
    }

    private static ActivityInfo activity(String pkg) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = pkg + ".Main";
        // ComponentInfo falls back to the applicationInfo for its label and icon, so it must not
        // be left null.
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        return info;
    }

    /** The mark colour of each row, once Glide has drawn them. */
    private List<Integer> marks(RecyclerView.Adapter<?> adapter, int markId) {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // The list has no window, so it is measured and laid out by hand at 320×480; without a
        // layout pass no rows would be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        List<Integer> colors = new ArrayList<>();
        AppTestSupport.waitUntil(() -> {
            // Colours are collected again on each poll, so stale values from an earlier pass never
            // remain.
            colors.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                colors.add(centerColor((ImageView) list.getChildAt(i).findViewById(markId)));
            }
            // A centre pixel of 0 means the mark has not been drawn yet, so polling goes on until
            // both rows show a non-zero colour.
            return colors.size() == 2 && !colors.contains(0);
        });
        return colors;
    }

    @Test
    public void addListsMarkTheAppsInTheAssistant() {
        assertEquals(List.of(CHECKED, UNCHECK), marks(new FreeAppAdapter(context, freeApps(), null), R.id.imgSelected));
        assertEquals(List.of(CHECKED, UNCHECK), marks(new InstalledAppAdapter(context, installedApps(),
                context.getPackageManager(), null), R.id.imgSelected));
    }

    @Test
    public void passwordListsMarkTheLockedApps() {
        assertEquals(List.of(LOCK, UNLOCK), marks(new PwFreeAppAdapter(context, freeApps(), null), R.id.imgLock));
        assertEquals(List.of(LOCK, UNLOCK), marks(new PwInstalledAppAdapter(context, installedApps(),
                context.getPackageManager(), null), R.id.imgLock));
    }
}
