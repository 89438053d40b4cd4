package com.prisatix.socialassistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prisatix.socialassistant.activity.MainActivity;
import com.prisatix.socialassistant.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: launcher apps in Robolectric's package manager, the app started as the
 * launcher starts it, and waiting for work that the app hands to other threads.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Installs a package whose launcher activity is labelled {@code label}. */
    public static void addLauncherApp(String pkg, String label) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = pkg;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = pkg;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager packageManager = shadowOf(App.getApp().getPackageManager());
        packageManager.installPackage(packageInfo);
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // The activity gets the label too, as ResolveInfo.loadLabel reads the activity's label
        // before the app's.
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without the MAIN and LAUNCHER filter, getLaunchIntentForPackage finds nothing for the
        // package.
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** Starts SplashActivity as the launcher does and then the MainActivity that it starts. */
    public static ActivityController<MainActivity> startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the start instead of launching, so MainActivity is built here with
        // that intent.
        Intent main = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        settle();
        return controller;
    }

    /** The fragment added last to the activity, the one on top. */
    public static Fragment top(FragmentActivity activity) {
        settle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // getFragments lists them in order added; an empty list throws here.
        return fragments.get(fragments.size() - 1);
    }

    /** The child fragment of {@code parent} of the given type. */
    public static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        settle();
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }

    /** Taps the row or item that shows {@code text}. */
    public static void clickItem(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text + " is not shown", !found.isEmpty());
        ((View) found.get(0).getParent()).performClick();
        settle();
    }

    /** Runs what is due on the main thread, giving other threads (Glide, updates) time to post. */
    public static void settle() {
        // Five rounds of 20ms, so work another thread posts during one round runs in the next.
        for (int i = 0; i < 5; i++) {
            idle(20);
        }
    }

    public static void idle(long millis) {
        try {
            // A real sleep lets background threads run; idleFor then runs what they posted to the
            // paused main looper.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void waitUntil(BooleanSupplier condition) {
        // At most 100 rounds, about 2 seconds of sleep, before the assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the visible TextViews with the given id under {@code root}, in order. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    private static void collect(View view, int id, List<String> texts) {
        // A view that is not visible is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id && view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** The colour at the middle of what the image view shows (the art is one solid shape each). */
    public static int centerColor(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // No drawable yet reads as 0, a transparent pixel.
        if (drawable == null) return 0;
        // Drawn at 64x64 whatever the view's size, so the centre is pixel (32, 32).
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 64, 64);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(32, 32);
    }
}
