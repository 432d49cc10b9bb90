/*
 * Drives the main screen under Robolectric. Fake packages go into the shadow package manager, the
 * activity is built with its app-list task run inline, and the tests read the shown rows, tap
 * switches and check the preference values written. Some tests build the next screen from the
 * intent a tap starts, to see a setting carry over to the PIN screen.
 */
package control.remote.mydroid.com.myappslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.mydroid.my.apps.locker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import control.remote.mydroid.com.myappslocker.Utils.SharedPreference;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The asserts read the switch and PIN keys back from this default store, so it must be the one
     * the screens write to.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Reads each row's label through its bound view holder, so every row must be laid out. A row
     * off the screen gives a null holder, and this throws.
     */
    private List<String> shownNames(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            names.add(((TextView) row.itemView.findViewById(R.id.applicationName)).getText().toString());
        }
        return names;
    }

    private MainActivity openMain() {
        // The app list loads at once instead of on AsyncTask's pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the executor inline, the task's result is still posted to the paused main looper.
        // Idling delivers it, so the adapter is filled before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Every action adds the same component, packageName plus ".Main". A package with two actions
     * gets one activity with two filters, and a package with none gets no launcher activity at
     * all.
     */
    private void install(String packageName, String label, boolean system, String... actions) throws Exception {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        packages.installPackage(info);
        for (String action : actions) {
            ComponentName activity = new ComponentName(packageName, packageName + ".Main");
            packages.addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(action);
            // MAIN pairs with LAUNCHER so the app counts as launchable. Other actions take
            // DEFAULT, the category that implicit intents must match.
            filter.addCategory(action.equals(Intent.ACTION_MAIN) ? Intent.CATEGORY_LAUNCHER : Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(activity, filter);
        }
    }

    @Test
    public void theAppListShowsLockableAppsOnceSortedAndTheirSwitchesLockThem() throws Exception {
        // Daemon has no launcher entry and must be left out, and camera answers two actions yet
        // must show once. Lower-case camera sorts before Settings, which a case-sensitive compare
        // would not do, since 'S' comes before 'c'. System apps are kept.
        install("com.example.notes", "Zebra notes", false, Intent.ACTION_MAIN);
        install("com.example.daemon", "Daemon", false);
        install("com.android.settings", "Settings", true, Intent.ACTION_MAIN);
        install("com.android.camera", "camera", true, Intent.ACTION_MAIN, MediaStore.ACTION_IMAGE_CAPTURE);

        MainActivity main = openMain();
        assertEquals(Arrays.asList("camera", "Settings", "Zebra notes"), shownNames(main));

        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        // Position 2 is Zebra notes in the sorted list. Clicking its switch twice first locks the
        // package and then removes it again.
        SwitchCompat lock = (SwitchCompat) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.lockSwitch);
        lock.performClick();
        assertEquals(Arrays.asList("com.example.notes"), new SharedPreference().getLocked(context));
        lock.performClick();
        assertTrue(new SharedPreference().getLocked(context).isEmpty());
    }

    @Test
    public void aPhoneWithoutCameraOrSmsAppStillListsItsApps() throws Exception {
        install("com.example.notes", "Zebra notes", false, Intent.ACTION_MAIN);
        // No app here answers the image-capture action, and the list must still fill.
        install("com.android.gallery3d", "Gallery", true, Intent.ACTION_MAIN);
        assertEquals(Arrays.asList("Gallery", "Zebra notes"), shownNames(openMain()));
    }

    @Test
    public void theIncomingCallSwitchStoresItsStateAndAsksForThePhoneState() {
        MainActivity main = openMain();
        Screens.tap(main, R.id.incomming_call_switch);
        // Here and below, each default is the opposite of the expected value, so the assert fails
        // if the key was never written.
        assertTrue(preferences.getBoolean("incomming_call", false));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        // Tapping the top layout writes the same key back to false.
        Screens.tap(main, R.id.toplayout);
        assertFalse(preferences.getBoolean("incomming_call", true));
    }

    @Test
    public void theLockTypeSwitchesChooseBetweenPinAndPattern() {
        MainActivity main = openMain();
        Screens.tap(main, R.id.lock_type);
        // Lets anything the lock-type tap posted run before the two switches are used.
        shadowOf(Looper.getMainLooper()).idle();

        // The two switches exclude each other: one tap stores the choice in pinswitch and unchecks
        // the other switch.
        Screens.tap(main, R.id.patternswitch);
        assertFalse(preferences.getBoolean("pinswitch", true));
        assertFalse(((SwitchCompat) main.findViewById(R.id.pinswitch)).isChecked());

        Screens.tap(main, R.id.pinswitch);
        assertTrue(preferences.getBoolean("pinswitch", false));
        assertFalse(((SwitchCompat) main.findViewById(R.id.patternswitch)).isChecked());
    }

    @Test
    public void theChosenWallpaperIsShownBehindThePinScreen() {
        MainActivity main = openMain();
        Screens.tap(main, R.id.wallpaper);
        Intent next = shadowOf(main).getNextStartedActivity();
        Fullscreen_wallz wallpapers = Robolectric.buildActivity(Fullscreen_wallz.class, next).setup().get();

        // One step forward from position 0 stores 1, and the wallpaper screen closes on set.
        Screens.tap(wallpapers, R.id.forwardbtn, R.id.set_wallpaper);
        assertEquals(1, preferences.getInt("wallpaper_positions", 0));
        assertTrue(wallpapers.isFinishing());

        // A fresh PIN screen reads the stored position and shows background2 for position 1.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        assertEquals(R.mipmap.background2,
                shadowOf(pin.findViewById(R.id.pin_act_relative_layout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aPinChangedFromTheMainScreenUnlocksTheApp() {
        MainActivity main = openMain();
        Screens.tap(main, R.id.change_pin);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("from_main_act", false));

        PinSetActivity pinSet = Robolectric.buildActivity(PinSetActivity.class, next).setup().get();
        // The first four digits are the new PIN, and the next four with OK confirm it. The
        // matching pair stores 5678.
        Screens.tap(pinSet, R.id.number5, R.id.number6, R.id.number7, R.id.number8);
        Screens.tap(pinSet, R.id.number5, R.id.number6, R.id.number7, R.id.number8, R.id.pinOk);
        assertTrue(pinSet.isFinishing());
        assertEquals("5678", preferences.getString("correctPIN", null));

        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        // Four digits unlock with no OK tap, opening the main screen.
        Screens.tap(pin, R.id.txt_five_act, R.id.txt_six_act, R.id.txt_seven_act, R.id.txt_eight_act);
        assertEquals(MainActivity.class.getName(), Screens.next(pin));
    }
}
