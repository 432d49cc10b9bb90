/*
 * Callbacks for a short and a long Home press, as registered with HomeWatcher.
 */
package control.remote.mydroid.com.myappslocker.Utils;

public interface OnHomePressedListener {
    public void onHomePressed();
    public void onHomeLongPressed();
}
