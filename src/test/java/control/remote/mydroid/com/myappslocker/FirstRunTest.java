/*
 * Walks the first-run set-up under Robolectric through pattern, PIN and recovery answer, building
 * each activity from the intent the previous one started. It then checks where each secret was
 * stored. The remaining tests check that a mismatched pattern or PIN, or an empty answer, is
 * refused. The pattern, the set flag and the answer end up in "MyPreferences", and the PIN ends up
 * in the default preferences.
 */
package control.remote.mydroid.com.myappslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import control.remote.mydroid.com.myappslocker.Utils.SharedPreference;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The same file that SharedPreference and the set-up activities write to.
     */
    private final SharedPreferences myPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

    @Test
    public void patternThenPinThenAnswerLeadToTheMainScreen() {
        // Reports the overlay permission as granted for everything that follows.
        ShadowSettings.setCanDrawOverlays(true);
        Intent next = Screens.launch(context);

        PasswordSetActivity patternSet = Robolectric.buildActivity(PasswordSetActivity.class, next).setup().get();
        Lock9View lock9View = (Lock9View) patternSet.findViewById(R.id.lock_9_view);
        // The first drawing only changes the prompt; the second, equal one saves the pattern,
        // starts PinSetActivity and finishes the screen.
        Screens.draw(lock9View, "1235");
        assertEquals("Enter the pattern again", ((TextView) patternSet.findViewById(R.id.textViewPattern)).getText().toString());
        Screens.draw(lock9View, "1235");
        // The intent the activity started is used to build the next screen.
        next = shadowOf(patternSet).getNextStartedActivity();
        assertEquals(PinSetActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(patternSet.isFinishing());

        PinSetActivity pinSet = Robolectric.buildActivity(PinSetActivity.class, next).setup().get();
        // The PIN is entered twice, with pinOk pressed after the second entry; "2580" is what ends
        // up under "correctPIN".
        Screens.tap(pinSet, R.id.number2, R.id.number5, R.id.number8, R.id.number0);
        Screens.tap(pinSet, R.id.number2, R.id.number5, R.id.number8, R.id.number0, R.id.pinOk);
        next = shadowOf(pinSet).getNextStartedActivity();
        assertEquals(PasswordRecoverSetActivity.class.getName(), next.getComponent().getClassName());

        PasswordRecoverSetActivity recoverSet = Robolectric.buildActivity(PasswordRecoverSetActivity.class, next).setup().get();
        ((EditText) recoverSet.findViewById(R.id.answer)).setText("Lincoln");
        Screens.tap(recoverSet, R.id.ok);
        // A non-empty answer moves straight on to MainActivity.
        assertEquals(MainActivity.class.getName(), Screens.next(recoverSet));

        assertTrue(myPreferences.getBoolean("is_password_set", false));
        assertEquals("1235", new SharedPreference().getPassword(context));
        assertEquals("2580", PreferenceManager.getDefaultSharedPreferences(context).getString("correctPIN", null));
        assertEquals("Lincoln", myPreferences.getString(PasswordRecoverSetActivity.RECOVERY_ANSWER, null));
    }

    @Test
    public void patternsThatDifferStartTheDrawingAgain() {
        // Built without an intent, since the mismatch does not depend on how the screen was
        // reached.
        PasswordSetActivity patternSet = Robolectric.buildActivity(PasswordSetActivity.class).setup().get();
        Lock9View lock9View = (Lock9View) patternSet.findViewById(R.id.lock_9_view);
        Screens.draw(lock9View, "1235");
        // After the mismatch the first drawing is cleared and this "1236" is not kept, so two more
        // equal drawings are needed before it is saved.
        Screens.draw(lock9View, "1236");
        assertEquals("The pattern does not match, try again",
                ((TextView) patternSet.findViewById(R.id.textViewPattern)).getText().toString());
        Screens.draw(lock9View, "1236");
        Screens.draw(lock9View, "1236");
        assertEquals("1236", new SharedPreference().getPassword(context));
    }

    @Test
    public void pinsThatDifferAreNotAccepted() {
        PinSetActivity pinSet = Robolectric.buildActivity(PinSetActivity.class).setup().get();
        Screens.tap(pinSet, R.id.number1, R.id.number2, R.id.number3, R.id.number4);
        // The reversed second entry is rejected, and pinOk stays disabled.
        Screens.tap(pinSet, R.id.number4, R.id.number3, R.id.number2, R.id.number1);
        assertEquals("The PIN does not match, try again",
                ((TextView) pinSet.findViewById(R.id.textViewEnterPin)).getText().toString());
        assertFalse(pinSet.findViewById(R.id.pinOk).isEnabled());
    }

    @Test
    public void anEmptyRecoveryAnswerIsRefused() {
        PasswordRecoverSetActivity recoverSet = Robolectric.buildActivity(PasswordRecoverSetActivity.class).setup().get();
        ((EditText) recoverSet.findViewById(R.id.answer)).setText("  ");
        Screens.tap(recoverSet, R.id.ok);
        assertEquals("Please enter an answer", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.next(recoverSet));
        assertFalse(myPreferences.contains(PasswordRecoverSetActivity.RECOVERY_ANSWER));
    }
}
