/*
 * Holds what the lock list shows for one installed package: its label, package name, version and
 * icon, all filled through setters. A helper asks the package manager how to launch the package.
 */
package control.remote.mydroid.com.myappslocker.Data;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One installed app in the list of apps to lock.
 */
public class AppInfo {
    private String name;
    /**
     * The adapter stores and compares this string in the locked list, and getLaunchIntent looks it
     * up.
     */
    private String packageName;
    private String versionName;
    private int versionCode;
    private Drawable icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /**
     * The package manager's launch intent for this package, or null when it has none.
     */
    public Intent getLaunchIntent(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
