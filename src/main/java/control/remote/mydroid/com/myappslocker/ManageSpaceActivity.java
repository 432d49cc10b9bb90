/*
 * Closes itself as soon as it is created, so opening it shows nothing and returns straight away.
 */
package control.remote.mydroid.com.myappslocker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class ManageSpaceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
