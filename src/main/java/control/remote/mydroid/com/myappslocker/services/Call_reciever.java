/*
 * Reacts to phone-state broadcasts so that an incoming call can be locked. When the phone rings
 * and the "incomming_call" preference is on, it records "from_call" and starts the PIN or pattern
 * lock service, chosen by "pinswitch". When the phone goes idle, it stops whichever lock service
 * the call raised and clears "from_call". chech_if_service_is_running finds that service by
 * scanning the running services.
 */
package control.remote.mydroid.com.myappslocker.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import control.remote.mydroid.com.myappslocker.service.Pattern_service;
import control.remote.mydroid.com.myappslocker.service.PinService;

import java.util.List;

public class Call_reciever extends BroadcastReceiver {
    private List<ActivityManager.RunningServiceInfo> serviceInfos;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(final Context context, Intent intent) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // A missing extras bundle or state causes an exception here, which the empty catch
            // swallows, so the broadcast is ignored.
            String value = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            Boolean  pin_switch=sharedPreferences.getBoolean("pinswitch",true);
            // Off by default, so calls are locked only after this preference is set to true.
            Boolean  call_incomming=sharedPreferences.getBoolean("incomming_call",false);

            if (value.equals(TelephonyManager.EXTRA_STATE_RINGING) ) {  //ring is ringing
                if(call_incomming) {
                    editor=sharedPreferences.edit();

                    if (!pin_switch) {

                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        // commit writes synchronously, so the flag is stored before the service
                        // starts and the IDLE branch can see it.
                        editor.putBoolean("from_call",true);
                        editor.commit();
                        Intent	mnew_intent = new Intent(context, Pattern_service.class);
                        context.startService(mnew_intent);


                    } else {
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putBoolean("from_call",true);
                        editor.commit();

                        Intent	mynew_intent = new Intent(context, PinService.class);
                        context.startService(mynew_intent);
                    }

                }
            } else if (value.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                // nothing to do while the call is active
            } else if (value.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // Only a lock started by a ringing call is stopped here. A lock raised by
                // AppCheckServices, where "from_call" was never set, is left alone.
                if(sharedPreferences.getBoolean("from_call",false)) {

                    // PinService is checked first; at most one of the two services is stopped.
                    if (chech_if_service_is_running(context, "PinService")) {
                        Intent mnew_intent = new Intent(context, PinService.class);
                        context.stopService(mnew_intent);
                    } else if (chech_if_service_is_running(context, "Pattern_service")) {
                        Intent mnew_intent = new Intent(context, Pattern_service.class);
                        context.stopService(mnew_intent);
                    }
                }
                // The flag is reset on every idle broadcast, even when no call set it.
                editor=sharedPreferences.edit();
                editor.putBoolean("from_call",false);
                editor.commit();
            }

        } catch (Exception e) {
        }

    }
    /**
     * Returns true if a running service's class name equals the lock-service package prefix plus
     * servicename. For example, "PinService" is compared against
     * "control.remote.mydroid.com.myappslocker.service.PinService". Any exception gives false.
     */
    public boolean chech_if_service_is_running( Context mcontext, String servicename) {

        try {
            String mservicename = "control.remote.mydroid.com.myappslocker.service." + servicename;
            ActivityManager manager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service, so none is missed by a list limit.
            serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {
                ComponentName serviceName = serviceInfo.service;
                if (mservicename.equals(serviceName.getClassName())) {
                    return true;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
