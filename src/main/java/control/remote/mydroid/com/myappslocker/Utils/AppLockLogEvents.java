/*
 * Static event-logging hook taking screen, label, value and key, whose body performs no work on
 * any call.
 */
package control.remote.mydroid.com.myappslocker.Utils;

public class AppLockLogEvents {
    public static void logEvents(String screen, String label, String value, String key) {
    }

}
