/*
 * Runs in the background and, about every 100 ms, checks whether a package from the saved locked
 * list is in the foreground. When one newly comes forward, it starts the PIN or pattern lock
 * service. When none is in the foreground, it stops both lock services. The static currentApp and
 * previousApp are shared between the timer task and the hide path; previousApp keeps the lock from
 * being restarted on every tick for the same app.
 */
package control.remote.mydroid.com.myappslocker.services;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import control.remote.mydroid.com.myappslocker.Utils.NOtificationHelper;
import control.remote.mydroid.com.myappslocker.Utils.SharedPreference;
import control.remote.mydroid.com.myappslocker.service.Pattern_service;
import control.remote.mydroid.com.myappslocker.service.PinService;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class AppCheckServices extends Service {

	public static final String TAG = "AppCheckServices";

	/**
	 * Set by isConcernedAppIsInForeground only when a locked package is found; it keeps its last
	 * value otherwise.
	 */
	public static String currentApp = "";
	/**
	 * Empty means no lock is raised. It is filled after a lock service is started and cleared when
	 * no locked app is in the foreground.
	 */
	public static String previousApp = "";

	private WindowManager windowManager;

	private InterstitialAd interstitialAd;

	ImageView imageView;
	WindowManager.LayoutParams params;

	private Dialog dialog;
	private TextView textViewEnterPIN;
	private ImageView imagePass1;
	private ImageView imagePass2;
	private ImageView imagePass3;
	private ImageView imagePass4;
	private String enterPIN;
	private String correctPIN;
	private Context context = null;
	/**
	 * Timer
	 */
	private Timer timer;
	private static final int MESSAGE_DESTROY_SERVICE = 0x1;

	private Handler handler;

	List<String> pakageName;

	private AdRequest adrequest;

	View Pinview;
	View Patternview;
	SharedPreference sharedPreference;
	int PinLenght;

	SharedPreferences mysharedPreference;
	NOtificationHelper helper;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Default preferences hold the "pinswitch" flag read by showUnlockDialog.
		mysharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		context = getApplicationContext();

		// On Android O and later the service is put in the foreground with a notification;
		// startForeground uses notification id 51.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notification_for_oreo();
		}

		sharedPreference = new SharedPreference();
		if (sharedPreference != null) {
			pakageName = sharedPreference.getLocked(AppCheckServices.this.context);
		}

		handler = new Handler();
		timer = new Timer(TAG);
		// The first check runs after 100 ms and then repeats every 100 ms on the timer's own
		// thread, not the main thread.
		timer.schedule(updateTask, 100L, 100L);
	}

	private void notification_for_oreo() {
		helper = new NOtificationHelper(context);
		Notification.Builder builder = helper.get_Edmt_channel_Notification("App Lock ", "Protect your Privacy");
		startForeground(51, builder.build());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed, so the polling
		// resumes.
		return START_STICKY;
	}

	private TimerTask updateTask = new TimerTask() {
		@Override
		public void run() {

			// The locked list is reloaded on every tick, so changes to it apply within about 100
			// ms.
			if (sharedPreference != null) {
				// get PackageName from sharedPreference
				pakageName = sharedPreference.getLocked(AppCheckServices.this.context);
			}

			// show password input dialog
			if (isConcernedAppIsInForeground()) {
				// The lock is started once per arrival of a locked app. For example, if "com.a"
				// stays in front, the first tick starts the lock and sets previousApp to "com.a",
				// and later ticks skip.
				if (!currentApp.matches(previousApp)) {
					showUnlockDialog();
					previousApp = currentApp;
				}

			} else {
				/** hide the unlock dialog if concerned app is not in foreground */
				if (!previousApp.isEmpty()) {
					// A lock was raised for the app that has left the foreground. Hiding is posted
					// to the main thread because this code runs on the timer thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideUnlockDialog();
						}
					});
				}
				// Clearing this on every non-locked tick lets the same app be locked again the
				// next time it comes forward.
				previousApp = "";
			}

		}
	};

	/**
	 * Chooses the lock screen from the "pinswitch" preference. A missing value counts as true,
	 * which starts PinService; false starts Pattern_service.
	 */
	void showUnlockDialog() {

		if (!mysharedPreference.getBoolean("pinswitch", true)) {

			Intent mynew_intent = new Intent(context, Pattern_service.class);
			context.startService(mynew_intent);

		} else {

			Intent mynew_intent = new Intent(context, PinService.class);
			context.startService(mynew_intent);

		}

	}

	/**
	 * Both services are stopped because this method does not know which one was started.
	 */
	void hideUnlockDialog() {
		previousApp = "";

		Intent mnew_intent = new Intent(context, PinService.class);
		context.stopService(mnew_intent);

		Intent mnew_intent1 = new Intent(context, Pattern_service.class);
		context.stopService(mnew_intent1);

		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true and sets currentApp when the detected foreground package is in the locked list.
	 * Any exception, including a null result from a system call, gives false.
	 */
	public boolean isConcernedAppIsInForeground() {
		try {
			final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			String topPackageName = "";
			final List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(5);
			// Up to KitKat Watch, the top activity of the most recent running task gives the
			// foreground package.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
				if (runningTaskInfo.size() <= 0) {
					return false;
				}
				ComponentName componentName = runningTaskInfo.get(0).topActivity;
				topPackageName = componentName.getPackageName();

				for (int i = 0; pakageName != null && i < pakageName.size(); i++) {
					if (topPackageName.equals(pakageName.get(i))) {
						currentApp = pakageName.get(i);
						return true;
					}
				}
			} else {

				List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
				// This is used as the fallback when usage stats return null.
				String foregroundActivity = appProcesses.get(0).processName;

				UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
				long time = System.currentTimeMillis();
				// Daily usage stats from time 0 to now; if the list is empty, the foreground name
				// becomes "" and matches nothing.
				List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, time);
				if (appList != null) {
					// Keyed by last-used time, so lastKey is the most recent app; entries with the
					// same timestamp overwrite each other, and the later one in the list wins.
					SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
					for (UsageStats usageStats : appList) {
						mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
					}
					if (!mySortedMap.isEmpty()) {
						// the most recently used package is taken as the foreground one
						foregroundActivity = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
						Log.d(TAG, "isEmpty No : " + foregroundActivity);
					} else {
						Log.d(TAG, "isEmpty Yes");
						foregroundActivity = "";
					}
				}


				for (int i = 0; pakageName != null && i < pakageName.size(); i++) {
					if (foregroundActivity.equals(pakageName.get(i))) {
						currentApp = pakageName.get(i);
						return true;
					}
				}

			}
		} catch (NullPointerException npe) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops polling; without this the timer thread would keep running after the service is
		// destroyed.
		timer.cancel();
		timer = null;

		if (imageView != null)
			windowManager.removeView(imageView);

		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
