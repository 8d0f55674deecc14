/*
 * Shared plumbing for the screen tests. startMain builds MainActivity through onResume and keeps
 * its controller. click and tick let the work queued on the paused main looper run, and follow
 * turns an activity's last started intent into the next live screen. Static setters such as
 * simCountry shape the device, so they must run before startMain.
 */
package drarara.roundscounter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Starts the app from its manifest and drives it through its views, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<MainActivity> mainController;
    MainActivity main;

    @Before
    public void giveMediaInfo() {
        Start.giveMediaInfo();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
    }

    /**
     * The cast is unchecked: asking for a service as the wrong type fails with ClassCastException
     * where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    static <T> T service(String name) {
        return (T) RuntimeEnvironment.getApplication().getSystemService(name);
    }

    static void simCountry(String iso) {
        TelephonyManager phone = service(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso(iso);
    }

    void startMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
    }

    /** The main screen comes back to the front. */
    void backToMain() {
        // Only the pause and resume callbacks run; the activity is not recreated, so main and its
        // views stay the objects the test already holds.
        mainController.pause().resume();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle runs the tasks already due without moving the clock, so a click never lets
        // countdown time pass; only tick does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tick(int seconds) {
        // idleFor advances the clock step by step, so a task that reposts itself every second runs
        // three times in tick(3).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Opens the activity that {@code from} just started, checking that it is {@code type}. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each follow sees the next
        // start; tests that only inspect an intent use peek instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Sets a Settings row's picker dialog to minutes:seconds and accepts it. */
    static void pick(SettingsActivity settings, int row, int minutes, int seconds) {
        click(settings, row);
        ((NumberPicker) dialog().findViewById(R.id.numberPicker1)).setValue(minutes);
        ((NumberPicker) dialog().findViewById(R.id.numberPicker2)).setValue(seconds);
        dialog().findViewById(R.id.button2).performClick();
    }
}
