/*
 * Drives the home screen's features end to end through real clicks, back presses and lifecycle
 * changes on a MainActivity started by startApp. Each result is checked where it lands: the home
 * preview's row names, the switch and ServicePref, the DAO tables, the service and activity
 * intents, broadcasts, toasts and the fragment on top. setUp makes AsyncTasks run inline, grants
 * the overlay permission and registers one launcher app named Chat. The small helpers read the
 * preview, pop the next started service and wait for a list's rows.
 */
package com.prisatix.socialassistant.activity;

import static com.prisatix.socialassistant.AppTestSupport.addLauncherApp;
import static com.prisatix.socialassistant.AppTestSupport.centerColor;
import static com.prisatix.socialassistant.AppTestSupport.child;
import static com.prisatix.socialassistant.AppTestSupport.clickItem;
import static com.prisatix.socialassistant.AppTestSupport.idle;
import static com.prisatix.socialassistant.AppTestSupport.settle;
import static com.prisatix.socialassistant.AppTestSupport.startApp;
import static com.prisatix.socialassistant.AppTestSupport.texts;
import static com.prisatix.socialassistant.AppTestSupport.top;
import static com.prisatix.socialassistant.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisatix.socialassistant.App;
import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.addmoreapp.fragment.AddAppFragment;
import com.prisatix.socialassistant.addmoreapp.fragment.FreeAppFragment;
import com.prisatix.socialassistant.addmoreapp.fragment.InstalledAppFragment;
import com.prisatix.socialassistant.addmoreapp.fragment.SearchFragment;
import com.prisatix.socialassistant.db.freeapp.FreeAppDAO;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.dialog.SinglePermissionDialog;
import com.prisatix.socialassistant.dialog.TouchIconDialog;
import com.prisatix.socialassistant.fragment.MainFragment;
import com.prisatix.socialassistant.fragment.OpenFreeAppFragment;
import com.prisatix.socialassistant.managepassword.fragment.ClearPwFragment;
import com.prisatix.socialassistant.managepassword.fragment.EnterPwFragment;
import com.prisatix.socialassistant.managepassword.fragment.PwFreeAppFragment;
import com.prisatix.socialassistant.managepassword.fragment.UnlockFragment;
import com.prisatix.socialassistant.preferences.ServicePref;
import com.prisatix.socialassistant.preferences.TouchPref;
import com.prisatix.socialassistant.service.AssistiveService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The home screen's jobs, run from the launcher through MainActivity as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Row ids in the free-app table, as taken by FreeAppDAO.setAssistant and setPassword; the
     * assertions expect id 1's row to show as Facebook and id 20's as Telegram.
     */
    private static final int FACEBOOK = 1, TELEGRAM = 20;
    /**
     * Centre pixel the lock mark must show once a password is set; MarksTest checks the same
     * value.
     */
    private static final int LOCK = 0xFFE53935;

    /**
     * DAOs built on this application read and write the same database the activity uses, so rows
     * seeded here appear on screen.
     */
    private final App app = App.getApp();

    @Before
    public void setUp() {
        // Each AsyncTask's background step runs on the calling thread, so a load finishes as soon
        // as the main looper delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The overlay permission is granted by default; only the overlay test revokes it.
        ShadowSettings.setCanDrawOverlays(true);
        // Chat is the one installed app most tests add, tap or search for.
        addLauncherApp("com.example.chat", "Chat");
    }

    private static List<String> preview(MainActivity activity) {
        // Reads tvName from each row of the home pager in display order, so assertions check order
        // as well as membership.
        return texts(activity.getMainFragment().requireView().findViewById(R.id.viewPager), R.id.tvName);
    }

    private static String startedService(MainActivity activity) {
        // getNextStartedService removes the intent it returns, so a later call sees only services
        // started afterwards, or null.
        Intent intent = shadowOf(activity).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static RecyclerView loadedList(View screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Rows only appear after the async load posts back, so the list is usable only once it has
        // at least one child.
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void homePreviewShowsChosenInstalledAppsBeforeFreeOnes() {
        // One free app and one installed app are put in the assistant; the expected list shows the
        // installed one first.
        new FreeAppDAO(app).setAssistant(FACEBOOK, 1);
        new InstalledAppDAO(app).addAppToDb("com.example.chat", "", 1);

        assertEquals(List.of("Chat", "Facebook"), preview(startApp().get()));
    }

    @Test
    public void switchStartsAndStopsTheServiceAndKeepsItsState() {
        MainActivity activity = startApp().get();
        Switch swAssistant = activity.findViewById(R.id.swAssistant);
        // With no saved preference the switch starts checked and the service is started during
        // startup.
        assertTrue(swAssistant.isChecked());
        assertEquals(AssistiveService.class.getName(), startedService(activity));

        // Turning the switch off must stop AssistiveService and write the off state to
        // ServicePref.
        swAssistant.performClick();
        assertEquals(AssistiveService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertFalse(ServicePref.isEnable());

        // A fresh activity reads the stored state, so it shows the switch off and starts no
        // service.
        MainActivity again = startApp().get();
        assertFalse(((Switch) again.findViewById(R.id.swAssistant)).isChecked());
        assertNull(startedService(again));
    }

    @Test
    public void overlayPermissionIsAskedFirstAndARefusalTurnsTheSwitchOff() {
        // With the permission missing, startup must ask for it instead of starting the service;
        // the dialog only shows after 600 ms of looper time.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> controller = startApp();
        MainActivity activity = controller.get();
        idle(600);
        SinglePermissionDialog dialog = child(activity.getMainFragment(), SinglePermissionDialog.class);
        dialog.requireView().findViewById(R.id.btnAllow).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission in settings is noticed on return, i.e. on resume, and the
        // service starts then.
        controller.pause().resume();
        settle();
        assertEquals(AssistiveService.class.getName(), startedService(activity));

        ShadowSettings.setCanDrawOverlays(false);
        Switch swAssistant = activity.findViewById(R.id.swAssistant);
        // The first click turns the switch off; the second turns it on again, which asks for the
        // missing permission once more.
        swAssistant.performClick();
        swAssistant.performClick();
        idle(600);
        // Cancelling the dialog counts as a refusal: the switch and ServicePref return to off and
        // no service start is queued, since the earlier start was already popped.
        child(activity.getMainFragment(), SinglePermissionDialog.class).requireDialog().cancel();
        settle();
        assertFalse(swAssistant.isChecked());
        assertFalse(ServicePref.isEnable());
        assertNull(startedService(activity));
    }

    @Test
    public void pickedIconIsSavedShownAndSentToTheService() {
        MainActivity activity = startApp().get();
        activity.findViewById(R.id.rowIcon).performClick();
        TouchIconDialog dialog = child(activity.getMainFragment(), TouchIconDialog.class);
        ((ViewGroup) dialog.requireView()).getChildAt(2).performClick();
        settle();

        assertEquals("a3", TouchPref.getIcon());
        ImageView imgIcon = activity.findViewById(R.id.imgIcon);
        // The new icon is loaded asynchronously, so the test waits until its centre pixel has the
        // expected colour.
        waitUntil(() -> centerColor(imgIcon) == 0xFFE53935);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast must be the Touch.Config intent carrying the new icon key, and the
        // dialog must be gone.
        Intent config = sent.get(sent.size() - 1);
        assertEquals("Touch.Config", config.getAction());
        assertEquals("a3", config.getStringExtra("icon"));
        assertNull(child(activity.getMainFragment(), TouchIconDialog.class));
    }

    @Test
    public void appsAddedInBothTabsReachTheHomePreview() {
        MainActivity activity = startApp().get();
        activity.findViewById(R.id.rowAddApp).performClick();
        AddAppFragment addApp = (AddAppFragment) top(activity);
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        // While the add screen is on top, the side drawer is locked closed; after the return home
        // it must be unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        // Tapping the first free row puts that app in the assistant.
        loadedList(child(addApp, FreeAppFragment.class).requireView()).getChildAt(0).performClick();
        assertEquals("Facebook", new FreeAppDAO(app).getFreeAppsInAssistant().get(0).getName());

        ((ViewPager) addApp.requireView().findViewById(R.id.viewPager)).setCurrentItem(1);
        View installed = child(addApp, InstalledAppFragment.class).requireView();
        loadedList(installed);
        InstalledAppDAO dao = new InstalledAppDAO(app);
        // Three taps toggle Chat: the first creates its row with the flag set, the second clears
        // the flag, the third sets it again.
        clickItem(installed, "Chat");
        assertTrue(dao.isAppExist("com.example.chat") && dao.isAssistant("com.example.chat"));
        clickItem(installed, "Chat");
        assertFalse(dao.isAssistant("com.example.chat"));
        clickItem(installed, "Chat");
        assertTrue(dao.isAssistant("com.example.chat"));

        // The first back press returns home, and the preview shows both picks with the installed
        // app first; a second back press finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitUntil(() -> preview(activity).equals(List.of("Chat", "Facebook")));
        assertTrue(top(activity) instanceof MainFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addListLoadsTheNextPageAsItNearsItsEnd() {
        MainActivity activity = startApp().get();
        activity.findViewById(R.id.rowAddApp).performClick();
        RecyclerView list = loadedList(child(top(activity), FreeAppFragment.class).requireView());
        // The free list shows only the first page of 20 rows.
        assertEquals(20, list.getAdapter().getItemCount());

        // Reaching the last row (index 19) loads the next page: 20 + 7 = 27 rows.
        list.scrollToPosition(19);
        waitUntil(() -> list.getAdapter().getItemCount() == 27);
        // Reaching row 26 asks for one more page, which is empty, so the count stays at 27.
        list.scrollToPosition(26);
        settle();
        assertEquals(27, list.getAdapter().getItemCount());
    }

    @Test
    public void searchListsTheMatchesAndClearClosesIt() {
        MainActivity activity = startApp().get();
        activity.findViewById(R.id.rowAddApp).performClick();
        FreeAppFragment free = child((AddAppFragment) top(activity), FreeAppFragment.class);
        RecyclerView list = loadedList(free.requireView());
        list.scrollBy(0, 10);
        EditText edtSearch = free.requireView().findViewById(R.id.edtSearch);
        edtSearch.setText("tw");
        edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView found = loadedList(child(free, SearchFragment.class).requireView());
        // The search result replaces the list in a child SearchFragment; both names containing
        // "tw" are listed in this order.
        assertEquals(List.of("Twitter", "Twitch"), texts(found, R.id.tvName));
        // Tapping the second match adds that app to the assistant.
        found.getChildAt(1).performClick();
        assertEquals("Twitch", new FreeAppDAO(app).getFreeAppsInAssistant().get(0).getName());

        // Clear removes the search fragment, empties the field and rebuilds the list with only its
        // first page of 20 rows.
        free.requireView().findViewById(R.id.tvClear).performClick();
        settle();
        assertNull(child(free, SearchFragment.class));
        assertEquals("", edtSearch.getText().toString());
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void installedListRebuiltAfterASearchHoldsOnlyItsFirstPage() {
        // These 25 apps, plus Chat and the app's own launcher entry, make the installed list
        // longer than one page of 20.
        for (int i = 0; i < 25; i++) addLauncherApp("com.example.app" + i, "App " + i);
        MainActivity activity = startApp().get();
        activity.findViewById(R.id.rowAddApp).performClick();
        AddAppFragment addApp = (AddAppFragment) top(activity);
        ((ViewPager) addApp.requireView().findViewById(R.id.viewPager)).setCurrentItem(1);
        View installed = child(addApp, InstalledAppFragment.class).requireView();
        RecyclerView list = loadedList(installed);
        list.scrollBy(0, 10);
        EditText edtSearch = installed.findViewById(R.id.edtSearch);
        edtSearch.setText("App 1");
        edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        installed.findViewById(R.id.tvClear).performClick();
        settle();
        // After a search and clear, the rebuilt list holds only the first 20 rows, not every row
        // loaded before.
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void passwordIsSetOnlyWhenTypedTwiceAlikeAndClearedOnlyWithTheRightOne() {
        ActivityController<MainActivity> controller = startApp();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.rowSetPassword).performClick();
        RecyclerView list = loadedList(child(top(activity), PwFreeAppFragment.class).requireView());
        FreeAppDAO dao = new FreeAppDAO(app);

        list.getChildAt(0).performClick();
        View enter = ((EnterPwFragment) top(activity)).requireView();
        EditText edtPassword = enter.findViewById(R.id.edtPassword);
        enter.findViewById(R.id.imgShowPassword).performClick();
        // Masking with TYPE_MASK_VARIATION drops the class bits, so each toggle of the eye button
        // flips just the variation between visible and hidden.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edtPassword.getInputType() & InputType.TYPE_MASK_VARIATION);
        enter.findViewById(R.id.imgShowPassword).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, edtPassword.getInputType() & InputType.TYPE_MASK_VARIATION);
        enter.findViewById(R.id.btnConfirm).performClick();
        // An empty entry only raises a toast.
        assertEquals(app.getString(R.string.edt_empty), ShadowToast.getTextOfLatestToast());
        edtPassword.setText("1234");
        enter.findViewById(R.id.btnConfirm).performClick();
        idle(600);
        // After the first entry the label changes to ask for the password again; the change needs
        // 600 ms of looper time.
        assertEquals(app.getString(R.string.reenter_password), ((TextView) enter.findViewById(R.id.tvPassword)).getText());
        edtPassword.setText("9999");
        enter.findViewById(R.id.btnConfirm).performClick();
        // A second entry that differs raises a toast and saves nothing.
        assertEquals(app.getString(R.string.pw_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dao.getFreeApps(0).get(0).getPassword().length());
        edtPassword.setText("1234");
        enter.findViewById(R.id.btnConfirm).performClick();
        // Only two equal entries save the password, after which the row's lock mark turns to the
        // LOCK colour.
        assertEquals("1234", dao.getFreeApps(0).get(0).getPassword());
        waitUntil(() -> centerColor(list.getChildAt(0).findViewById(R.id.imgLock)) == LOCK);

        // Tapping a row that has a password opens the clear screen instead of the entry screen.
        list.getChildAt(0).performClick();
        // The phone is turned while the clear screen is open.
        RuntimeEnvironment.setQualifiers("+land");
        // Rotation recreates the activity, so the clear screen is looked up through
        // controller.get(), and it must survive the recreation.
        controller.configurationChange();
        View clear = ((ClearPwFragment) top(controller.get())).requireView();
        ((EditText) clear.findViewById(R.id.edtPassword)).setText("0000");
        clear.findViewById(R.id.btnConfirm).performClick();
        // A wrong password only changes the label and leaves the stored one as it was.
        assertEquals(app.getString(R.string.wrong_password), ((TextView) clear.findViewById(R.id.tvPassword)).getText());
        assertEquals("1234", dao.getFreeApps(0).get(0).getPassword());
        ((EditText) clear.findViewById(R.id.edtPassword)).setText("1234");
        clear.findViewById(R.id.btnConfirm).performClick();
        // The right password clears the stored value to "" and closes the clear screen.
        assertEquals("", dao.getFreeApps(0).get(0).getPassword());
        assertFalse(top(activity) instanceof ClearPwFragment);
    }

    @Test
    public void homeTapOpensAFreeAppInTheWebViewAndAnInstalledAppByItsLaunchIntent() {
        new FreeAppDAO(app).setAssistant(FACEBOOK, 1);
        new FreeAppDAO(app).setAssistant(TELEGRAM, 1);
        new InstalledAppDAO(app).addAppToDb("com.example.chat", "", 1);
        MainActivity activity = startApp().get();

        clickItem(activity.getMainFragment().requireView(), "Telegram");
        // A free app opens inside an OpenFreeAppFragment whose root view is the WebView, loading
        // that app's URL with JavaScript enabled.
        WebView webView = (WebView) ((OpenFreeAppFragment) top(activity)).requireView();
        assertEquals("https://web.telegram.org", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // Telegram's page is loaded with a user agent containing X11; Facebook's below is not.
        assertTrue(webView.getSettings().getUserAgentString().contains("X11"));
        shadowOf(webView).pushEntryToHistory("https://web.telegram.org");
        shadowOf(webView).pushEntryToHistory("https://web.telegram.org/k");
        // With two pages in history, the first back press goes back inside the WebView and keeps
        // the fragment; the next one returns home.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(top(activity) instanceof OpenFreeAppFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(top(activity) instanceof MainFragment);

        clickItem(activity.getMainFragment().requireView(), "Facebook");
        webView = (WebView) ((OpenFreeAppFragment) top(activity)).requireView();
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getUserAgentString().contains("X11"));

        clickItem(activity.getMainFragment().requireView(), "Chat");
        // An installed app is launched through an activity intent for its package instead of a
        // WebView.
        assertEquals("com.example.chat", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void lockedAppsAskForTheirPasswordFirst() {
        // Facebook gets the password 7 and Chat the password 42, so tapping either must ask for it
        // first.
        new FreeAppDAO(app).setAssistant(FACEBOOK, 1);
        new FreeAppDAO(app).setPassword(FACEBOOK, "7");
        new InstalledAppDAO(app).addAppToDb("com.example.chat", "42", 1);
        ActivityController<MainActivity> controller = startApp();
        clickItem(controller.get().getMainFragment().requireView(), "Chat");

        // The process is killed in the background and the screen comes back from its saved state.
        Bundle saved = new Bundle();
        // The saved state goes through a Parcel and back, as it would when the process is killed;
        // setDataPosition(0) rewinds before reading, and only state that survives marshalling
        // reaches the new activity.
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, controller.getIntent())
                .setup(parcel.readBundle(MainActivity.class.getClassLoader())).get();
        // The rebuilt activity must still show the unlock screen Chat opened.
        View unlock = ((UnlockFragment) top(activity)).requireView();
        ((EditText) unlock.findViewById(R.id.edtPassword)).setText("1");
        unlock.findViewById(R.id.btnUnlock).performClick();
        // A wrong password changes the label and launches nothing.
        assertEquals(app.getString(R.string.wrong_password), ((TextView) unlock.findViewById(R.id.tvPassword)).getText());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) unlock.findViewById(R.id.edtPassword)).setText("42");
        unlock.findViewById(R.id.btnUnlock).performClick();
        // The right password launches Chat and returns to the home screen.
        assertEquals("com.example.chat", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(top(activity) instanceof MainFragment);

        clickItem(activity.getMainFragment().requireView(), "Facebook");
        unlock = ((UnlockFragment) top(activity)).requireView();
        ((EditText) unlock.findViewById(R.id.edtPassword)).setText("7");
        unlock.findViewById(R.id.btnUnlock).performClick();
        // Unlocking a free app opens its WebView only after 400 ms of looper time.
        idle(400);
        WebView webView = (WebView) ((OpenFreeAppFragment) top(activity)).requireView();
        assertEquals("https://m.facebook.com", shadowOf(webView).getLastLoadedUrl());
    }
}
