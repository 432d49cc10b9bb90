/*
 * Compares each finished Lock9View drawing with the pattern stored through SharedPreference. A
 * match opens MainActivity and closes this screen; a miss vibrates and asks again while the screen
 * stays open.
 */
package control.remote.mydroid.com.myappslocker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.mydroid.my.apps.locker.R;
import com.takwolf.android.lock9.Lock9View;

import control.remote.mydroid.com.myappslocker.Utils.SharedPreference;

/**
 * Pattern lock screen of the app: the saved pattern opens MainActivity.
 */
public class PasswordActivity extends AppCompatActivity {
    SharedPreference sharedPreference;
    Vibrator mVibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        sharedPreference = new SharedPreference();
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Lock9View lock9View = findViewById(R.id.lock_9_view);
        lock9View.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // getPassword returns null when no pattern was saved, and equals then fails, so no
                // drawing gets past this screen until one is set.
                if (password.equals(sharedPreference.getPassword(PasswordActivity.this))) {
                    Intent intent = new Intent(PasswordActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish takes this screen off the back stack, so Back from MainActivity does
                    // not return to it.
                    finish();
                } else {
                    mVibrator.vibrate(300);
                    Toast.makeText(getApplicationContext(), "Wrong Pattern Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
