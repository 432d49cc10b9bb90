/*
 * Runs the two-drawing pattern confirmation as a small state machine held in firstPattern: empty
 * means it is waiting for the first drawing, and anything else is the drawing still to be
 * confirmed. Lock9View reports each finished drawing as a string of dot numbers. The callback
 * either records it, accepts a match, or clears it after a mismatch. The pattern and the set flag
 * both land in "MyPreferences", the first through SharedPreference and the second directly.
 */
package control.remote.mydroid.com.myappslocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mydroid.my.apps.locker.R;
import com.takwolf.android.lock9.Lock9View;

import control.remote.mydroid.com.myappslocker.Utils.SharedPreference;

/**
 * First run: the pattern is drawn twice. When both match it is saved, "is_password_set" is stored
 * and PinSetActivity opens to set the PIN next.
 */
public class PasswordSetActivity extends AppCompatActivity {
    private TextView textViewPattern;
    /**
     * Empty until the first drawing; for example "1235" is held here until a second "1235"
     * confirms it.
     */
    private String firstPattern;
    SharedPreference sharedPreference;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        sharedPreference = new SharedPreference();
        sharedPreferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        firstPattern = "";
        textViewPattern = findViewById(R.id.textViewPattern);
        Lock9View lock9View = findViewById(R.id.lock_9_view);
        lock9View.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                if (firstPattern.isEmpty()) {
                    firstPattern = password;
                    textViewPattern.setText(getResources().getString(R.string.enter_again, getResources().getString(R.string.pattern)));
                } else if (firstPattern.equals(password)) {
                    // Saved only after two equal drawings; the flag is then committed
                    // synchronously in the same file.
                    sharedPreference.savePassword(PasswordSetActivity.this, password);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("is_password_set", true);
                    editor.commit();
                    Intent intent = new Intent(PasswordSetActivity.this, PinSetActivity.class);
                    startActivity(intent);
                    // finish keeps Back from returning to the pattern set-up.
                    finish();
                } else {
                    // With no retry button, a mismatch starts again from the first drawing.
                    firstPattern = "";
                    textViewPattern.setText(getResources().getString(R.string.not_match, getResources().getString(R.string.pattern)));
                }
            }
        });
    }
}
