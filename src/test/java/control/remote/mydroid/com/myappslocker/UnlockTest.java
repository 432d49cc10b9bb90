/*
 * Exercises the three ways back into the app: PIN, pattern and recovery answer. Each test stores
 * the secret directly in preferences, builds the screen, and enters a wrong value and then a right
 * one. It expects the main screen to start, and the screen to finish, only for the right value.
 */
package control.remote.mydroid.com.myappslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mydroid.my.apps.locker.R;
import com.takwolf.android.lock9.Lock9View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import control.remote.mydroid.com.myappslocker.Utils.SharedPreference;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theStoredPinOpensTheMainScreenAndAnotherDoesNot() {
        // The PIN screen reads correctPIN from the default store.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("correctPIN", "2580").commit();
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();

        // The PIN is checked at the fourth digit with no OK tap. A wrong one shows Wrong PIN and
        // opens nothing.
        Screens.tap(pin, R.id.txt_one_act, R.id.txt_one_act, R.id.txt_one_act, R.id.txt_one_act);
        assertEquals("Wrong PIN", ((TextView) pin.findViewById(R.id.textViewEnterPin_act)).getText().toString());
        assertNull(Screens.next(pin));

        // Clear drops the partly typed 25, so the next four taps are counted from the first digit.
        Screens.tap(pin, R.id.txt_two_act, R.id.txt_five_act, R.id.txt_clear);
        Screens.tap(pin, R.id.txt_two_act, R.id.txt_five_act, R.id.txt_eight_act, R.id.txt_zero_act);
        assertEquals(MainActivity.class.getName(), Screens.next(pin));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void forgotOnThePinScreenOpensRecovery() {
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        Screens.tap(pin, R.id.forgetPassword_act);
        assertEquals(PasswordRecoveryActivity.class.getName(), Screens.next(pin));
    }

    @Test
    public void theSavedPatternOpensTheMainScreenAndAnotherDoesNot() {
        // The pattern is saved through the SharedPreference helper as dot numbers, 1 to 9 row by
        // row.
        new SharedPreference().savePassword(context, "7415");
        PasswordActivity pattern = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        Lock9View lock9View = (Lock9View) pattern.findViewById(R.id.lock_9_view);

        // 7412 shares its first three dots with 7415 but ends on the top middle dot instead of the
        // centre.
        Screens.draw(lock9View, "7412");
        assertEquals("Wrong Pattern Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(pattern));

        // Only the listed points are touched, so no dot between 1 and 5 is joined.
        Screens.draw(lock9View, "7415");
        assertEquals(MainActivity.class.getName(), Screens.next(pattern));
        assertTrue(pattern.isFinishing());
    }

    @Test
    public void theStoredAnswerRecoversAndAWrongOneDoesNot() {
        // The answer is kept under RECOVERY_ANSWER in the MyPreferences file.
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString(PasswordRecoverSetActivity.RECOVERY_ANSWER, "Lincoln").commit();
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class).setup().get();
        EditText answer = (EditText) recovery.findViewById(R.id.answer);

        answer.setText("Hamilton");
        Screens.tap(recovery, R.id.ok);
        assertEquals("Wrong answer", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(recovery));

        // An empty answer gets its own message rather than Wrong answer.
        answer.setText("");
        Screens.tap(recovery, R.id.ok);
        assertEquals("Please enter an answer", ShadowToast.getTextOfLatestToast());

        // Lower case with a trailing space still matches Lincoln, so the check ignores case and
        // that space.
        answer.setText("lincoln ");
        Screens.tap(recovery, R.id.ok);
        assertEquals(MainActivity.class.getName(), Screens.next(recovery));
        assertTrue(recovery.isFinishing());
    }
}
