/*
 * Shows eight bundled background images full screen in a swipeable pager, with forward and back
 * arrows for paging. Tapping the set button saves the current pager index under
 * "wallpaper_positions" in the default shared preferences, clears "gallery_image", and then closes
 * the activity. Whatever reads that index maps it back through the same image order used here.
 */
package control.remote.mydroid.com.myappslocker;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mydroid.my.apps.locker.R;

import control.remote.mydroid.com.myappslocker.Adapter.WallzAdapter;

public class Fullscreen_wallz extends AppCompatActivity {

    private ViewPager viewPager;
    private WallzAdapter adapter;
    private int[] wallpaperPreview;
    Button set_as_wall;
    ImageView forwardbtn,backbtn;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag hides the status bar so the preview fills the whole screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fullscreen_wallz);
        initilize_shared_pref();
        initilize();
    }

    private void initilize_shared_pref() {
        sharedPreferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * method to declare all variable
     * listner &
     * binding
     */
    private void initilize() {
        forwardbtn = findViewById(R.id.forwardbtn);
        backbtn = findViewById(R.id.backbtn);
        set_as_wall = findViewById(R.id.set_wallpaper);
        viewPager = findViewById(R.id.viewPager);
        forwardbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(getItem(+1), true);
            }
        });
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(getItem(-1), true);
            }
        });

        // This array's order defines the index that gets saved, so reordering or inserting images
        // changes which picture a saved position means; it must be filled before
        // loading_into_adapter runs.
        wallpaperPreview = new int[]{
                R.mipmap.background1,R.mipmap.background2, R.mipmap.background3,
                R.mipmap.background4, R.mipmap.background5, R.mipmap.background6,
                R.mipmap.background7, R.mipmap.background8
        };

        set_as_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Toast.makeText(Fullscreen_wallz.this,"Wallpaper sucessfully apply",Toast.LENGTH_LONG).show();
                int current_pager_position  = viewPager.getCurrentItem();
                // This replaces the fields set in initilize_shared_pref, so the choice is stored
                // in the default preferences rather than "MyPreferences".
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(Fullscreen_wallz.this);
                editor = sharedPreferences.edit();
                editor.putInt("wallpaper_positions",current_pager_position);
                editor.putBoolean("gallery_image",false);
                // commit writes the values synchronously, so they are stored before finish closes
                // the screen.
                editor.commit();
                finish();
            }
        });
        loading_into_adapter();
    }

    /**
     * Returns an index relative to the current page: from index 2, +1 gives 3 and -1 gives 1;
     * ViewPager clamps values outside its page range.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * The adapter receives the image array, so the pager shows one page per entry.
     */
    private void loading_into_adapter() {
        adapter = new WallzAdapter(this, wallpaperPreview);
        viewPager.setAdapter(adapter);
    }
}
