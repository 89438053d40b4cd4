/*
 * Runs a floating button as a foreground service. On the first start it adds a small draggable
 * button window over other apps and posts an ongoing notification whose Hide and Show buttons
 * toggle that button. A tap on the button opens a full-screen panel window. The panel's pager
 * lists launcher apps marked for the assistant plus free apps from the local store, and picking
 * one opens an interstitial-ad activity and hides the panel. Both windows read the button's layout
 * params mParams and the screen size from onCreate, so the panel's animation follows where the
 * button last sat. Broadcasts "Touch.Config" and "Assistive.Change" reload the button icon and the
 * app list.
 */
package com.prisatix.socialassistant.service;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.aaad.AssistiveAds;
import com.prisatix.socialassistant.activity.InterstitialAdsActivity;
import com.prisatix.socialassistant.activity.SplashActivity;
import com.prisatix.socialassistant.adapter.PreviewPagerAdapter;
import com.prisatix.socialassistant.db.DbConstant;
import com.prisatix.socialassistant.db.freeapp.FreeAppDAO;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.model.AllApp;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.model.InstalledApp;
import com.prisatix.socialassistant.preferences.TouchPref;
import com.prisatix.socialassistant.util.Utils;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A started (not bound) service that is also the touch listener for the button image; onTouch
 * ignores events from any other view.
 */
public class AssistiveService extends Service implements View.OnTouchListener {
    private WindowManager mWindowManager;
    /**
     * Layout params of the button window; x and y are its offset from the screen's top-left
     * corner, changed while dragging and later read to pick both windows' animations.
     */
    private WindowManager.LayoutParams mParams;
    private Context context;
    private View mTouchView;
    private LayoutInflater mLayoutInflater;
    private ImageView imgTouch;
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN, with initialX/initialY holding the
     * button position at that moment; each move adds the finger's offset to the saved button
     * position.
     */
    private float initialTouchY;
    private float initialTouchX;
    private int initialY;
    private int initialX;
    /**
     * Last handled MotionEvent action, used on ACTION_UP to tell a tap from a drag.
     */
    private int lastAction;
    /**
     * Panel content, null until the first tap; initAppInAssistive does nothing while it is null.
     */
    private View mAssistiveView;
    private BroadcastReceiver mNotificationReceiver;
    /**
     * Screen size in pixels, read once in onCreate, used as drag bounds and to split the screen
     * into halves.
     */
    private int width;
    private int height;
    private ViewPager viewPager;
    private SpringDotsIndicator indicator;
    private BroadcastReceiver mTouchConfigReceiver;
    private BroadcastReceiver mAssistiveChangeReceiver;
    /**
     * Window root for the panel; it is created once and then only shown, hidden or re-laid-out.
     */
    private RelativeLayout mRoot;
    private FreeAppDAO freeAppDao;
    private InstalledAppDAO installedAppDao;
    private List<FreeApp> freeApps;
    private List<InstalledApp> installedApps;
    private PreviewPagerAdapter adapter;
    /**
     * List the current adapter holds by reference, so items appended to it appear after
     * notifyDataSetChanged.
     */
    private List<AllApp> allApps;
    /**
     * Handler and runnable of the latest delayed list load, kept so onDestroy can cancel it.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as a field so the lambdas and anonymous receivers below can reach the service as a
        // Context.
        context = this;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mLayoutInflater = LayoutInflater.from(context);
        freeAppDao = new FreeAppDAO(context);
        installedAppDao = new InstalledAppDAO(context);
        DisplayMetrics d = new DisplayMetrics();
        // Full display metrics; width and height stay fixed for the service's life even if the
        // screen rotates.
        mWindowManager.getDefaultDisplay().getMetrics(d);
        width = d.widthPixels;
        height = d.heightPixels;

        // icon touch thay doi
        mTouchConfigReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String icon = intent.getStringExtra("icon");
                Utils.glideLoadIconTouch(context,icon,imgTouch);
            }
        };
        IntentFilter mTouchFilter = new IntentFilter("Touch.Config");
        // Registered as not exported, so broadcasts from other apps are not delivered to it.
        ContextCompat.registerReceiver(this, mTouchConfigReceiver, mTouchFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // tai lai dsach app trong assistive
        mAssistiveChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initAppInAssistive();
            }
        };
        IntentFilter mAssistiveFilter = new IntentFilter("Assistive.Change");
        ContextCompat.registerReceiver(this, mAssistiveChangeReceiver, mAssistiveFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // khởi tạo interstitial ads
        AssistiveAds.initInterstitialAds(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // neu touch chua dc khoi tao thi
        if (mTouchView == null)
        {
            mTouchView = mLayoutInflater.inflate(R.layout.layout_touch,null);
            imgTouch = mTouchView.findViewById(R.id.imgTouch);
            // set icon touch
            String icon = TouchPref.getIcon();
            Utils.glideLoadIconTouch(context,icon,imgTouch);
            mParams = initTouchParams();
            // gravity de x,y tinh tu canh trai tren man hinh
            mParams.gravity = Gravity.TOP | Gravity.START;
            mParams.x = 0;
            // The first placement is the left edge, 150 pixels down from the top.
            mParams.y = 150;
            // animation xuat hien
            mParams.windowAnimations = R.style.BotRightFloatingAnimation;
            // them touch vao windows
            mWindowManager.addView(mTouchView,mParams);
            imgTouch.setOnTouchListener(this);
            // tao notification
            createNotification();
            // lam mo touch voi do trong suot = 0.6
            translucentTouch();
        }
        // If the system kills the service, it is not recreated until something starts it again.
        return START_NOT_STICKY;
    }

    /**
     * khoi tao params cho touch
     */
    private WindowManager.LayoutParams initTouchParams()
    {
        WindowManager.LayoutParams params;
        // neu phien ban android >= 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        // neu phien ban android < 8.0
        else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        return  params;
    }

    /**
     * Full-screen window without FLAG_NOT_FOCUSABLE, so it can take key focus; that lets mRoot's
     * dispatchKeyEvent see the Back key. Each call returns fresh params, which then get only an
     * animation style.
     */
    private WindowManager.LayoutParams initAssistiveParams()
    {
        WindowManager.LayoutParams params;
        // neu phien ban android >= 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);
        }
        // neu phien ban android < 8.0
        else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT);

        }
        return  params;
    }
    /**
     * sau 1.5s lam mo touch xuong do trong suot 0.6
     */
    private void translucentTouch()
    {
         new Handler().postDelayed(() -> {
                // kiem tra do trong suot co = 1 khong
                if (mTouchView.getAlpha() == 1)
                {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                            mTouchView, "alpha", 1f, .6f);
                    objectAnimator.setDuration(500);
                    objectAnimator.start();
                }
            },1500);
    }

    /**
     * Animates from 0.6 to 1 over 100 ms whatever the current alpha is; called on finger down so
     * the button is fully visible while held.
     */
    private void unTranslucentTouch()
    {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(
                mTouchView, "alpha", .6f, 1f);
        objectAnimator.setDuration(100);
        objectAnimator.start();
    }
    /**
     * tu dong fix touch neu nam ngoai man hinh
     * chuyen touch sang trai phai sau khi tha tay khoi touch
     */
    private void stickTouch()
    {
        // neu vi tri x < 0
        // thi cho bang 0 (man hinh phia trai)
        if (mParams.x < 0)
        {
            mParams.x = 0;
            mWindowManager.updateViewLayout(mTouchView,mParams);
        }
        // vi tri cho phep
        // x tu 0 -> width - touchView.getWidth()
        // y tu 0 -> height - touchView.getHeight()
        if (mParams.x > width)
        {
            mParams.x = width - mTouchView.getWidth();
            mWindowManager.updateViewLayout(mTouchView,mParams);
        }
        if (mParams.y < 0)
        {
            mParams.y = 0;
            mWindowManager.updateViewLayout(mTouchView,mParams);
        }
        if (mParams.y > height)
        {
            mParams.y = height - mTouchView.getHeight();
            mWindowManager.updateViewLayout(mTouchView,mParams);
        }
        // toa do x cua touch nam ben nua man hinh trai
        // thi update cho chay sang trai
        if (mParams.x  < width / 2)
        {
            while (mParams.x > 0)
            {
                mParams.x -= 10;
                mWindowManager.updateViewLayout(mTouchView,mParams);
            }
        }
        // neu sang ben man hinh phai
        else {
            while (mParams.x < width )
            {
                mParams.x += 10;
                mWindowManager.updateViewLayout(mTouchView,mParams);
            }
        }
    }
    /**
     * set animation khi touch di chuyen
     */
    private void setAnimationTouch()
    {
        // bên trái phía trên
        if (mParams.x < width / 2 && mParams.y < height / 2)
        {
            mParams.windowAnimations = R.style.BotRightFloatingAnimation;
        } else if (mParams.x > width / 2 && mParams.y < height / 2)
        {
            mParams.windowAnimations = R.style.BotLeftFloatingAnimation;
        }
        // bên trái ở dưới
        if (mParams.x < width / 2 && mParams.y > height / 2)
        {
            mParams.windowAnimations = R.style.TopRightFloatingAnimation;
        }
        // bên phải ở dưới
        if (mParams.x > width / 2 && mParams.y > height / 2)
        {
            mParams.windowAnimations = R.style.TopLeftFloatingAnimation;
        }
    }

    /**
     * Chooses the panel's animation from the button's quadrant, so the panel seems to grow from
     * the button's corner. With width 1080, height 1920 and the button at (1080, 150), it picks
     * TopRightFloatingAnimation. A midline position leaves the style unset.
     */
    private void setAnimationAssistive(WindowManager.LayoutParams params)
    {
        if (mParams.x < width / 2 && mParams.y < height / 2)
        {
            params.windowAnimations = R.style.TopLeftFloatingAnimation;
        } else if (mParams.x > width / 2 && mParams.y < height / 2)
        {
            params.windowAnimations = R.style.TopRightFloatingAnimation;
        }
        // bên trái ở dưới
        if (mParams.x < width / 2 && mParams.y > height / 2)
        {
            params.windowAnimations = R.style.BotLeftFloatingAnimation;
        }
        // bên phải ở dưới
        if (mParams.x > width / 2 && mParams.y > height / 2)
        {
            params.windowAnimations = R.style.BotRightFloatingAnimation;
        }
    }

    /**
     * khoi tao assistive
     */
    private void initAssistive(View view)
    {
        // init view pager
        viewPager = view.findViewById(R.id.viewPager);

        // init indicator
        indicator = view.findViewById(R.id.indicator);

        // init banner ads
        AssistiveAds.initBannerAds(context, view);

        // Loads the first app list once the panel's views exist.
        initAppInAssistive();
    }

    /**
     * Each call builds a new list and adapter and attaches them at once, empty. Then, 100 ms
     * later, it fills the list with installed assistant apps first and free apps after them. Any
     * click hides the panel, shows the button again and schedules its fade.
     */
    private void initAppInAssistive() {
        if (mAssistiveView != null)
        {
            // ds tat ca app
            allApps = new ArrayList<>();

            adapter = new PreviewPagerAdapter(context, allApps, allApp -> {
                // truong hop isFree
                if (allApp instanceof FreeApp)
                {
                    FreeApp app = (FreeApp) allApp;
                    // Free apps pass the whole FreeApp object as the "app" extra. NEW_TASK is
                    // required because the activity is started from a service, not from an
                    // activity.
                    Intent intent = new Intent(context, InterstitialAdsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("app", app);
                    startActivity(intent);
                    if (mAssistiveView.getVisibility() == View.VISIBLE)
                    {
                        mAssistiveView.setVisibility(View.GONE);
                    }
                    if (mTouchView.getVisibility() == View.GONE)
                    {
                        mTouchView.setVisibility(View.VISIBLE);
                    }
                    translucentTouch();
                } else if (allApp instanceof InstalledApp)
                {
                    InstalledApp app = (InstalledApp) allApp;
                    // kiem tra app co mo duoc khong
                    String packageName = app.getInfo().packageName;
                    // Only packages the package manager can give a launch intent for are handed on
                    // by name in "pkgName"; the rest get a short "can't open" toast.
                    if (getPackageManager().getLaunchIntentForPackage(packageName) != null)
                    {
                        Intent intent = new Intent(context, InterstitialAdsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.putExtra("pkgName", packageName);
                        startActivity(intent);
                    } else {
                        Toast.makeText(AssistiveService.this, getString(R.string.cant_open_app), Toast.LENGTH_SHORT).show();
                    }
                    if (mAssistiveView.getVisibility() == View.VISIBLE)
                    {
                        mAssistiveView.setVisibility(View.GONE);
                    }
                    if (mTouchView.getVisibility() == View.GONE)
                    {
                        mTouchView.setVisibility(View.VISIBLE);
                    }
                    translucentTouch();
                }
            });

            viewPager.setAdapter(adapter);

            indicator.setViewPager(viewPager);

            // A new Handler and runnable replace the previous ones on every reload, so onDestroy
            // cancels only the latest pending load.
            mHandler = new Handler();
            mRunnable = () -> {
                freeApps = freeAppDao.getFreeAppsInAssistant();
                installedApps = getInstalledApps();

                allApps.addAll(installedApps);
                allApps.addAll(freeApps);
                adapter.notifyDataSetChanged();
            };
            mHandler.postDelayed(mRunnable, 100);
        }
    }

    /**
     * Asks the package manager for every activity with MAIN and LAUNCHER. It keeps those whose
     * package the DAO marks as an assistant app, with each app's stored password and the YES flag.
     * A package with several launcher activities yields one entry per activity.
     */
    private List<InstalledApp> getInstalledApps(){
        List<InstalledApp> installedApps = new ArrayList<>();

        PackageManager manager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        for(ResolveInfo ri:availableActivities){

            if (installedAppDao.isAssistant(ri.activityInfo.packageName)) {

                InstalledApp app = new InstalledApp(
                        ri.activityInfo,
                        ri.loadLabel(manager).toString(),
                        installedAppDao.getPassword(ri.activityInfo.packageName),
                        DbConstant.YES
                );
                installedApps.add(app);
            }
        }
        return  installedApps;
    }

    /**
     * Builds the ongoing foreground notification from a custom layout. Tapping its body opens
     * SplashActivity. On API 26 and later it first creates a silent, badge-less channel whose id
     * must match the id passed to the builder and setChannelId.
     */
    private void createNotification() {
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_service);

        // tao notification channel neu phien ban android >= 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = "Service Notification";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("03092019",name,importance);
            notificationChannel.setSound(null,null);
            notificationChannel.setShowBadge(false);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null)
            {
                notificationManager.createNotificationChannel(notificationChannel);
            }

        }
        Notification notification = new NotificationCompat.Builder(this,"03092019")
                .setSmallIcon(R.drawable.uncheck)
                .setAutoCancel(false)
                .setOngoing(true)
                // channel id cho api >= 26
                .setChannelId("03092019")
                .setCustomContentView(remoteViews)
                .setContentIntent(pendingIntent)
                .build();

        // Each button gets its own broadcast PendingIntent that carries its view id, which the
        // receiver below switches on.
        remoteViews.setOnClickPendingIntent(R.id.btnHide,onButtonNotificationClick(R.id.btnHide));
        remoteViews.setOnClickPendingIntent(R.id.btnShow,onButtonNotificationClick(R.id.btnShow));

        // Hide removes both the panel and the button from view; Show brings back only the button,
        // leaving the panel closed. Both send ACTION_CLOSE_SYSTEM_DIALOGS so the notification
        // shade collapses after the press.
        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int button = intent.getIntExtra("button",-1);
                Intent broadcastIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                switch (button)
                {
                    case R.id.btnHide:
                        if (mAssistiveView != null)
                        {
                            if (mAssistiveView.getVisibility() == View.VISIBLE)
                            {
                                mAssistiveView.setVisibility(View.GONE);
                            }
                        }
                        if (mTouchView.getVisibility() == View.VISIBLE)
                        {
                            mTouchView.setVisibility(View.GONE);
                        }
                        sendBroadcast(broadcastIntent);
                        break;
                    case R.id.btnShow:
                        if (mTouchView.getVisibility() == View.GONE)
                        {
                            mTouchView.setVisibility(View.VISIBLE);
                        }
                        sendBroadcast(broadcastIntent);
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("Notification");
        ContextCompat.registerReceiver(this, mNotificationReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Promotes the service to the foreground with notification id 1 so it keeps running while
        // the app is in the background.
        startForeground(1,notification);
    }

    /**
     * The view id is also the request code. The two intents differ only in their extras, which
     * PendingIntent matching ignores, so without distinct codes both buttons would share one
     * PendingIntent. setPackage keeps the broadcast inside this app, where the not-exported
     * receiver can get it.
     */
    private PendingIntent onButtonNotificationClick(@IdRes int button)
    {
        Intent intent = new Intent("Notification");
        intent.setPackage(getPackageName());
        intent.putExtra("button", button);
        return PendingIntent.getBroadcast(this, button, intent, 0);
    }

    /**
     * Consumes every down, move and up on the button image. A drag moves the window by the
     * finger's offset: from a press at raw (500, 800) with the button at (0, 150), a move to (620,
     * 760) gives x = 120, y = 110.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view.getId() == R.id.imgTouch)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    initialX = mParams.x;
                    initialY = mParams.y;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    lastAction = event.getAction();
                    unTranslucentTouch();
                    return true;
                }
                case MotionEvent.ACTION_UP:
                {
                    // A tap is an up right after a down, or after moves that ended less than 2
                    // pixels from the start on both axes.
                    if (lastAction == MotionEvent.ACTION_DOWN) {
                        showFull();
                    }
                    if (lastAction == MotionEvent.ACTION_MOVE) {
                        if (Math.abs(event.getRawX() - initialTouchX) < 2 && (Math.abs(event.getRawY() - initialTouchY) < 2)) {
                            showFull();
                        }
                    }

                   // Runs on every release, tap or drag, so the button always settles against a
                   // side edge.
                   stickTouch();

                    lastAction = event.getAction();
                    return true;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    mParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                    mParams.y = initialY + (int) (event.getRawY() - initialTouchY);

                    mWindowManager.updateViewLayout(mTouchView,mParams);
                    setAnimationTouch();
                    translucentTouch();
                    lastAction = event.getAction();
                    return true;
                }
            }
        }
        return false;
    }

    // hiển thị hoàn toàn assistive
    @SuppressLint("ClickableViewAccessibility")
    private void showFull()
    {
        if (mRoot == null)
        {
            // Intercepts Back while the panel window has focus. It closes the panel, restores the
            // button and consumes the key; other keys pass through normally.
            mRoot = new RelativeLayout(context){
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                    {
                        if (mAssistiveView.getVisibility() == View.VISIBLE)
                        {
                            mAssistiveView.setVisibility(View.GONE);
                        }
                        if (mTouchView.getVisibility() == View.GONE)
                        {
                            mTouchView.setVisibility(View.VISIBLE);
                        }
                        translucentTouch();
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            };

            // Inflating into a non-null root attaches the layout to mRoot and returns mRoot
            // itself, so mAssistiveView and mRoot are the same view.
            mAssistiveView = mLayoutInflater.inflate(R.layout.layout_assistive,mRoot);
            WindowManager.LayoutParams params = initAssistiveParams();
            // The animation style is set before addView so the opening animation follows the
            // button's current quadrant.
            setAnimationAssistive(params);
            initAssistive(mAssistiveView);
            mWindowManager.addView(mRoot,params);
            // ẩn touch view
            mTouchView.setVisibility(View.GONE);

            // A touch that reaches the panel view itself (not consumed by a child) closes the
            // panel and brings back the button; returning false lets the event continue.
            mAssistiveView.setOnTouchListener((view, motionEvent) -> {
                mAssistiveView.setVisibility(View.GONE);
                mTouchView.setVisibility(View.VISIBLE);
                translucentTouch();
                return false;
            });
        } else {
            // Fresh params give an animation style for the button's new quadrant before the panel
            // is shown again.
            WindowManager.LayoutParams params = initAssistiveParams();
            setAnimationAssistive(params);
            mWindowManager.updateViewLayout(mRoot,params);
            if (mAssistiveView.getVisibility() == View.GONE)
            {
                mAssistiveView.setVisibility(View.VISIBLE);
            }
            if (mTouchView.getVisibility() == View.VISIBLE)
            {
                mTouchView.setVisibility(View.GONE);
            }
        }



    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the button and panel windows, unregisters every receiver registered here and
        // drops the pending list-loading runnable. Each step is guarded because the related setup
        // may never have run.
        if (mTouchView != null)
        {
            mWindowManager.removeView(mTouchView);
        }
        if (mRoot != null)
        {
            mWindowManager.removeView(mRoot);
        }
        if (mNotificationReceiver != null)
        {
            unregisterReceiver(mNotificationReceiver);
        }
        if (mTouchConfigReceiver != null)
        {
            unregisterReceiver(mTouchConfigReceiver);
        }
        if (mAssistiveChangeReceiver != null)
        {
            unregisterReceiver(mAssistiveChangeReceiver);
        }
        if (mHandler != null)
        {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Binding is not supported; the service is used only through startService.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
