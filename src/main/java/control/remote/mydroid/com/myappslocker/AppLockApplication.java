package control.remote.mydroid.com.myappslocker;

import android.app.Application;

/**
 * Main Application class
 */

public class AppLockApplication extends Application {

    /**
     * AppLockApplication instance
     */
    private static AppLockApplication appInstance;

    /**
     * Runs once per process, before any activity, service or receiver is created, so getInstance
     * returns null only before this point.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // assign instance to AppLockApplication
        appInstance = this;
    }

    /**
     * Returns current instance of AppLockApplication
     *
     * @return current instance of AppLockApplication
     */
    public static synchronized AppLockApplication getInstance() {
        return appInstance;
    }
}
