/*
 * Turns every delivered broadcast into a start of AppCheckServices, whatever the intent carries;
 * starting a service that is already running only delivers it another start command.
 */
package control.remote.mydroid.com.myappslocker.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SplashActivity's 6-hourly alarm and starts AppCheckServices again, so that the watcher
 * keeps running.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AppCheckServices.class));
    }
}
