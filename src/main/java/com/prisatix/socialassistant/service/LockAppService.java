/*
 * A Runnable on the main thread reschedules itself every second. Each run reads the usage events
 * since the previous run and passes each move to the foreground to onForeground. onForeground
 * remembers the last foreground package and, for a package with a password, starts MainActivity
 * with that package name. The loop runs from onCreate until onDestroy removes the callback.
 */
package com.prisatix.socialassistant.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.activity.MainActivity;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;

/**
 * Foreground service that watches which app comes to the front and, for an installed app with a
 * password, brings up this app's unlock screen for it.
 */
public class LockAppService extends Service {
    private static final String CHANNEL_ID = "lock_app";
    /**
     * Milliseconds between reads, so a locked app can be visible for up to about this long before
     * the unlock screen appears.
     */
    private static final long CHECK_INTERVAL = 1000;

    private Handler handler;
    private Runnable checkForeground;
    private UsageStatsManager usageStatsManager;
    private InstalledAppDAO dao;
    /**
     * End of the last window read; each query starts here, so windows neither overlap nor leave
     * gaps.
     */
    private long lastCheck;
    /**
     * Last package seen coming to the front; null until the first event.
     */
    private String foregroundPkg;

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from Android O; below that the notification is built
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.lock_running), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        startForeground(2, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.lock)
                .setContentTitle(getString(R.string.lock_running))
                .setOngoing(true)
                .build());

        usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        dao = new InstalledAppDAO(this);
        // Starting at creation time means apps that were already open are not treated as just
        // arrived.
        lastCheck = System.currentTimeMillis();
        handler = new Handler(Looper.getMainLooper());
        checkForeground = () -> {
            readEvents();
            // Posting again after each read keeps the loop going, one interval after each run
            // finishes.
            handler.postDelayed(checkForeground, CHECK_INTERVAL);
        };
        handler.post(checkForeground);
    }

    private void readEvents() {
        long now = System.currentTimeMillis();
        UsageEvents events = usageStatsManager.queryEvents(lastCheck, now);
        lastCheck = now;
        // One Event object is reused, and getNextEvent fills it in for each entry.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                onForeground(event.getPackageName());
            }
        }
    }

    /**
     * Asks for the password when a locked app comes to the front from another app. Coming from
     * this app (the home preview and the unlock screen ask already) does not ask again.
     */
    private void onForeground(String pkgName) {
        String previous = foregroundPkg;
        foregroundPkg = pkgName;
        // Example: if the last package was A, A coming up again is skipped; this app's own package
        // followed by A is skipped; any other package followed by A asks for the password when A
        // has one.
        if (pkgName.equals(previous) || getPackageName().equals(previous)) return;
        if (!dao.getPassword(pkgName).equals("")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("pkgName", pkgName);
            // NEW_TASK is required to start an activity from a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and starts the loop again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Otherwise the Runnable would keep posting itself on the main looper after the service
        // has been destroyed.
        handler.removeCallbacks(checkForeground);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
