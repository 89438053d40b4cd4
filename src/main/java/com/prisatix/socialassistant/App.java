package com.prisatix.socialassistant;

import android.app.Application;

/**
 * Keeps the running application so that code without a Context (preferences, async tasks) can
 * reach it.
 */
public class App extends Application {
    private static App app;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service is created, so getApp is set by
        // the time they call it.
        app = this;
    }
}
