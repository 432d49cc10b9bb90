/*
 * Shows a full-screen four-digit PIN pad that opens MainActivity when the typed digits match the
 * PIN stored in default shared preferences under "correctPIN", which falls back to "0000" when no
 * PIN has been saved. onCreate connects the digit, clear and forgot-password views to onClick,
 * sets the background from a gallery image or a numbered built-in wallpaper, and starts banner and
 * interstitial ads. Each digit press goes through verifyPIN, which appends to enterPIN, fills the
 * indicator images and, at the fourth digit, either navigates or resets. Resets are posted as
 * Handler message 0 to CallBack, which clears enterPIN and restores the empty indicators and the
 * prompt text.
 */
package control.remote.mydroid.com.myappslocker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mydroid.my.apps.locker.R;

import control.remote.mydroid.com.myappslocker.Utils.AppLockLogEvents;

public class PinActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int MESSAGE_DESTROY_SERVICE = 1;

    private TextView textViewEnterPIN;
    private ImageView imagePass1, imagePass2, imagePass3, imagePass4;

    private Handler handler;

    /**
     * Read once in onCreate, so a PIN changed elsewhere while this screen is open is not seen
     * until the activity is created again.
     */
    private String correctPIN;

    /**
     * Holds the digits typed so far, one character per press. It is emptied on clear, on a fourth
     * digit that does not match, and by message 0.
     */
    private String enterPIN;
    /**
     * PinLenght is the length of enterPIN after the latest press. select_wallapper is the stored
     * background index read by set_wallpaper.
     */
    int select_wallapper , PinLenght;
    ImageView  forgetPassword;
     RelativeLayout pin_act_relative_layout;
    Vibrator mVibrator;
    /**
     * Taken from the launching intent's "from_service" extra and false when the extra is absent.
     */
    Boolean from_service;
    SharedPreferences mysharedPreference;
    Bitmap bitmap;
    private InterstitialAd interstitialAd;
    private AdRequest adrequest;
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // The framework requires requestWindowFeature to run before setContentView, so these two
        // calls must stay above it.
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView (R.layout.activity_pin3);



        loading_ads ();

        from_service = this.getIntent ().getBooleanExtra ("from_service", false);

        // The Handler is built on the main thread, so delayed messages reach CallBack on the UI
        // thread, where it can touch the indicator views.
        handler = new Handler (new CallBack ());

        enterPIN = "";

        imagePass1 = findViewById (R.id.imagePass1);
        imagePass2 = findViewById (R.id.imagePass2);
        imagePass3 = findViewById (R.id.imagePass3);
        imagePass4 = findViewById (R.id.imagePass4);

        TextView txt_one_act = findViewById (R.id.txt_one_act);

        TextView txt_two_act = findViewById (R.id.txt_two_act);

        TextView txt_three_act = findViewById (R.id.txt_three_act);
        TextView txt_four_act = findViewById (R.id.txt_four_act);
        TextView txt_five_act = findViewById (R.id.txt_five_act);
        TextView txt_six_act = findViewById (R.id.txt_six_act);
        TextView txt_seven_act = findViewById (R.id.txt_seven_act);
        TextView txt_eight_act = findViewById (R.id.txt_eight_act);
        TextView txt_nine_act = findViewById (R.id.txt_nine_act);
        TextView txt_zero_act = findViewById (R.id.txt_zero_act);
        TextView txt_clear = findViewById (R.id.txt_clear);





         mVibrator = (Vibrator) getSystemService (VIBRATOR_SERVICE);

        textViewEnterPIN = findViewById (R.id.textViewEnterPin_act);
        forgetPassword=findViewById (R.id.forgetPassword_act);
         pin_act_relative_layout=findViewById (R.id.pin_act_relative_layout);






        txt_one_act.setOnClickListener (this);
        txt_two_act.setOnClickListener (this);
        txt_three_act.setOnClickListener (this);
        txt_four_act.setOnClickListener (this);
        txt_five_act.setOnClickListener (this);
        txt_six_act.setOnClickListener (this);
        txt_seven_act.setOnClickListener (this);
        txt_eight_act.setOnClickListener (this);
        txt_nine_act.setOnClickListener (this);
        txt_zero_act.setOnClickListener (this);


        txt_clear.setOnClickListener (this);
        forgetPassword.setOnClickListener (this);

         mysharedPreference = PreferenceManager.getDefaultSharedPreferences (PinActivity.this);
        correctPIN = mysharedPreference.getString ("correctPIN", "0000");

  // When true, the background comes from the image file saved under "imagepath". Otherwise one of
  // the built-in wallpapers is used.
  boolean image_get=mysharedPreference.getBoolean ("gallery_image", false);

            if (image_get==true)
        {
            try {



                String imagepath = mysharedPreference.getString ("imagepath", "");

                // decodeFile returns null for an empty, missing or undecodable path. The getWidth
                // call below then throws, and the catch falls back to set_wallpaper.
                bitmap = BitmapFactory.decodeFile (imagepath);
                int width = bitmap.getWidth ();
                int height = bitmap.getHeight ();
                int newWidth = 600;
                int newHeight = 600;

                // The scale factors are chosen independently, so aspect ratio is not kept. For
                // example, a 1200x800 image gives 0.5 and 0.75, and both sides end at 600.
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newHeight) / height;
                // CREATE A MATRIX FOR THE MANIPULATION
                Matrix matrix = new Matrix ();
                // RESIZE THE BIT MAP
                matrix.postScale (scaleWidth, scaleHeight);

                // The rotation is applied after scaling. Because the scaled result is square,
                // turning it 90 degrees leaves it 600x600.
                matrix.postRotate (90);
                Bitmap resizedBitmap = Bitmap.createBitmap (
                        bitmap, 0, 0, width, height, matrix, true);
                BitmapDrawable bitmapDrawable = new BitmapDrawable (resizedBitmap);
                pin_act_relative_layout.setBackgroundDrawable (bitmapDrawable);

            } catch (Exception ex) {

                // Any failure while loading or scaling the gallery image, including a null bitmap,
                // falls back to the built-in wallpaper.
                set_wallpaper ();
            }



        }
        else
            {
            set_wallpaper ();


        }




    }

    private void set_wallpaper() {
        // Indexes 0 to 7 map to background1 to background8, and a missing key gives 0, which is
        // background1. Any other stored value matches no case and leaves the layout's own
        // background.
        select_wallapper = mysharedPreference.getInt ("wallpaper_positions", 0);
        switch (select_wallapper)
        {
            case 0:
                pin_act_relative_layout.setBackgroundResource (R.mipmap.background1);
                break;
            case 1:
                pin_act_relative_layout.setBackgroundResource (R.mipmap.background2);
                break;
            case 2:
                pin_act_relative_layout.setBackgroundResource (R.mipmap.background3);
                break;
            case 3:
                pin_act_relative_layout.setBackgroundResource (R.mipmap.background4);
                break;
            case 4:
                pin_act_relative_layout.setBackgroundResource (R.mipmap.background5);
                break;
            case 5:
                pin_act_relative_layout.setBackgroundResource (R.mipmap.background6);
                break;
            case 6:
                pin_act_relative_layout.setBackgroundResource (R.mipmap.background7);
                break;
            case 7:
                pin_act_relative_layout.setBackgroundResource (R.mipmap.background8);
                break;




        }
    }

    /**
     * Builds a fresh request for each load. It is called at startup, after the interstitial
     * closes, after a failed load while online, and when forgot-password is pressed with no ad
     * ready.
     */
    public void requestNewInterstitial() {
        adrequest = new AdRequest.Builder ().build ();

        interstitialAd.loadAd(adrequest);
    }

    /**
     * Reports connectivity as false when there is no active network or when the lookup throws.
     */
    private boolean isNetworkAvailable() {

        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService (Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo ();




            return networkInfo != null && networkInfo.isConnected();}
        catch (Exception ex)
        {
            return false;

        }
    }
    private void loading_ads() {

        final AdView adView = findViewById (R.id.adView);
        AdRequest adRequest = new AdRequest.Builder ().build ();
         adView.loadAd(adRequest);
        // The banner stays hidden after a failed load and becomes visible only once an ad loads.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility (View.GONE);



            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility (View.VISIBLE);



            }
        });



         interstitialAd = new InterstitialAd(this);
         interstitialAd.setAdUnitId(getResources().getString(R.string.adid));
         requestNewInterstitial();
         interstitialAd.setAdListener(new AdListener() {
             @Override
             public void onAdLoaded() {
                 super.onAdLoaded();
             }



             @Override
             public void onAdClosed() {
                 super.onAdClosed();
                 requestNewInterstitial();
             }

             // A failed load is retried at once, but only while isNetworkAvailable reports a
             // connection.
             @Override
             public void onAdFailedToLoad(int i) {
                 super.onAdFailedToLoad(i);
                 if (isNetworkAvailable ()) {
                     requestNewInterstitial();

                 }

             }
         });


    }

    @Override
    public void onClick(View v) {
        // Every digit view funnels into verifyPIN with its digit as a string, so the keypad layout
        // and the PIN check stay separate.
        switch (v.getId ()) {
            case R.id.txt_one_act:
                verifyPIN("1");
                break;
            case R.id.txt_two_act:
                verifyPIN("2");
                break;
            case R.id.txt_three_act:
                verifyPIN("3");
                break;
            case R.id.txt_four_act:
                verifyPIN("4");
                break;
            case R.id.txt_five_act:
                verifyPIN("5");
                break;
            case R.id.txt_six_act:
                verifyPIN("6");
                break;
            case R.id.txt_seven_act:
                verifyPIN("7");
                break;
            case R.id.txt_eight_act:
                verifyPIN("8");
                break;
            case R.id.txt_nine_act:
                verifyPIN("9");
                break;
            case R.id.txt_zero_act:
                verifyPIN("0");
                break;
            case R.id.txt_clear:
                // enterPIN is cleared at once so further presses start fresh. Message 0 redraws
                // the indicators 100 ms later.
                enterPIN="";
                // message 0 resets the PIN indicators
                handler.sendEmptyMessageDelayed(0, 100);


                break;
            case R.id.forgetPassword_act:

                // With an ad ready, opening PasswordRecoveryActivity waits for the ad to close
                // (the listener set below). Without one, the screen opens immediately while a new
                // ad loads.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    requestNewInterstitial();
                    Intent intent = new Intent(PinActivity.this, PasswordRecoveryActivity.class);
                    startActivity(intent);
                    AppLockLogEvents.logEvents("password_check_screen", "Forget Password", "forget_password", "");

                }

                // This replaces the listener set in loading_ads. From then on, closing any
                // interstitial opens PasswordRecoveryActivity, and a failed load no longer
                // triggers a retry.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        requestNewInterstitial();

                        Intent intent = new Intent(PinActivity.this, PasswordRecoveryActivity.class);
                        startActivity(intent);
                        AppLockLogEvents.logEvents("password_check_screen", "Forget Password", "forget_password", "");


                    }
                });
                break;
        }
    }


    private void verifyPIN(String key) {
        // Guards the concatenation; a null key or enterPIN leaves the state untouched.
        if (null != key && null != enterPIN) {
            enterPIN += key;
            PinLenght=enterPIN.length ();
            // The number of filled indicators equals the number of digits typed. Lengths above 4
            // match no case, but the check below resets at 4, so they are not reached.
            switch (PinLenght) {
                case 0:
                    break;
                case 1:
                    imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    break;
                case 2:
                    imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                    break;
                case 3:
                    imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                    break;
                case 4:
                    imagePass1.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass2.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass3.setBackgroundResource(R.mipmap.feel_pass);
                    imagePass4.setBackgroundResource(R.mipmap.feel_pass);
                    break;
            }
            // Example: with "1234" stored, pressing 1, 2, 3, 4 gives length 4 and an equal string,
            // so MainActivity starts. finish() takes the PIN screen off the back stack. A stored
            // PIN that is not four characters long can never match here.
            if (PinLenght == 4 && enterPIN.equals(correctPIN)) {
                    Intent fromPINToMain = new Intent(PinActivity.this, MainActivity.class);
                    startActivity(fromPINToMain);
                    finish();
            } else if (PinLenght >= 4) {

                        enterPIN = "";
                        handler.sendEmptyMessageDelayed(0, 200);
                        textViewEnterPIN.setText(R.string.wrong_pin);
                        textViewEnterPIN.setTextColor(getResources().getColor(R.color.primary_dark));
                    mVibrator.vibrate (300);
            }}}

    /**
     * Handles the delayed reset messages from clear and from a wrong PIN. Message 0 is the only
     * code acted on, and other codes are ignored.
     */
    class CallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (null != msg) {
                switch (msg.what) {
                    case 0:
                        // enterPIN is emptied again here, so any digit typed during the 100 or 200
                        // ms delay is discarded along with its indicator.
                        enterPIN = "";
                        imagePass1.setBackgroundResource(R.mipmap.open_pass);
                        imagePass2.setBackgroundResource(R.mipmap.open_pass);
                        imagePass3.setBackgroundResource(R.mipmap.open_pass);
                        imagePass4.setBackgroundResource(R.mipmap.open_pass);
                        textViewEnterPIN.setText(R.string.enter_pin);
                        textViewEnterPIN.setTextColor(getResources().getColor(R.color.white));




                        break;
                    default:
                        break;
                }
            }
            // Returning false lets the Handler's own handleMessage run as well. Handler was
            // created without overriding it, so nothing more happens.
            return false;
        }
    }
}
