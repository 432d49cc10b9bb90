/*
 * Checks the background locking under Robolectric: the AppCheckServices watcher starting and
 * stopping the PIN and pattern overlay services as apps come and go, and the overlays accepting
 * the stored PIN or pattern. It also covers the fallback to the home screen when a window cannot
 * be added, leaving for recovery or on Home, the phone-state lock and the keep-alive alarm.
 * Foreground apps are faked through the shadow UsageStatsManager. The watcher decides on its own
 * timer thread, so its service starts are awaited in real time.
 */
package control.remote.mydroid.com.myappslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.mydroid.my.apps.locker.R;
import com.takwolf.android.lock9.Lock9View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import control.remote.mydroid.com.myappslocker.Utils.SharedPreference;
import control.remote.mydroid.com.myappslocker.service.Pattern_service;
import control.remote.mydroid.com.myappslocker.service.PinService;
import control.remote.mydroid.com.myappslocker.services.AlarmReceiver;
import control.remote.mydroid.com.myappslocker.services.AppCheckServices;

@RunWith(RobolectricTestRunner.class)
public class BackgroundLockTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowApplication application = shadowOf(context);
    /**
     * Default preferences, where the tests put "pinswitch", "correctPIN" and "incomming_call" and
     * read "from_call"; they are separate from SharedPreference's "MyPreferences" file.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    private ServiceController<AppCheckServices> watcher;
    /**
     * Grows by one per bringToFront call, so each faked usage record is newer than every record
     * before it.
     */
    private long lastUsed;

    @Before
    public void setUp() {
        // previousApp is static and outlives each test, so it is cleared here to keep one test's
        // state out of the next.
        AppCheckServices.previousApp = "";
    }

    @After
    public void stopWatcher() {
        if (watcher != null) {
            // Destroyed after each test, so the watcher started in one test does not keep running
            // into the next.
            watcher.destroy();
        }
    }

    private void bringToFront(String packageName) {
        // With last-used times 1, 2, 3 and so on, the package given last is always the most
        // recently used one in the daily stats.
        lastUsed++;
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setLastTimeUsed(lastUsed).build());
    }

    /** Waits for the watcher's timer thread to start or stop a service, as wanted. */
    private Intent awaitService(boolean started) {
        // Up to 100 rounds of idling the main looper, checking and sleeping 20 ms, about two
        // seconds in all, before it gives up with null.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = started ? application.getNextStartedService() : application.getNextStoppedService();
            if (intent != null) {
                return intent;
            }
            pause(20);
        }
        return null;
    }

    /** Real time, for the watcher's timer thread: Robolectric's SystemClock.sleep only moves its clock. */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private String className(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private View overlay() {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        // The most recently added window view, or null once none is left.
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    @Test
    public void theWatcherLocksALockedAppInFrontOnceAndUnlocksWhenItLeaves() {
        new SharedPreference().addLocked(context, "com.example.bank");
        bringToFront("com.example.bank");
        watcher = Robolectric.buildService(AppCheckServices.class).create();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 51 is posted and is also the one used for the watcher's foreground start.
        assertNotNull(shadowOf(notifications).getNotification(51));
        assertEquals(51, shadowOf(watcher.get()).getLastForegroundNotificationId());

        assertEquals(PinService.class.getName(), className(awaitService(true)));
        // After 300 ms more with the bank app still in front, a second start of PinService would
        // show here, and none must.
        pause(300);
        assertNull(application.getNextStartedService());

        bringToFront("com.example.news");
        // Leaving the locked app stops both overlay services and clears previousApp, whichever
        // overlay was shown.
        assertEquals(PinService.class.getName(), className(awaitService(false)));
        assertEquals(Pattern_service.class.getName(), className(awaitService(false)));
        assertEquals("", AppCheckServices.previousApp);

        // With "pinswitch" turned off, the next lock uses the pattern overlay rather than the PIN
        // one.
        preferences.edit().putBoolean("pinswitch", false).commit();
        bringToFront("com.example.bank");
        assertEquals(Pattern_service.class.getName(), className(awaitService(true)));
    }

    @Test
    public void thePinOverlayUnlocksWithTheStoredPin() {
        preferences.edit().putString("correctPIN", "1357").commit();
        ServiceController<PinService> controller = Robolectric.buildService(PinService.class).create();
        View overlay = overlay();

        // Four taps of one give "1111", which differs from "1357", so the prompt reads "Wrong PIN"
        // and the service keeps running.
        Screens.tap(overlay, R.id.txt_one, R.id.txt_one, R.id.txt_one, R.id.txt_one);
        assertEquals("Wrong PIN", ((TextView) overlay.findViewById(R.id.textViewEnterPin)).getText().toString());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        Screens.tap(overlay, R.id.txt_one, R.id.txt_three, R.id.txt_five, R.id.txt_seven);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // Destroying the service must take its overlay window away.
        controller.destroy();
        assertNull(overlay());
    }

    /** A window manager that refuses overlays, as the phone does without the overlay permission. */
    @Implements(value = WindowManagerImpl.class, isInAndroidSdk = false)
    public static class ShadowDeniedOverlay extends ShadowWindowManagerImpl {
        @Implementation
        @Override
        public void addView(View view, ViewGroup.LayoutParams layoutParams) {
            // Every addView throws, whatever view or parameters it is given.
            throw new WindowManager.BadTokenException("permission denied for window type 2038");
        }
    }

    @Test
    @Config(shadows = ShadowDeniedOverlay.class)
    public void aLockOverlayThatCannotBeShownSendsTheUserHome() {
        ServiceController<PinService> pin = Robolectric.buildService(PinService.class).create();
        // Each overlay service, unable to add its window, starts the home screen and stops itself.
        assertTrue(application.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(shadowOf(pin.get()).isStoppedBySelf());

        ServiceController<Pattern_service> pattern = Robolectric.buildService(Pattern_service.class).create();
        assertTrue(application.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(shadowOf(pattern.get()).isStoppedBySelf());
    }

    @Test
    public void forgotOnThePinOverlayOpensRecovery() {
        ServiceController<PinService> controller = Robolectric.buildService(PinService.class).create();
        Screens.tap(overlay(), R.id.forgetPassword_dialoug);
        Intent next = application.getNextStartedActivity();
        assertEquals(PasswordRecoveryActivity.class.getName(), className(next));
        // A service has no task of its own, so an activity started from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void thePatternOverlayUnlocksWithTheSavedPattern() {
        new SharedPreference().savePassword(context, "2589");
        ServiceController<Pattern_service> controller = Robolectric.buildService(Pattern_service.class).create();
        Lock9View lock9View = (Lock9View) overlay().findViewById(R.id.lock_9_view);

        // "2586" differs from the saved "2589" in its last dot, so a toast is shown and the
        // overlay stays.
        Screens.draw(lock9View, "2586");
        assertEquals("Wrong Pattern Try Again", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        Screens.draw(lock9View, "2589");
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void homeClosesTheOverlay() {
        ServiceController<PinService> controller = Robolectric.buildService(PinService.class).create();
        // The same broadcast and "homekey" reason that HomeWatcher maps to onHomePressed; idling
        // the looper delivers it.
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    private void phone(String state) {
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // Idling delivers the broadcast to registered receivers before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRingingPhoneIsLockedUntilIdleWhenChosen() {
        preferences.edit().putBoolean("incomming_call", true).commit();
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        // With "incomming_call" set, ringing marks "from_call" and starts the PIN overlay.
        assertTrue(preferences.getBoolean("from_call", false));
        assertEquals(PinService.class.getName(), className(application.getNextStartedService()));

        // PinService is made to appear in the activity manager's running list, and going idle then
        // stops it and clears "from_call".
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, PinService.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(PinService.class.getName(), className(application.getNextStoppedService()));
        assertFalse(preferences.getBoolean("from_call", true));

        preferences.edit().putBoolean("incomming_call", false).commit();
        // With the option off, ringing starts nothing.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertNull(application.getNextStartedService());
    }

    @Test
    public void theKeepAliveAlarmStartsTheWatcher() {
        // Sent straight to AlarmReceiver; after idling, its start of AppCheckServices is recorded.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCheckServices.class.getName(), className(application.getNextStartedService()));
    }
}
