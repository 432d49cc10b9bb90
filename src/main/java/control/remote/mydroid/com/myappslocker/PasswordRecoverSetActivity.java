/*
 * Takes the recovery answer typed on the activity_recovery layout and refuses it when only
 * whitespace is left. Otherwise it writes the answer synchronously before moving on.
 */
package control.remote.mydroid.com.myappslocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mydroid.my.apps.locker.R;

/**
 * First run, after the PIN: the answer to the recovery question is stored in "MyPreferences",
 * then MainActivity opens.
 */
public class PasswordRecoverSetActivity extends AppCompatActivity {
    /**
     * Key shared with PasswordRecoveryActivity, which reads the answer back from the same file.
     */
    public static final String RECOVERY_ANSWER = "recovery_answer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recovery);
        final EditText answer = findViewById(R.id.answer);
        Button ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before both the empty check and the save, so " Blue " is stored as
                // "Blue" and "  " counts as empty.
                String text = answer.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(PasswordRecoverSetActivity.this, R.string.empty_answer, Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences.Editor editor = getSharedPreferences("MyPreferences", MODE_PRIVATE).edit();
                editor.putString(RECOVERY_ANSWER, text);
                // commit writes before it returns, so the answer is on disk before MainActivity
                // starts.
                editor.commit();
                startActivity(new Intent(PasswordRecoverSetActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
