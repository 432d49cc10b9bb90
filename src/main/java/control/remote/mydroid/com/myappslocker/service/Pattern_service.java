/*
 * Shows a full-screen pattern lock as an overlay window and keeps it up until the right pattern is
 * drawn or Home is pressed. onCreate builds the overlay through Patternview, then sets its
 * background from a gallery image or a stock wallpaper, then starts a HomeWatcher. Every exit path
 * calls stopSelf, and onDestroy then removes the overlay and stops watching. All views,
 * preferences and window parameters live in one Myholder instance shared by the lifecycle methods
 * and the listener callbacks. The stored pattern is read through SharedPreference.getPassword on
 * each attempt and compared as a string.
 */
package control.remote.mydroid.com.myappslocker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mydroid.my.apps.locker.R;
import com.takwolf.android.lock9.Lock9View;

import control.remote.mydroid.com.myappslocker.PasswordRecoveryActivity;
import control.remote.mydroid.com.myappslocker.Utils.AppLockLogEvents;
import control.remote.mydroid.com.myappslocker.Utils.HomeWatcher;
import control.remote.mydroid.com.myappslocker.Utils.OnHomePressedListener;
import control.remote.mydroid.com.myappslocker.Utils.SharedPreference;

public class Pattern_service extends Service {
    /**
     * Created in onCreate and stopped in onDestroy; its callbacks end the service on a Home press
     * or long press.
     */
    HomeWatcher mHomeWatcher;
    Myholder myholder;
    private Context context;

    @Override
    public void onCreate() {

        super.onCreate();
        // context is this service and is used to inflate the overlay and to launch the recovery
        // activity, so it must be set before Patternview runs.
        context = this;
        myholder = new Myholder();
        // Both preference helpers must exist before Patternview, which reads from_call and wires a
        // callback that checks the stored pattern.
        myholder.sharedPreference = new SharedPreference();
        myholder.mysharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // Patternview must run before the background code below, because it assigns
        // pin_act_relative_layout, which both the gallery path and set_wallpaper draw on.
        Patternview();
        try {

            if (myholder.mysharedPreference.getBoolean("gallery_image", false)) {
                try {
                    // If the path is empty or unreadable, decodeFile returns null, getWidth then
                    // throws, and the catch falls back to set_wallpaper.
                    myholder.bitmap = BitmapFactory.decodeFile(myholder.mysharedPreference.getString("imagepath", ""));

                    int width = myholder.bitmap.getWidth();
                    int height = myholder.bitmap.getHeight();
                    // Scales to a fixed 600 by 600 regardless of aspect ratio; a 1200 by 1800
                    // image gets factors 0.5 and about 0.333, so both sides come out at 600 before
                    // the 90 degree turn.
                    int newWidth = 600;
                    int newHeight = 600;
// calculate the scale
                    float scaleWidth = ((float) newWidth) / width;
                    float scaleHeight = ((float) newHeight) / height;
// createa matrix for the manipulation
                    Matrix matrix = new Matrix();
// resize the bit map
                    matrix.postScale(scaleWidth, scaleHeight);
// rotate the Bitmap
                    matrix.postRotate(90);
// recreate the new Bitmap
                    Bitmap resizedBitmap = Bitmap.createBitmap(myholder.bitmap, 0, 0, width, height, matrix, true);

                    BitmapDrawable drawable = new BitmapDrawable(resizedBitmap);

                    myholder.pin_act_relative_layout.setBackgroundDrawable(drawable);
                } catch (Exception e) {
                    set_wallpaper();
                }

            } else {
                set_wallpaper();
            }
        } catch (Exception ignored) {

        }
        // The vibrator is fetched after Patternview, which works because the pattern callback only
        // uses it when a wrong pattern is drawn later.
        myholder.mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        mHomeWatcher = new HomeWatcher(Pattern_service.this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Stopping the service triggers onDestroy, which takes the overlay off the screen.
                Pattern_service.this.stopSelf();
            }

            public void onHomeLongPressed() {
                Pattern_service.this.stopSelf();

            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and shows the lock overlay anew.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only runs when started.
        return null;
    }

    private void Patternview() {

        myholder.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        boolean fromCall = myholder.mysharedPreference.getBoolean("from_call", false);
        if (fromCall) {

            // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions
            // use TYPE_SYSTEM_ERROR, which sits above other windows.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                myholder.params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSPARENT);
            } else {
                myholder.params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSPARENT);
            }
        } else {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                myholder.params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSPARENT);
            } else {
                myholder.params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                        PixelFormat.TRANSPARENT);
            }

        }

        // The overlay fills the screen, is pinned to the top and is forced to portrait whatever
        // the device orientation.
        myholder.params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        myholder.params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Inflated with no parent because the WindowManager, not a view hierarchy, hosts this
        // view.
        myholder.Patternview = LayoutInflater.from(context).inflate(R.layout.popup_unlock, null);
        final AdView mAdView = myholder.Patternview.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        Lock9View lock9View = myholder.Patternview.findViewById(R.id.lock_9_view);
        ImageView imageView = myholder.Patternview.findViewById(R.id.forgetPassword);
        myholder.pin_act_relative_layout = myholder.Patternview.findViewById(R.id.relativeLayout_pattern_service);
        lock9View.setCallBack(new Lock9View.CallBack() {

            @Override
            public void onFinish(String password) {


                // The drawn pattern arrives as a string and unlocks only if it equals the stored
                // value exactly; a null stored value never matches, since equals is called on the
                // drawn string.
                if (password.equals(myholder.sharedPreference.getPassword(context))) {

                    Pattern_service.this.stopSelf();
                } else {
                    // A wrong pattern vibrates for 300 ms, shows a toast and logs the event,
                    // leaving the overlay up for another try.
                    myholder.mVibrator.vibrate(300);
                    Toast.makeText(getApplicationContext(), "Wrong Pattern Try Again", Toast.LENGTH_SHORT).show();
                    AppLockLogEvents.logEvents("password_check_screen", "Wrong Password", "wrong_password", "");
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, PasswordRecoveryActivity.class);
                // NEW_TASK is needed because a Service has no activity task to launch into.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // The service stops so the overlay gives way to the recovery screen.
                Pattern_service.this.stopSelf();
                AppLockLogEvents.logEvents("password_check_screen", "Forget Password", "forget_password", "");
            }
        });

        // Hidden right after wiring, so the recovery listener cannot be tapped while the icon
        // stays gone.
        imageView.setVisibility(View.GONE);
        try {
            myholder.windowManager.addView(myholder.Patternview, myholder.params);
        } catch (Exception e) {
            // No lock screen could be shown, e.g. without the overlay permission: leave the locked app.
            startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Pattern_service.this.stopSelf();
        }


    }

    private void set_wallpaper() {

        // The index defaults to 0, the first stock background; values outside 0 to 7 match no case
        // and leave the inflated layout's own background.
        int wallpaper_position = myholder.mysharedPreference.getInt("wallpaper_positions", 0);
        switch (wallpaper_position) {
            case 0:

                myholder.pin_act_relative_layout.setBackgroundResource(R.mipmap.background1);
                break;
            case 1:
                myholder.pin_act_relative_layout.setBackgroundResource(R.mipmap.background2);
                break;
            case 2:
                myholder.pin_act_relative_layout.setBackgroundResource(R.mipmap.background3);
                break;
            case 3:
                myholder.pin_act_relative_layout.setBackgroundResource(R.mipmap.background4);
                break;
            case 4:
                myholder.pin_act_relative_layout.setBackgroundResource(R.mipmap.background5);
                break;
            case 5:
                myholder.pin_act_relative_layout.setBackgroundResource(R.mipmap.background6);
                break;
            case 6:
                myholder.pin_act_relative_layout.setBackgroundResource(R.mipmap.background7);
                break;
            case 7:
                myholder.pin_act_relative_layout.setBackgroundResource(R.mipmap.background8);
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Both null checks cover the case where Patternview failed before the view or the
            // window manager was assigned.
            if (myholder.windowManager != null) {
                if (myholder.Patternview != null) {
                    myholder.windowManager.removeViewImmediate(myholder.Patternview);
                    // notify must be called while holding the window manager's monitor, or it
                    // throws IllegalMonitorStateException; it wakes any thread waiting on that
                    // object.
                    synchronized (myholder.windowManager)
                    {
                        myholder.windowManager.notify();
                    }

                }
            }
            // An exception during removal skips this call too, since both share one try block that
            // swallows failures.
            mHomeWatcher.stopWatch();
        } catch (Exception ignored) {

        }

    }

    /**
     * Non-static holder for the overlay's shared state; its fields are filled by onCreate and
     * Patternview and read by the callbacks and onDestroy.
     */
    public class Myholder {
        Vibrator mVibrator;
        SharedPreference sharedPreference;
        Bitmap bitmap;
        SharedPreferences mysharedPreference;
        View Patternview;
        RelativeLayout pin_act_relative_layout;
        WindowManager.LayoutParams params;
        private WindowManager windowManager;
    }
}
