/*
 * Shows a one-second splash screen, checks that the app may draw over other apps, starts
 * AppCheckServices, schedules AlarmReceiver to repeat, then routes the user to the right lock
 * screen. On Android M and later, a missing overlay permission opens a dialog that leads to the
 * system setting, and onActivityResult either asks again or continues. The service and the routing
 * run only once the permission is granted. Routing reads "is_password_set" from "MyPreferences"
 * and "pinswitch" from the default preferences: PasswordSetActivity is shown until a password
 * exists, then PinActivity or PasswordActivity.
 */
package control.remote.mydroid.com.myappslocker;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.mydroid.my.apps.locker.R;

import control.remote.mydroid.com.myappslocker.services.AlarmReceiver;
import control.remote.mydroid.com.myappslocker.services.AppCheckServices;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before startactivity opens the next screen.
     */
    private static int SPLASH_TIME_OUT = 1000;
    SharedPreferences sharedPreferences;
    Boolean pin;
    Context context;
    SharedPreferences mysharedPreference;
    /**
     * Request code that ties the result of the overlay-permission screen back to onActivityResult.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        context = getApplicationContext();

        // Before M the overlay permission is granted at install, so the service starts without a
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                showdialoug();
            } else {
                startService(new Intent(this, AppCheckServices.class));

            }
        } else {
            startService(new Intent(this, AppCheckServices.class));
        }
        try {
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            int requestCode = 999;
            // Cancelling the matching PendingIntent (same request code and intent) first replaces
            // any schedule from an earlier launch, so reopening the splash doesn't stack alarms.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmIntent, 0);
            if (manager != null) {
                manager.cancel(pendingIntent);
            }
            long firstMillis = System.currentTimeMillis(); // first run of alarm is immediate
            int intervalMillis = 21600000; // periodic every 6 hours
            // RTC_WAKEUP counts wall-clock time and wakes the device when the alarm fires; a
            // failure while scheduling is only logged, so the splash still proceeds.
            manager.setRepeating(AlarmManager.RTC_WAKEUP, firstMillis, intervalMillis, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(layoutParams);

        TextView textView = new TextView(this);
        textView.setText(getResources().getString(com.mikepenz.iconics.R.string.app_name));
        textView.setTextColor(getResources().getColor(R.color.white));
        textView.setTextSize(32f);
        textView.setGravity(Gravity.CENTER);
        layout.addView(textView);


        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.splash));
        layout.addView(imageView);


        // Must come before setContentView, because the framework rejects feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.splash_layout);

        sharedPreferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        mysharedPreference = PreferenceManager.getDefaultSharedPreferences(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                startactivity();
            }
        } else {

            startactivity();
        }

    }

    /**
     * The positive button opens the system overlay setting for this package, and the answer
     * returns through onActivityResult; Exit closes the splash without starting the service.
     */
    private void showdialoug() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("In order to work properly AppLock need permission");
        builder.setPositiveButton("Give Permission", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        builder.show();
    }


    private void startactivity() {
        // Both flags are read now, but the next screen starts only after SPLASH_TIME_OUT;
        // "pinswitch" defaults to true, so the PIN lock is chosen unless it was turned off.
        final boolean isPasswordSet = sharedPreferences.getBoolean("is_password_set", false);
        pin = mysharedPreference.getBoolean("pinswitch", true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPasswordSet) {
                    if (!pin) {
                        Intent mainIntent = new Intent(SplashActivity.this, PasswordActivity.class);
                        startActivity(mainIntent);
                    } else {
                        Intent mainIntent = new Intent(SplashActivity.this, PinActivity.class);
                        startActivity(mainIntent);
                    }
                } else {
                    Intent mainIntent = new Intent(SplashActivity.this, PasswordSetActivity.class);
                    startActivity(mainIntent);

                }
                // The splash finishes after starting the next screen so Back doesn't return to it.
                finish();
            }
        }, SPLASH_TIME_OUT);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user may come back from settings without granting the permission, so it is checked
        // again and the dialog reappears until it is granted or the user exits.
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                showdialoug();
            } else {
                startactivity();
                context.startService(new Intent(context, AppCheckServices.class));

            }
        }

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        super.onStop();
    }
}
