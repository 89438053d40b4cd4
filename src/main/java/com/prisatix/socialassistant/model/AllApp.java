/*
 * Abstract parcelable base for FreeApp and InstalledApp that can hold one of each. Neither
 * subclass writes these two references in writeToParcel, so they come back null after parcelling.
 */
package com.prisatix.socialassistant.model;

import android.os.Parcelable;

public abstract class AllApp implements Parcelable {
    private FreeApp freeApp;
    private InstalledApp installedApp;

    public AllApp() {
    }

    public AllApp(FreeApp freeApp, InstalledApp installedApp) {
        this.freeApp = freeApp;
        this.installedApp = installedApp;
    }

    public FreeApp getFreeApp() {
        return freeApp;
    }

    public void setFreeApp(FreeApp freeApp) {
        this.freeApp = freeApp;
    }

    public InstalledApp getInstalledApp() {
        return installedApp;
    }

    public void setInstalledApp(InstalledApp installedApp) {
        this.installedApp = installedApp;
    }
}
