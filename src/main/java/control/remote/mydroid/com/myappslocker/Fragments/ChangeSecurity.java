/*
 * Lets the user choose between PIN and pattern security with two mutually exclusive switches,
 * storing the choice as the "pinswitch" boolean in the default shared preferences. A native ad is
 * also shown and is hidden when it fails to load. Only the PIN switch writes the preference; the
 * pattern switch just flips the PIN switch, whose listener saves the value and sets the pattern
 * switch to the opposite state.
 */
package control.remote.mydroid.com.myappslocker.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mydroid.my.apps.locker.R;

public class ChangeSecurity extends Fragment {
    SharedPreferences sharedPreference;
    SharedPreferences.Editor editor;
    public static ChangeSecurity newInstance() {
        return new ChangeSecurity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View myview = inflater.inflate(R.layout.securitychanged,container,false);
        final SwitchCompat pinswitch= myview.findViewById(R.id.pinswitch);
        final SwitchCompat patterswitch= myview.findViewById(R.id.patternswitch);
        sharedPreference= PreferenceManager.getDefaultSharedPreferences(getContext());
        final NativeExpressAdView native_ad=myview.findViewById(R.id.nativeadview);
        AdRequest adRequestNative= new AdRequest.Builder().build();
        native_ad.loadAd(adRequestNative);
        native_ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Hiding the view on failure frees its space in the layout; it becomes visible
                // again once an ad loads.
                native_ad.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                native_ad.setVisibility(View.VISIBLE);
            }
        });
        //to adjust the current status of switch as current security pin/pattern
        Boolean pinswitchcheck = sharedPreference.getBoolean("pinswitch",true);
        // A missing key defaults to true, so PIN is the starting choice. These calls run before
        // the listeners are attached, so restoring the state writes nothing.
        if(pinswitchcheck){
            pinswitch.setChecked(true);
            patterswitch.setChecked(false);
        }else {
            patterswitch.setChecked(true);
            pinswitch.setChecked(false);
        }

        //when user swith the compact widget for security pin
        pinswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    editor = sharedPreference.edit();
                    editor.putBoolean("pinswitch", true);
                    editor.commit();
                    // Setting the pattern switch to the opposite state fires its listener, which
                    // calls setChecked on this switch with the value it already has.
                    // CompoundButton skips listeners when the state does not change, so the
                    // exchange stops after one round.
                    patterswitch.setChecked(false);
                }else{
                    editor = sharedPreference.edit();
                    editor.putBoolean("pinswitch", false);
                    editor.commit();
                    patterswitch.setChecked(true);
                }
            }
        });
        //if user change the security to pattern
        patterswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: checking pattern unchecks PIN, whose listener stores pinswitch=false
                // and calls setChecked(true) on the already checked pattern switch, which ends the
                // chain.
                if(isChecked){
                    pinswitch.setChecked(false);
                }else{
                    pinswitch.setChecked(true);
                }
            }
        });
      return myview;
    }
}
