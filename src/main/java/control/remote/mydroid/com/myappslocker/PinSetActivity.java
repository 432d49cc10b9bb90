/*
 * Lets the user choose a four-digit PIN by typing it twice on an on-screen keypad, and saves it
 * under "correctPIN" in the default shared preferences once both entries match. Every digit tap
 * goes through verifyPIN, which appends to the current entry, fills the indicator dots and, at
 * four digits, either keeps the first entry or compares the second against it. The dots are always
 * blanked by posting message 0 to handler, whose CallBack runs on the main thread, often after a
 * short delay so the filled dots stay visible. OK stays disabled until a match; pressing it saves
 * the PIN, may show an interstitial ad, then either closes or moves on to
 * PasswordRecoverSetActivity depending on the "from_main_act" extra.
 */
package control.remote.mydroid.com.myappslocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mydroid.my.apps.locker.R;

import control.remote.mydroid.com.myappslocker.Utils.AppLockLogEvents;

public class PinSetActivity extends AppCompatActivity {
    private TextView EnterPINtxt;
    /**
     * Holds the confirmed PIN; it stays empty until both entries match and is written to
     * preferences only when OK is pressed.
     */
    private String correctPINString;
    /**
     * Digits typed so far in the current attempt; emptied after every fourth digit, on Clear and
     * whenever handler processes message 0.
     */
    private String enterPIN;
    /**
     * First complete entry, kept so the confirmation entry can be compared against it.
     */
    private String tempPIN;
    /**
     * Which entry is in progress: 1 for the first, 2 for the confirmation; verifyPIN moves it from
     * 1 to 2 and only Retry sets it back to 1.
     */
    private int numberSet;
    private ImageView imagePassOne;
    private ImageView imagePassTwo;
    private ImageView imagePassThree;
    private ImageView imagePassFour;

    private SharedPreferences sharedPreferences;
    /**
     * Created on the main thread in onCreate, so CallBack can change views even when a message is
     * delayed.
     */
    private Handler handler;
    private ImageView retryBtn;
    private ImageView okBtn;
    /**
     * Loaded once in onCreate; OK shows it only if loading has finished, otherwise navigation
     * happens at once.
     */
    private InterstitialAd interstitialAd;
    private AdRequest adrequest;
    RelativeLayout pin_act_relative_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pin2);


        final AdView adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        try {
            adView.loadAd(request);
        } catch (Exception e) {

        }
        // Hiding the banner on failure and showing it on load keeps the layout from reserving
        // space for an empty ad.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);

            }
        });
        // Requested here, well before OK can be pressed, so the interstitial has time to load; the
        // ad unit id must be set before requestNewInterstitial.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.adid));
        requestNewInterstitial();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        correctPINString = "";
        enterPIN = "";
        tempPIN = "";

        numberSet = 1;
        handler = new Handler(new CallBack());

        EnterPINtxt = findViewById(R.id.textViewEnterPin);
        imagePassOne = findViewById(R.id.imagePass1);
        imagePassTwo = findViewById(R.id.imagePass2);
        imagePassThree = findViewById(R.id.imagePass3);
        imagePassFour = findViewById(R.id.imagePass4);
        retryBtn = findViewById(R.id.pinRetry);
        okBtn = findViewById(R.id.pinOk);
        // verifyPIN enables OK only when the second entry equals the first.
        okBtn.setEnabled(false);

        if (retryBtn != null) {
            retryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry restarts the whole two-step entry: it forgets both entries, restores
                    // the prompt text and colour, blanks the dots at once and disables OK again.
                    correctPINString = "";
                    tempPIN = "";
                    numberSet = 1;
                    EnterPINtxt.setText(R.string.enter_pin);
                    EnterPINtxt.setTextColor(getResources().getColor(R.color.white));
                    handler.sendEmptyMessage(0);
                    okBtn.setEnabled(false);
                }
            });
        }

        if (okBtn != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With numberSet 1 nothing is saved and the dots are only cleared; with 2 the
                    // matched PIN is stored asynchronously through apply() before leaving.
                    if (numberSet == 1) {
                        handler.sendEmptyMessage(0);
                    } else if (numberSet == 2) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("correctPIN", correctPINString);
                        editor.apply();
                    }
                    // When opened from the main screen the activity just closes, after the ad or
                    // at once if none is loaded; otherwise it goes on to
                    // PasswordRecoverSetActivity. The onAdClosed listener repeats the same exit,
                    // so both paths end the same way.
                    if (getIntent().getBooleanExtra("from_main_act", false)) {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            AppLockLogEvents.logEvents("main_screen", "Confirm PIN", "confirm_pin", "");
                            finish();
                        }
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                AppLockLogEvents.logEvents("main_screen", "Confirm PIN", "confirm_pin", "");
                                finish();
                            }
                        });

                    } else {

                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            Intent intent = new Intent(PinSetActivity.this, PasswordRecoverSetActivity.class);
                            startActivity(intent);
                            finish();
                            AppLockLogEvents.logEvents("main_screen", "Confirm PIN", "confirm_pin", "");
                        }
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();

                                Intent intent = new Intent(PinSetActivity.this, PasswordRecoverSetActivity.class);
                                startActivity(intent);
                                finish();
                                AppLockLogEvents.logEvents("main_screen", "Confirm PIN", "confirm_pin", "");
                            }
                        });

                    }

                }
            });
        }
        pin_act_relative_layout = findViewById(R.id.pin_act_relative_layout);


        // Values 0 to 7 select one of the eight backgrounds; any other saved value leaves the
        // layout's own background.
        int position = sharedPreferences.getInt("wallpaper_positions", 0);
        switch (position) {
            case 0:
                pin_act_relative_layout.setBackgroundResource(R.mipmap.background1);
                break;
            case 1:
                pin_act_relative_layout.setBackgroundResource(R.mipmap.background2);
                break;
            case 2:
                pin_act_relative_layout.setBackgroundResource(R.mipmap.background3);
                break;
            case 3:
                pin_act_relative_layout.setBackgroundResource(R.mipmap.background4);
                break;
            case 4:
                pin_act_relative_layout.setBackgroundResource(R.mipmap.background5);
                break;
            case 5:
                pin_act_relative_layout.setBackgroundResource(R.mipmap.background6);
                break;
            case 6:
                pin_act_relative_layout.setBackgroundResource(R.mipmap.background7);
                break;
            case 7:
                pin_act_relative_layout.setBackgroundResource(R.mipmap.background8);
                break;
        }

        LinearLayout number0Layout = findViewById(R.id.number0);
        LinearLayout number1Layout = findViewById(R.id.number1);
        LinearLayout number2Layout = findViewById(R.id.number2);
        LinearLayout number3Layout = findViewById(R.id.number3);
        LinearLayout number4Layout = findViewById(R.id.number4);
        LinearLayout number5Layout = findViewById(R.id.number5);
        LinearLayout number6Layout = findViewById(R.id.number6);
        LinearLayout number7Layout = findViewById(R.id.number7);
        LinearLayout number8Layout = findViewById(R.id.number8);
        LinearLayout number9Layout = findViewById(R.id.number9);


        TextView clearText = findViewById(R.id.txt_clear);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear empties only the current entry and keeps numberSet and tempPIN, so
                // clearing during confirmation still compares against the first entry; the dots
                // are blanked 100 ms later.
                enterPIN = "";
                handler.sendEmptyMessageDelayed(0, 100);
            }
        });

        // Digit listeners are attached only when all ten keys exist in the layout; if any is
        // missing the keypad stays inactive.
        if (number0Layout != null && number1Layout != null && number2Layout != null && number3Layout != null
                && number4Layout != null && number5Layout != null && number6Layout != null && number7Layout != null
                && number8Layout != null && number9Layout != null) {
            number0Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPIN("0");
                }
            });
            number1Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPIN("1");
                }
            });
            number2Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPIN("2");
                }
            });
            number3Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPIN("3");
                }
            });
            number4Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPIN("4");
                }
            });
            number5Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPIN("5");
                }
            });
            number6Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPIN("6");
                }
            });
            number7Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPIN("7");
                }
            });
            number8Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPIN("8");
                }
            });
            number9Layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyPIN("9");
                }
            });

        }

    }

    /**
     * Appends one digit and updates the dots. Example: taps 1, 2, 3, 4 give lengths 1 to 4,
     * filling one more dot each time; on the first pass tempPIN becomes "1234", numberSet becomes
     * 2 and the dots reset after 300 ms. On the second pass "1234" enables OK, while "1243" shows
     * the mismatch text in the primary colour and resets the dots, leaving tempPIN so the
     * confirmation can be tried again.
     */
    private void verifyPIN(String tag) {
        if (tag != null && enterPIN != null) {

            enterPIN = enterPIN + tag;
            int length = enterPIN.length();
            // Each case fills every dot up to the current length, not just the newest. Lengths
            // above 4 never occur because the entry is emptied on reaching 4.
            switch (length) {
                case 1:
                    imagePassOne.setBackgroundResource(R.mipmap.feel_pass);
                    break;
                case 2:
                    imagePassOne.setBackgroundResource(R.mipmap.feel_pass);
                    imagePassTwo.setBackgroundResource(R.mipmap.feel_pass);
                    break;
                case 3:
                    imagePassOne.setBackgroundResource(R.mipmap.feel_pass);
                    imagePassTwo.setBackgroundResource(R.mipmap.feel_pass);
                    imagePassThree.setBackgroundResource(R.mipmap.feel_pass);
                    break;
                case 4:
                    imagePassOne.setBackgroundResource(R.mipmap.feel_pass);
                    imagePassTwo.setBackgroundResource(R.mipmap.feel_pass);
                    imagePassThree.setBackgroundResource(R.mipmap.feel_pass);
                    imagePassFour.setBackgroundResource(R.mipmap.feel_pass);
                    break;
            }

            if (length == 4) {
                if (numberSet == 1) {
                    numberSet = 2;
                    tempPIN = enterPIN;
                    EnterPINtxt.setText(getResources().getString(R.string.enter_again, getResources().getString(R.string.pin)));
                    handler.sendEmptyMessageDelayed(0, 300);
                } else if (tempPIN.equals(enterPIN)) {
                    correctPINString = enterPIN;
                    okBtn.setEnabled(true);
                    EnterPINtxt.setText(R.string.enter_pin_finish);
                    EnterPINtxt.setTextColor(getResources().getColor(R.color.white));

                } else {
                    okBtn.setEnabled(false);
                    EnterPINtxt.setText(getResources().getString(R.string.not_match, getResources().getString(R.string.pin)));
                    EnterPINtxt.setTextColor(getResources().getColor(R.color.primary));
                    handler.sendEmptyMessageDelayed(0, 300);
                }
                // Emptying the entry here makes the next tap start a new attempt; the dots are
                // reset separately by the delayed message.
                enterPIN = "";
            }
        }
    }


    /**
     * Builds a fresh request on each call and starts loading it into interstitialAd.
     */
    public void requestNewInterstitial() {
        adrequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adrequest);
    }

    /**
     * Writes a string preference asynchronously; a null key leaves the preferences unchanged.
     */
    private void setStringPreferences(String key, String value) {
        try {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (key != null) {
                editor.putString(key, value);
                editor.apply();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Message 0 empties the current entry and switches all four dots back to the empty image;
     * other message codes are ignored. Returning false lets the Handler's own handleMessage run as
     * well.
     */
    class CallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            if (message != null) {
                if (message.what == 0) {
                    enterPIN = "";
                    imagePassOne.setBackgroundResource(R.mipmap.open_pass);
                    imagePassTwo.setBackgroundResource(R.mipmap.open_pass);
                    imagePassThree.setBackgroundResource(R.mipmap.open_pass);
                    imagePassFour.setBackgroundResource(R.mipmap.open_pass);
                }
            }
            return false;
        }
    }
}
