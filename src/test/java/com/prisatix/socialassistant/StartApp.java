/*
 * Launches the app inside Robolectric the way a tap on its icon would and captures the resulting
 * home screen. SplashActivity is built first, and the intent it starts is handed to a new
 * MainActivity so any extras it carries arrive unchanged. The main looper is then run for a while,
 * and the window's decor view is rendered into a bitmap and saved as a PNG. Finally the view tree
 * is walked depth first to print the visible texts.
 */
package com.prisatix.socialassistant;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisatix.socialassistant.activity.MainActivity;
import com.prisatix.socialassistant.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric as the launcher does (SplashActivity, then the MainActivity that
 * it starts), writes a picture of the home screen to target/home.png and prints the texts shown.
 * An example to run by hand (see README), not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Pops the intent SplashActivity passed to startActivity; it is null if Splash started
        // nothing, and the build below would then get no launch intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Ten rounds of a 50 ms real sleep plus 40 ms of looper time add up to 400 ms of virtual
        // time, letting delayed posts and background loads land before the screen is drawn.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }

        View root = main.getWindow().getDecorView();
        // The size comes from the layout that setup() performed; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist or FileOutputStream throws.
        File png = new File("target/home.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen drawn to " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with its whole subtree, so texts hidden by a
        // parent never print; empty TextViews are skipped below.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
