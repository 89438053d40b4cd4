/*
 * Parcelable wrapper around an installed package's PackageItemInfo. getName and getIcon take a
 * PackageManager, load the label or icon from info on the first call, and cache the result for
 * later calls. pkgName is copied from info at construction. It is written to the parcel together
 * with name, password, assistant and info.
 */
package com.prisatix.socialassistant.model;

import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class InstalledApp extends AllApp implements Parcelable {

    private String pkgName;
    private PackageItemInfo info;
    private Drawable icon;
    private String name;
    private String password;
    private int assistant;

    public InstalledApp() {
    }

    /**
     * info must be non-null because packageName is read from it right away.
     */
    public InstalledApp(PackageItemInfo info, String name, String password, int assistant) {
        this.info = info;
        this.pkgName = info.packageName;
        this.name = name;
        this.password = password;
        this.assistant = assistant;
    }

    /**
     * assistant keeps its default of 0.
     */
    public InstalledApp(PackageItemInfo info, String name, String password) {
        this.info = info;
        this.pkgName = info.packageName;
        this.name = name;
        this.password = password;
    }

    /**
     * Only the icon does not survive parcelling; it comes back null and is loaded again from info.
     */
    protected InstalledApp(Parcel in) {
        pkgName = in.readString();
        name = in.readString();
        password = in.readString();
        assistant = in.readInt();
        info = in.readParcelable(PackageItemInfo.class.getClassLoader());
    }

    public PackageItemInfo getInfo() {
        return info;
    }

    public void setInfo(PackageItemInfo info) {
        this.info = info;
    }

    public String getName(PackageManager pm) {
        // Only a null name triggers loadLabel, which needs info to be set. A name given to the
        // constructor or to setName is returned as is, without using pm.
        if (name == null) {
            name = info.loadLabel(pm).toString();
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null instead of loading when info is absent; a loaded icon is cached.
     */
    public Drawable getIcon(PackageManager pm) {
        if (icon == null) {
            if (info == null) return null;
            icon = info.loadIcon(pm);
        }
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAssistant() {
        return assistant;
    }

    public void setAssistant(int assistant) {
        this.assistant = assistant;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor: pkgName, name, password, assistant, info.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(name);
        dest.writeString(password);
        dest.writeInt(assistant);
        // Passes flags through so info is written with the same write flags as this object.
        dest.writeParcelable((Parcelable) info, flags);
    }

    /**
     * Parcel finds this static field by name to rebuild InstalledApp objects and arrays.
     */
    public static final Creator<InstalledApp> CREATOR = new Creator<InstalledApp>() {
        @Override
        public InstalledApp createFromParcel(Parcel in) {
            return new InstalledApp(in);
        }

        @Override
        public InstalledApp[] newArray(int size) {
            return new InstalledApp[size];
        }
    };
}
