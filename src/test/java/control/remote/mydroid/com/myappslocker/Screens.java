/*
 * Each helper acts on a live activity or view. next takes the newest started intent off the
 * shadow's queue, so a second call without a new start gives null.
 */
package control.remote.mydroid.com.myappslocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.takwolf.android.lock9.Lock9View;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as a user would: tap views and draw patterns.
 */
final class Screens {

    private Screens() {
    }

    /** Starts the app from its launcher and returns the intent of the screen it opens after 1 s. */
    static Intent launch(Context context) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Runs the splash's posted work that falls due within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The class name of the screen that the activity opened last, or null. */
    static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Expects an explicit intent; one with no component would throw here.
        return next == null ? null : next.getComponent().getClassName();
    }

    static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /**
     * Same as above, for a view tree not reached through an activity.
     */
    static void tap(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).performClick();
        }
    }

    /** Draws a pattern such as "1235" across the view's dots, numbered 1 to 9 row by row. */
    static void draw(Lock9View view, String pattern) {
        if (view.getWidth() == 0) {
            // An unmeasured view is 0 wide, so every dot centre would be 0. At 300 by 300 the
            // centres fall at 50, 150 and 250.
            view.layout(0, 0, 300, 300);
        }
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            int dot = pattern.charAt(i) - '1';
            // Uses the same centre formula as the pattern view: "5" is dot 4, giving x = 1.5 × 300
            // / 3 = 150 and y = 150.
            float x = (dot % 3 + 0.5f) * view.getWidth() / 3f;
            float y = (dot / 3 + 0.5f) * view.getHeight() / 3f;
            // All events share one timestamp. The first point presses, later ones move, and the
            // last also lifts to end the pattern.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            if (i == pattern.length() - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
