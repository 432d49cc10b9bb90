/*
 * Checks a typed answer against the one PasswordRecoverSetActivity stored, on the same layout.
 * Empty input and a wrong answer each show a toast and leave the screen open; only a match opens
 * MainActivity and finishes this screen.
 */
package control.remote.mydroid.com.myappslocker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mydroid.my.apps.locker.R;

/**
 * Forgotten password: the answer stored by PasswordRecoverSetActivity opens MainActivity.
 */
public class PasswordRecoveryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);
        final EditText answer = findViewById(R.id.answer);
        Button ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = answer.getText().toString().trim();
                // Falls back to an empty string when no answer was stored, and since empty input
                // is refused first, nothing then matches.
                String stored = getSharedPreferences("MyPreferences", MODE_PRIVATE)
                        .getString(PasswordRecoverSetActivity.RECOVERY_ANSWER, "");
                if (text.isEmpty()) {
                    Toast.makeText(PasswordRecoveryActivity.this, R.string.empty_answer, Toast.LENGTH_SHORT).show();
                } else if (text.equalsIgnoreCase(stored)) {
                    startActivity(new Intent(PasswordRecoveryActivity.this, MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(PasswordRecoveryActivity.this, R.string.wrong_answer, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
