/*
 * Parcelable record for an app entry described by an id, a name, ic, url, a password and two
 * integer flags, passed between Android components through a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order. Parcel uses CREATOR to rebuild single instances and
 * arrays.
 */
package com.prisatix.socialassistant.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeApp extends AllApp implements Parcelable {

    private int id;
    private String name;
    private String ic;
    private String url;
    private int required_desktop;
    private int assistant;
    private String password;

    public FreeApp(int id, String name, String ic, String url, int required_desktop, int assistant, String password) {
        this.id = id;
        this.name = name;
        this.ic = ic;
        this.url = url;
        this.required_desktop = required_desktop;
        this.assistant = assistant;
        this.password = password;
    }

    public FreeApp() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, three strings, two
     * ints, then a string. Any mismatch would shift every later value.
     */
    protected FreeApp(Parcel in) {
        id = in.readInt();
        name = in.readString();
        ic = in.readString();
        url = in.readString();
        required_desktop = in.readInt();
        assistant = in.readInt();
        password = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIc() {
        return ic;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRequired_desktop() {
        return required_desktop;
    }

    public void setRequired_desktop(int required_desktop) {
        this.required_desktop = required_desktop;
    }

    public int getAssistant() {
        return assistant;
    }

    public void setAssistant(int assistant) {
        this.assistant = assistant;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(ic);
        dest.writeString(url);
        dest.writeInt(required_desktop);
        dest.writeInt(assistant);
        dest.writeString(password);
    }

    /**
     * Parcel looks this static field up by name when unmarshalling, so it must stay public,
     * static, final and named CREATOR.
     */
    public static final Creator<FreeApp> CREATOR = new Creator<FreeApp>() {
        @Override
        public FreeApp createFromParcel(Parcel in) {
            return new FreeApp(in);
        }

        @Override
        public FreeApp[] newArray(int size) {
            return new FreeApp[size];
        }
    };
}
