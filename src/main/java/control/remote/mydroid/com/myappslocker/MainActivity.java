/*
 * Hosts the unlocked app's screens. One container shows either the app list or the security-type
 * screen, swapped by the apps and lock_type buttons, while the wallpaper and change_pin buttons
 * open their own activities instead.
 */
package control.remote.mydroid.com.myappslocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.mydroid.my.apps.locker.R;

import control.remote.mydroid.com.myappslocker.Fragments.AllAppFragment;
import control.remote.mydroid.com.myappslocker.Fragments.ChangeSecurity;

/**
 * Main screen, opened once the app is unlocked: the list of apps to lock, the choice of PIN or
 * pattern, the lock-screen wallpaper and the PIN change.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After recreation the fragment manager brings back the fragment that was showing, and
        // showing the list here would replace it.
        if (savedInstanceState == null) {
            showFragment(AllAppFragment.newInstance("All Apps"));
        }
        findViewById(R.id.apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(AllAppFragment.newInstance("All Apps"));
            }
        });
        findViewById(R.id.lock_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(ChangeSecurity.newInstance());
            }
        });
        findViewById(R.id.wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, Fullscreen_wallz.class));
            }
        });
        findViewById(R.id.change_pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PinSetActivity.class);
                // Only this path sets the extra to true; PasswordSetActivity starts PinSetActivity
                // on first run without it.
                intent.putExtra("from_main_act", true);
                startActivity(intent);
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment the container holds, so each tap shows a new instance
        // even of the same screen; the commit runs later on the main thread, not before this
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
