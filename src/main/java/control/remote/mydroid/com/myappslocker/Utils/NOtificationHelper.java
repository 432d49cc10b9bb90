/*
 * Creates a low-importance notification channel whose content stays private on the lock screen,
 * and builds ongoing notifications on it. The constructor registers the channel through the lazily
 * fetched NotificationManager, so the manager field is already set before any other method is
 * called. Building a notification first clears every notification this app has posted.
 */
package control.remote.mydroid.com.myappslocker.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;

import com.mydroid.my.apps.locker.R;

public class NOtificationHelper extends ContextWrapper {
    private static String EDMT_CHANNERL_ID="com.mydroid.applock";
    private static String EDMT_CHANNERL_NAME="Notification Channel";
    private  NotificationManager manager;
    public NOtificationHelper(Context base) {
        super(base);
        create_channels();

    }

    private void create_channels() {
        NotificationChannel channel=new NotificationChannel(EDMT_CHANNERL_ID
                ,EDMT_CHANNERL_NAME,NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        getManager().createNotificationChannel(channel);


    }

    public NotificationManager getManager() {

        if (manager==null)
            manager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        return manager;

    }
    public Notification.Builder get_Edmt_channel_Notification(String title, String body)
    {
        try {
            // Cancelling everything first keeps only one notification from this helper on screen;
            // any failure is ignored so the builder is still returned.
            cancel_notification();
        }catch (Exception e )
        {

        }

        return new Notification.Builder(getApplicationContext(),EDMT_CHANNERL_ID)
                .setContentText(body)
                .setContentTitle(title)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(false)
                .setOngoing(true);

    }
    public void cancel_notification()
    {
        manager.cancelAll();
    }
}
