/*
 * Stores the locked packages as a string set under "locked_app" and the pattern under "password".
 * Each change to the locked list reads the set into a new list, edits that list and writes a fresh
 * HashSet back with commit. Callers therefore always work on copies, and no order is kept.
 */
package control.remote.mydroid.com.myappslocker.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the locked package names and the lock pattern in the "MyPreferences" file, where
 * SplashActivity also reads "is_password_set".
 */
public class SharedPreference {
    public static final String PREFS_NAME = "MyPreferences";
    public static final String LOCKED_APP = "locked_app";
    public static final String PASSWORD = "password";

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void addLocked(Context context, String packageName) {
        List<String> locked = getLocked(context);
        // A duplicate is dropped and nothing is written for it, so adding a package twice leaves
        // one entry.
        if (!locked.contains(packageName)) {
            locked.add(packageName);
            saveLocked(context, locked);
        }
    }

    public void removeLocked(Context context, String packageName) {
        List<String> locked = getLocked(context);
        // remove returns false for a package that was not listed, and the file is then left alone.
        if (locked.remove(packageName)) {
            saveLocked(context, locked);
        }
    }

    private void saveLocked(Context context, List<String> locked) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // A new HashSet is written rather than an edited version of the set getStringSet returned,
        // which callers must not modify.
        editor.putStringSet(LOCKED_APP, new HashSet<>(locked));
        editor.commit();
    }

    /**
     * Returns a copy of the locked package names, empty when none is locked.
     */
    public List<String> getLocked(Context context) {
        Set<String> locked = getPreferences(context).getStringSet(LOCKED_APP, new HashSet<String>());
        return new ArrayList<>(locked);
    }

    public void savePassword(Context context, String password) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    /**
     * Returns the saved pattern as the dots' numbers in order, or null when none is saved.
     */
    public String getPassword(Context context) {
        return getPreferences(context).getString(PASSWORD, null);
    }
}
