/*
 * Drives the floating assistant service through Robolectric's service controller and inspects the
 * windows it adds to the shadowed window manager. setUp saves one launchable app and one assistant
 * entry, picks icon "a2", and then creates and starts the service, so each test begins with
 * exactly one window: the touch button. The helpers send taps, drags and app-scoped broadcasts,
 * and they read the button and panel as windows 0 and 1. The tests cover the icon and
 * notification, the panel, dragging and snapping, the broadcast actions, launches through
 * InterstitialAdsActivity, and the boot receiver.
 */
package com.prisatix.socialassistant.service;

import static com.prisatix.socialassistant.AppTestSupport.addLauncherApp;
import static com.prisatix.socialassistant.AppTestSupport.centerColor;
import static com.prisatix.socialassistant.AppTestSupport.clickItem;
import static com.prisatix.socialassistant.AppTestSupport.idle;
import static com.prisatix.socialassistant.AppTestSupport.settle;
import static com.prisatix.socialassistant.AppTestSupport.texts;
import static com.prisatix.socialassistant.AppTestSupport.top;
import static com.prisatix.socialassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.prisatix.socialassistant.App;
import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.activity.InterstitialAdsActivity;
import com.prisatix.socialassistant.activity.MainActivity;
import com.prisatix.socialassistant.db.freeapp.FreeAppDAO;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.fragment.OpenFreeAppFragment;
import com.prisatix.socialassistant.preferences.ServicePref;
import com.prisatix.socialassistant.preferences.TouchPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

/** The floating assistant, run as Android runs the service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssistiveServiceTest {
    private final App app = App.getApp();
    private ServiceController<AssistiveService> controller;

    @Before
    public void setUp() {
        // Overlay permission must be granted before the service starts, because the boot test
        // later clears it to check that the service is not started without it.
        ShadowSettings.setCanDrawOverlays(true);
        addLauncherApp("com.example.chat", "Chat");
        // The chat app is stored with an empty second argument; the panel test expects it to be
        // listed and launched directly.
        new InstalledAppDAO(app).addAppToDb("com.example.chat", "", 1);
        new FreeAppDAO(app).setAssistant(1, 1);
        TouchPref.setIcon("a2");
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, as the system
        // would after startService.
        controller = Robolectric.buildService(AssistiveService.class).create().startCommand(0, 1);
        // Runs pending looper work so that the button window and its icon load exist before any
        // test reads windows().
        settle();
    }

    private List<View> windows() {
        // Windows are read from the service's own WindowManager, so only views that this service
        // added or removed are counted.
        ShadowWindowManagerImpl windowManager = Shadow.extract(controller.get().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private View touchButton() {
        // The touch button is the first view added, so it keeps index 0 even when the panel is
        // open.
        return windows().get(0);
    }

    private WindowManager.LayoutParams touchParams() {
        return (WindowManager.LayoutParams) touchButton().getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        touchButton().findViewById(R.id.imgTouch).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A press and release at the same point, with no move in between, counts as a tap; the 150 ms
     * idle lets the panel finish appearing before it is read as the second window.
     */
    private View openPanel() {
        touch(MotionEvent.ACTION_DOWN, 10, 160);
        touch(MotionEvent.ACTION_UP, 10, 160);
        idle(150);
        return windows().get(1);
    }

    private void broadcast(Intent intent) {
        // Limiting the broadcast to this app's package means only the app's own receivers get it,
        // and settle then runs their work before the asserts.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        settle();
    }

    @Test
    public void serviceShowsTheButtonWithTheSavedIconAndItsNotification() {
        assertEquals(1, windows().size());
        // Icon loading may finish after setUp, so the test polls until the icon's centre pixel has
        // the colour it expects for "a2".
        waitUntil(() -> centerColor(touchButton().findViewById(R.id.imgTouch)) == 0xFF1E88E5);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(R.layout.notification_service, notification.contentView.getLayoutId());
        // After about two seconds with no touch, the asserts expect the button to have faded to
        // 0.6 alpha.
        idle(2100);
        assertEquals(0.6f, touchButton().getAlpha(), 0.01f);
    }

    @Test
    public void tapOpensThePanelWithTheChosenAppsAndBackClosesIt() {
        View panel = openPanel();
        // The panel lists the installed chat app followed by the free app enabled in setUp, in
        // that order.
        assertEquals(List.of("Chat", "Facebook"), texts(panel, R.id.tvName));
        assertEquals(View.GONE, touchButton().getVisibility());

        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, touchButton().getVisibility());

        // Reopening after Back reuses the existing panel window: the count stays at two rather
        // than growing.
        assertEquals(View.VISIBLE, openPanel().getVisibility());
        assertEquals(2, windows().size());

        // Destroying the service must remove both the button and the panel from the window
        // manager.
        controller.destroy();
        assertEquals(0, windows().size());
    }

    @Test
    public void dragMovesTheButtonAndLettingGoSticksItToASide() {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        touch(MotionEvent.ACTION_DOWN, 10, 160);
        // The finger moves 30 px right and 140 px down from the press point, and the asserts
        // expect the window at (30, 290), so the window follows the drag.
        touch(MotionEvent.ACTION_MOVE, 40, 300);
        assertEquals(30, touchParams().x);
        assertEquals(290, touchParams().y);
        touch(MotionEvent.ACTION_UP, 40, 300);
        // Released at x 40, well inside the left half of the screen, the button snaps to the left
        // edge.
        assertTrue(touchParams().x <= 0);
        assertEquals(1, windows().size());

        touch(MotionEvent.ACTION_DOWN, 10, 300);
        // Dragging three quarters of the screen width to the right puts the release in the right
        // half, so the button snaps to x at or beyond the screen width.
        touch(MotionEvent.ACTION_MOVE, 10 + width * 3 / 4, 300);
        touch(MotionEvent.ACTION_UP, 10 + width * 3 / 4, 300);
        assertTrue(touchParams().x >= width);
    }

    @Test
    public void notificationButtonsHideAndShowTheButton() {
        // The "Notification" action carries the id of the tapped notification button in the
        // "button" extra.
        broadcast(new Intent("Notification").putExtra("button", R.id.btnHide));
        assertEquals(View.GONE, touchButton().getVisibility());
        broadcast(new Intent("Notification").putExtra("button", R.id.btnShow));
        assertEquals(View.VISIBLE, touchButton().getVisibility());
    }

    @Test
    public void touchConfigChangesTheIconAndAssistiveChangeRefreshesThePanel() {
        broadcast(new Intent("Touch.Config").putExtra("icon", "a3"));
        waitUntil(() -> centerColor(touchButton().findViewById(R.id.imgTouch)) == 0xFFE53935);

        View panel = openPanel();
        // The assistant set is changed in the database first; the "Assistive.Change" broadcast
        // then makes the open panel reload it without being reopened.
        new FreeAppDAO(app).setAssistant(20, 1);
        broadcast(new Intent("Assistive.Change"));
        idle(150);
        assertEquals(List.of("Chat", "Facebook", "Telegram"), texts(panel, R.id.tvName));
    }

    @Test
    public void panelTapOnAnInstalledAppLaunchesItThroughInterstitialAdsActivity() {
        clickItem(openPanel(), "Chat");
        Intent interstitial = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialAdsActivity.class.getName(), interstitial.getComponent().getClassName());
        assertEquals(View.VISIBLE, touchButton().getVisibility());

        // setup() runs the interstitial through its lifecycle; no ad is ever loaded, so it
        // forwards to the target at once and finishes.
        InterstitialAdsActivity activity = Robolectric.buildActivity(InterstitialAdsActivity.class, interstitial).setup().get();
        assertEquals("com.example.chat", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());

        View panel = openPanel();
        // Once the chat app's launcher filter is removed, the same panel tap must show the "can't
        // open" toast and start nothing.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName("com.example.chat", "com.example.chat.Main"));
        clickItem(panel, "Chat");
        assertEquals(app.getString(R.string.cant_open_app), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void panelTapOnAFreeAppOpensItsUrlInTheAppsWebView() {
        clickItem(openPanel(), "Facebook");
        Intent interstitial = shadowOf(app).getNextStartedActivity();
        InterstitialAdsActivity activity = Robolectric.buildActivity(InterstitialAdsActivity.class, interstitial).setup().get();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The free app opens inside MainActivity, whose top fragment's root view is the WebView
        // that loads the entry's URL.
        WebView webView = (WebView) ((OpenFreeAppFragment) top(mainActivity)).requireView();
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenItIsOnAndAllowed() {
        // Boot starts the service only when both the overlay permission and ServicePref's enable
        // flag allow it; each branch below removes one of the two.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(AssistiveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(false);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        ServicePref.setEnable(false);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
