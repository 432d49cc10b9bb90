/*
 * Shows a full-screen PIN pad as a system overlay window and keeps it until the user enters the
 * stored four-digit PIN, opens password recovery, or leaves for the home screen. onCreate builds
 * one Myholder of shared state, adds the overlay through enablePINViewService, loads an ad into
 * it, picks a background from preferences and starts a HomeWatcher. Pad taps flow through onClick
 * into verifyPIN, which appends a digit, fills the matching dots and compares four digits with the
 * "correctPIN" preference. Delayed resets of the pad go through a Handler whose MyCallBack runs
 * them on the main thread. Every exit path ends in stopSelf, after which onDestroy removes the
 * overlay and drops pending messages.
 */
package control.remote.mydroid.com.myappslocker.service;

import android.annotation.TargetApi;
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mydroid.my.apps.locker.R;

import control.remote.mydroid.com.myappslocker.PasswordRecoveryActivity;
import control.remote.mydroid.com.myappslocker.Utils.AppLockLogEvents;
import control.remote.mydroid.com.myappslocker.Utils.HomeWatcher;
import control.remote.mydroid.com.myappslocker.Utils.OnHomePressedListener;

public class PinService extends Service implements View.OnClickListener, View.OnKeyListener {
    /**
     * What value of the handler message that makes MyCallBack stop the service; 0 is the other
     * value and means reset the pad.
     */
    private static final int MESSAGE_DESTROY_SERVICE = 1;
    /**
     * Set to the service itself in onCreate, then used to inflate the overlay layout and to build
     * the recovery Intent.
     */
    private Context context;
    /**
     * Created in onCreate before any other method reads it, so every other method assumes it is
     * non-null.
     */
    Myholder myholder;
    HomeWatcher mHomeWatcher;

    @Override
    public void onClick(View v) {
        // Each digit key passes its digit as a one-character string to verifyPIN; the view ids
        // must match those in the pin layout that enablePINViewService registers this listener on.
        switch (v.getId()) {
            case R.id.txt_zero:
                verifyPIN("0");
                break;
            case R.id.txt_one:
                verifyPIN("1");
                break;
            case R.id.txt_two:
                verifyPIN("2");
                break;
            case R.id.txt_three:
                verifyPIN("3");
                break;
            case R.id.txt_four:
                verifyPIN("4");
                break;
            case R.id.txt_five:
                verifyPIN("5");
                break;
            case R.id.txt_six:
                verifyPIN("6");
                break;
            case R.id.txt_seven:
                verifyPIN("7");
                break;
            case R.id.txt_eight:
                verifyPIN("8");
                break;
            case R.id.txt_nine:
                verifyPIN("9");
                break;
            case R.id.txt_clear:
                // Emptying the buffer at once means a digit tapped within the next 100 ms starts a
                // new PIN; the delayed message 0 then clears the buffer again and resets the dots
                // and prompt.
                myholder.enterPIN = "";
                myholder.handler.sendEmptyMessageDelayed(0, 100);
                break;
            case R.id.forgetPassword_dialoug:
                Intent passwordIntent = new Intent(context, PasswordRecoveryActivity.class);
                // NEW_TASK is required because the activity is started from a Service context
                // rather than from an activity.
                passwordIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(passwordIntent);
                AppLockLogEvents.logEvents("password_check_screen", "Forget Password", "forget_password", "");
                // Stopping the service removes the overlay in onDestroy, so the recovery screen
                // underneath becomes visible.
                stopSelf();
        }
    }

    /**
     * Stops the service when the menu key is pressed.
     *
     * @param keyCode the code of the hardware key
     * @param event   the keyevent object
     * @return returns boolean
     */

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the menu key is handled; it counts as consumed, and every other key returns false
        // so the caller can process it.
        if (keyCode==KeyEvent.KEYCODE_MENU){
            closeToHomeScreen();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Any key event, on any view this is set on, sends the user home; returning false leaves
        // the event unconsumed.
        closeToHomeScreen();
        return false;
    }

    /**
     * Leaves the locked app by launching the launcher, then stops the service so onDestroy removes
     * the overlay; the launch comes first so the overlay stays up until home is in front.
     */
    private void closeToHomeScreen() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed to start an activity from a Service.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        stopSelf();
    }

    /**
     * Holds all per-instance state of the lock screen, so onCreate, the overlay setup, click
     * handling and teardown all share one object.
     */
    public class Myholder {
        private View rootView;
        private WindowManager windowManager;
        /**
         * enterPIN is the digits typed so far and is reset to "" after a wrong attempt or a clear;
         * correctPIN is reloaded from preferences on every digit.
         */
        private String enterPIN, correctPIN;
        /**
         * Runs the delayed pad reset and the stop message; set to null by disablePINViewService,
         * so it is only valid between onCreate and teardown.
         */
        private Handler handler;
        private TextView textViewEnterPIN;
        SharedPreferences mysharedPreference;
        private ImageView imagePass1, imagePass2, imagePass3, imagePass4;
        ImageView forgetPassword;
        /**
         * Length of enterPIN after the latest digit; it picks how many dots are filled and when a
         * comparison happens.
         */
        int PinLenght;
        Bitmap bitmap;
        Vibrator mVibrator;
        RelativeLayout pin_act_relative_layout;
        WindowManager.LayoutParams params;
    }

    /**
     * Runs on the thread that created the Handler in onCreate, which lets delayed messages safely
     * touch the overlay views.
     */
    class MyCallBack implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        // Message 0 clears the buffer and restores the four empty dots and the
                        // white "enter PIN" prompt, undoing the wrong-PIN state set in verifyPIN.
                        myholder.enterPIN = "";
                        myholder.imagePass1.setBackgroundResource(R.mipmap.open_pass);
                        myholder.imagePass2.setBackgroundResource(R.mipmap.open_pass);
                        myholder.imagePass3.setBackgroundResource(R.mipmap.open_pass);
                        myholder.imagePass4.setBackgroundResource(R.mipmap.open_pass);
                        myholder.textViewEnterPIN.setText(R.string.enter_pin);
                        myholder.textViewEnterPIN.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MESSAGE_DESTROY_SERVICE:
                        stopSelf();
                        break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    }

    /**
     * This method will disable the view service
     */

    private void disablePINViewService() {
        try {
            // Called from onDestroy; each step is guarded and any Throwable is swallowed, so
            // teardown never fails even if the overlay was never added.
            mHomeWatcher.stopWatch();

            if (myholder.windowManager != null && myholder.rootView != null) {
                // removeViewImmediate detaches the overlay synchronously, so it is gone before the
                // service finishes destroying.
                myholder.windowManager.removeViewImmediate(myholder.rootView);
                // notify() must be called while holding the object's monitor or it throws
                // IllegalMonitorStateException, so it sits inside a synchronized block on the same
                // object.
                synchronized (myholder.windowManager) {
                    myholder.windowManager.notify();
                }
            }
            if (myholder.handler != null) {
                // Dropping both message kinds stops a delayed reset or stop from running on views
                // that have just been removed.
                myholder.handler.removeMessages(0);
                myholder.handler.removeMessages(MESSAGE_DESTROY_SERVICE);
                myholder.handler = null;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * This method will verify the Entered PIN
     */

    private void verifyPIN(String value) {
        // Example: with "12" buffered, tapping 3 gives "123", length 3, three filled dots and no
        // comparison yet; tapping 4 gives "1234", length 4, which is then compared with the stored
        // PIN.
        if (value != null && myholder.enterPIN != null) {
            myholder.enterPIN += value;
            myholder.PinLenght = myholder.enterPIN.length();
            switch (myholder.PinLenght) {
                case 1:
                    myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    break;
                case 2:
                    myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    myholder.imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                    break;
                case 3:
                    myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    myholder.imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                    myholder.imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                    break;
                case 4:
                    myholder.imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    myholder.imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                    myholder.imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                    myholder.imagePass4.setBackgroundResource(R.mipmap.feel_pass);
                    break;
            }
            // If no PIN was ever saved, the preference default "0000" is the PIN that unlocks.
            myholder.correctPIN = myholder.mysharedPreference.getString("correctPIN", "0000");
            // A match needs exactly four digits; stopSelf then removes the overlay and leaves the
            // locked app visible.
            if (myholder.PinLenght == 4 && myholder.enterPIN.equals(myholder.correctPIN)) {
                stopSelf();

            } else if (myholder.PinLenght >= 4) {
                myholder.enterPIN = "";
                myholder.handler.sendEmptyMessageDelayed(0, 400);
                myholder.textViewEnterPIN.setText(R.string.wrong_pin);
                myholder.textViewEnterPIN.setTextColor(getResources().getColor(R.color.primary_dark));
                myholder.mVibrator.vibrate(300);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The overlay is removed before super.onDestroy so the window does not outlive the
        // service.
        disablePINViewService();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is given out.
        return null;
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
        // A repeated start cancels a pending stop message, keeping the current overlay; the
        // overlay itself is built only once, in onCreate.
        if (myholder.handler != null) {
            myholder.handler.removeMessages(MESSAGE_DESTROY_SERVICE);
        }
        // START_STICKY asks the system to recreate the service if its process is killed, which
        // runs onCreate again and shows a new overlay.
        return START_STICKY;
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void enablePINViewService() {
        try {
            myholder.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // Trace of the final flags: below API 16 only HIDE_NAVIGATION; from 16 IMMERSIVE is
            // added; from 19 IMMERSIVE_STICKY is added too, giving all three.
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            // The window params depend only on the SDK level here: from Android O the overlay type
            // is TYPE_APPLICATION_OVERLAY, before it TYPE_SYSTEM_ERROR, both full screen over the
            // keyguard with a transparent pixel format.
            if (myholder.mysharedPreference.getBoolean("from_call", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    myholder.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSPARENT);


                } else {
                    myholder.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSPARENT);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    myholder.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSPARENT);
                } else {
                    myholder.params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSPARENT);
                }
            }
            // Pins the window to the top centre and asks for portrait orientation whatever the
            // device rotation.
            myholder.params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            myholder.params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            // For API 16 to 20 the computed flags are not applied and systemUiVisibility keeps its
            // default; below 16 and from 21 upward they are applied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            } else {
                myholder.params.systemUiVisibility = flags;
            }

            LayoutInflater inflater = LayoutInflater.from(context);
            myholder.rootView = inflater.inflate(R.layout.pin, null);
            // The view is added before its children are looked up; loading_ads in onCreate also
            // reads rootView, so this method must run first.
            myholder.windowManager.addView(myholder.rootView, myholder.params);
            myholder.textViewEnterPIN = myholder.rootView.findViewById(R.id.textViewEnterPin);
            // Builds the fade animations described in makeAnimationIncoming.
            makeAnimationIncoming();
            myholder.imagePass1 = myholder.rootView.findViewById(R.id.imagePass1);
            myholder.imagePass2 = myholder.rootView.findViewById(R.id.imagePass2);
            myholder.imagePass3 = myholder.rootView.findViewById(R.id.imagePass3);
            myholder.imagePass4 = myholder.rootView.findViewById(R.id.imagePass4);
            TextView zero = myholder.rootView.findViewById(R.id.txt_zero);
            TextView one = myholder.rootView.findViewById(R.id.txt_one);
            TextView two = myholder.rootView.findViewById(R.id.txt_two);
            TextView three = myholder.rootView.findViewById(R.id.txt_three);
            TextView four = myholder.rootView.findViewById(R.id.txt_four);
            TextView five = myholder.rootView.findViewById(R.id.txt_five);
            TextView six = myholder.rootView.findViewById(R.id.txt_six);
            TextView seven = myholder.rootView.findViewById(R.id.txt_seven);
            TextView eight = myholder.rootView.findViewById(R.id.txt_eight);
            TextView nine = myholder.rootView.findViewById(R.id.txt_nine);
            TextView clear = myholder.rootView.findViewById(R.id.txt_clear);
            myholder.forgetPassword = myholder.rootView.findViewById(R.id.forgetPassword_dialoug);
            myholder.pin_act_relative_layout = myholder.rootView.findViewById(R.id.relativeLayout_pin_service);
            zero.setOnClickListener(this);
            one.setOnClickListener(this);
            two.setOnClickListener(this);
            three.setOnClickListener(this);
            four.setOnClickListener(this);
            five.setOnClickListener(this);
            six.setOnClickListener(this);
            seven.setOnClickListener(this);
            eight.setOnClickListener(this);
            nine.setOnClickListener(this);
            clear.setOnClickListener(this);
            myholder.forgetPassword.setOnClickListener(this);
            // This listener consumes every key the overlay root receives, the back key included,
            // and sends the user to the home screen.
            myholder.rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    closeToHomeScreen();
                    return true;
                }
            });

        } catch (Exception e) {
            // No lock screen could be shown, e.g. without the overlay permission: leave the locked app.
            closeToHomeScreen();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself serves as the Context for inflation and for starting activities.
        context = PinService.this;
        myholder = new Myholder();
        // enterPIN must start as "" rather than null, because verifyPIN ignores input while it is
        // null.
        myholder.enterPIN = "";
        myholder.correctPIN = "";
        myholder.mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        myholder.mysharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        // The Handler must exist before the overlay is shown, because pad clicks post messages to
        // it.
        myholder.handler = new Handler(new MyCallBack());
        // Order matters: enablePINViewService sets rootView and pin_act_relative_layout, which
        // loading_ads and the background code below read.
        enablePINViewService();
        loading_ads();
        if (myholder.mysharedPreference.getBoolean("gallery_image", false)) {
            try {
                // decodeFile returns null for a missing or unreadable path, so getWidth then
                // throws and the catch below falls back to the built-in wallpaper.
                myholder.bitmap = BitmapFactory.decodeFile(myholder.mysharedPreference.getString("imagepath", ""));
                int width = myholder.bitmap.getWidth();
                int height = myholder.bitmap.getHeight();
                float newWidth = 600;
                float newHeight = 600;
                Matrix matrix = new Matrix();
                // Scales each side to 600 pixels whatever the aspect ratio; for example a 1200x800
                // image gets factors 0.5 and 0.75, becomes 600x600, and is then turned 90 degrees.
                float scaleWidth = newWidth / width;
                float scaleHeight = newHeight / height;
                matrix.postScale(scaleWidth, scaleHeight);
                matrix.postRotate(90);
                Bitmap resizedBitmap = Bitmap.createBitmap(
                        myholder.bitmap, 0, 0, width, height, matrix, true);
                BitmapDrawable background = new BitmapDrawable(resizedBitmap);
                myholder.pin_act_relative_layout.setBackgroundDrawable(background);
            } catch (Exception e) {
                try {
                    // Any failure in loading the gallery image falls back to the chosen stock
                    // wallpaper; a failure there too leaves the layout's own background.
                    set_wallpaper();
                } catch (Exception ignored) {
                }
            }
        } else {
            try {
                set_wallpaper();
            } catch (Exception ignored) {
            }
        }
        // Pressing or long-pressing home stops the service, and onDestroy removes the overlay;
        // disablePINViewService calls stopWatch to end this watch.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                stopSelf();
            }

            @Override
            public void onHomeLongPressed() {
                stopSelf();
            }
        });
        mHomeWatcher.startWatch();
    }


    private void loading_ads() {
        // Requires rootView from enablePINViewService; the adView id must exist in the pin layout.
        AdView adView = myholder.rootView.findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adView.loadAd(adRequest.build());
    }

    private void set_wallpaper() {
        // Positions 0 to 7 select background1 to background8, defaulting to 0; any other stored
        // value leaves the background unchanged.
        switch (myholder.mysharedPreference.getInt("wallpaper_positions", 0)) {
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

    /**
     * Builds a 600 ms fade-in (alpha 0 to 1) and a 600 ms fade-out (alpha 1 to 0), each given a
     * listener whose callbacks are empty.
     */
    private void makeAnimationIncoming() {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(600);
        Animation anim2 = new AlphaAnimation(1.0f, 0.0f);
        anim2.setDuration(600);
        anim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

            }
        });
        anim2.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {

            }
        });
    }
}
