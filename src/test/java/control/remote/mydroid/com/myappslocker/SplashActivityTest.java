/*
 * Checks where the splash screen sends the user. Each launch builds the splash from the launcher
 * intent and reads the screen it starts after one second. A test can launch twice, since each call
 * builds a fresh splash and pops its own intent. The first-run test also checks the watcher
 * service and the repeating alarm.
 */
package control.remote.mydroid.com.myappslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import control.remote.mydroid.com.myappslocker.services.AlarmReceiver;
import control.remote.mydroid.com.myappslocker.services.AppCheckServices;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String launch() {
        Intent next = Screens.launch(context);
        // Null means the splash started nothing within the second.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartOpensPatternSetupStartsWatcherAndSetsAlarm() {
        // With the overlay permission granted, the splash goes straight on.
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(PasswordSetActivity.class.getName(), launch());

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AppCheckServices.class.getName(), service.getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 21600000 ms is a six-hour repeat interval.
        assertEquals(21600000L, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aSetPasswordOpensThePinOrThePatternScreen() {
        ShadowSettings.setCanDrawOverlays(true);
        // The password flag lives in the MyPreferences file, not the default store where pinswitch
        // is read. With pinswitch absent, the PIN screen is chosen.
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("is_password_set", true).commit();
        assertEquals(PinActivity.class.getName(), launch());

        // Only an explicit false for pinswitch switches the launch to the pattern screen.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pinswitch", false).commit();
        assertEquals(PasswordActivity.class.getName(), launch());
    }

    @Test
    public void withoutOverlayPermissionItAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        // No screen starts; the splash waits on the permission dialog instead.
        assertEquals(null, launch());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Give Permission", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void manageSpaceClosesAtOnce() {
        assertTrue(Robolectric.buildActivity(ManageSpaceActivity.class).setup().get().isFinishing());
    }
}
