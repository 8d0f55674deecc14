/*
 * Drives MainActivity's timer with the looper clock and checks what the user gets: each phase's
 * label, countdown text and color, the progress bar, and the sound and vibration of each cue. It
 * also covers how stop, reset, the proximity sensor, leaving the screen, the back key and
 * interstitial ads affect the session. twoShortRounds writes default-profile preferences before
 * startMain so the session is short enough to trace.
 */
package drarara.roundscounter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

public class MainActivityTest extends AppTest {

    /** Two rounds of 0:12 with a 0:05 rest, after the default 0:05 preparation. */
    static void twoShortRounds(boolean sound, boolean vibration) {
        // Keys not written keep their defaults, so preparation stays 0:05. Each phase starts one
        // second above its length and switches on the tick that would reach 00, so the whole
        // session lasts 6 + 13 + 6 + 13 = 38 seconds from play.
        prefs().edit().putInt("numDefaultB", 2).putInt("RoundTimerminutesDefaultB", 0)
                .putInt("RoundTimersecondsDefaultB", 12).putInt("RestTimersecondsDefaultB", 5)
                .putBoolean("soundIsOn", sound).putBoolean("vibIsOn", vibration).commit();
    }

    void assertPhase(String label, int color, String countdown) {
        assertEquals(label, text(main, R.id.roundnum));
        assertEquals(countdown, text(main, R.id.countdown));
        assertEquals(main.getResources().getColor(color),
                ((TextView) main.findViewById(R.id.countdown)).getCurrentTextColor());
    }

    /**
     * Checks the latest sound by its raw resource and the last pattern handed to the vibrator.
     */
    void assertCue(int sound, long... pattern) {
        assertEquals(sound, shadowOf(main.mp).getSourceResId());
        assertTrue(shadowOf(main.mp).isReallyPlaying());
        assertArrayEquals(pattern, shadowOf(vibrator()).getPattern());
    }

    Vibrator vibrator() {
        return service(Context.VIBRATOR_SERVICE);
    }

    int progress() {
        return ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress();
    }

    @Test
    public void startShowsTheDefaultProfile() {
        startMain();
        assertEquals("DEFAULT", text(main, R.id.profilename));
        assertPhase("Round 1/4", R.color.mainWhite, "03:00");
        assertEquals("Round: 03:00", text(main, R.id.transcurrido));
        assertEquals("Rest: 00:30", text(main, R.id.quedan));
        // A start logs one OneSignal init, one MobileAds init and an analytics event naming the
        // main screen; the default profile is not a stored Profile row.
        assertEquals(1, ShadowLog.getLogsForTag("OneSignal").size());
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("mainscreen"));
        assertEquals(0, Profile.count(Profile.class));
    }

    @Test
    public void sessionRunsPreparationRoundsAndRestsToCompleted() {
        twoShortRounds(true, true);
        startMain();
        click(main, R.id.playBut);
        assertPhase("Prepare", R.color.mainRed, "00:06");
        tick(3);
        assertPhase("Prepare", R.color.mainRed, "00:03");
        // Progress counts elapsed preparation: 3 of its 5 seconds gives 60.
        assertEquals(60, progress());
        // At 00:03 the three-two-one sound plays with three 900 ms pulses 100 ms apart.
        assertCue(R.raw.tresdosunob, 0, 900, 100, 900, 100, 900);
        tick(3);
        assertPhase("Round 1/2", R.color.mainYellow, "00:13");
        tick(3);
        assertEquals("00:10", text(main, R.id.countdown));
        assertCue(R.raw.tenseconds, 0, 100, 100, 100, 100, 100);
        tick(10);
        // Thirteen seconds after 00:13 the round ends and the rest starts at 00:06, cued by a
        // single 1000 ms vibration instead of a pattern.
        assertPhase("Rest", R.color.mainGreen, "00:06");
        assertEquals(R.raw.campanatriple, shadowOf(main.mp).getSourceResId());
        assertEquals(1000, shadowOf(vibrator()).getMilliseconds());
        tick(6);
        assertPhase("Round 2/2", R.color.mainYellow, "00:13");
        tick(13);
        assertPhase("Completed", R.color.mainWhite, "00:00");
        // Thirty more seconds change nothing: after the last round the timer neither loops nor
        // starts another rest.
        tick(30);
        assertPhase("Completed", R.color.mainWhite, "00:00");
    }

    @Test
    public void cuesFollowTheSwitches() {
        twoShortRounds(false, false);
        startMain();
        click(main, R.id.playBut);
        // Nine seconds are six of preparation and three of round, the point where the ten-second
        // cue plays when the switches are on.
        tick(9);
        assertEquals("00:10", text(main, R.id.countdown));
        assertNull(main.mp);
        assertNull(shadowOf(vibrator()).getPattern());
    }

    @Test
    public void stopPausesAndPlayResumes() {
        startMain();
        click(main, R.id.playBut);
        tick(2);
        click(main, R.id.stopBut);
        tick(5);
        assertPhase("Prepare", R.color.mainRed, "00:04");
        click(main, R.id.playBut);
        tick(1);
        // Play resumes from the value shown instead of restarting. 00:04 becomes 00:03 after one
        // second, and the round comes three seconds later: six seconds of counting in all, as
        // without the stop.
        assertEquals("00:03", text(main, R.id.countdown));
        tick(3);
        assertEquals("Round 1/4", text(main, R.id.roundnum));
    }

    @Test
    public void resetReturnsToIdle() {
        startMain();
        click(main, R.id.playBut);
        tick(9);
        click(main, R.id.resetBut);
        // Ticking after reset shows that no countdown is still running behind the idle view.
        tick(5);
        assertPhase("Round 1/4", R.color.mainWhite, "03:00");
        assertEquals(0, progress());
        click(main, R.id.playBut);
        assertEquals("Prepare", text(main, R.id.roundnum));
    }

    final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
    final SensorManager sensors = service(Context.SENSOR_SERVICE);

    void reading(float centimetres) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(proximity, new float[] {centimetres}).build());
    }

    @Test
    public void proximitySensorStartsPausesAndResumesOnlyWhenSwitchedOn() {
        // The sensor is added before startMain so it is already listed when the screen starts.
        shadowOf(sensors).addSensor(proximity);
        startMain();
        reading(0);
        tick(1);
        // With sensorIsOn not set, a reading of 0 starts nothing.
        assertEquals("03:00", text(main, R.id.countdown));

        prefs().edit().putBoolean("sensorIsOn", true).commit();
        backToMain();
        reading(0);
        tick(2);
        // After the resume with the switch on, the same reading starts the preparation: two
        // seconds take 00:06 to 00:04.
        assertEquals("00:04", text(main, R.id.countdown));
        reading(8);
        reading(3);
        tick(3);
        // After readings of 8 and then 3 the countdown holds for three seconds; the next reading
        // of 0 sets it going again.
        assertEquals("00:04", text(main, R.id.countdown));
        reading(0);
        tick(1);
        assertEquals("00:03", text(main, R.id.countdown));
    }

    @Test
    public void leavingWhileCountingShowsTheTimeLeftInANotification() {
        NotificationManager notifications = service(Context.NOTIFICATION_SERVICE);
        startMain();
        click(main, R.id.playBut);
        tick(1);
        mainController.pause();
        // Pausing main while counting posts notification 101 with the time left; a tick updates it
        // and resuming cancels it.
        assertEquals("00:05", notificationText(notifications.getActiveNotifications()[0].getNotification()));
        assertEquals(101, notifications.getActiveNotifications()[0].getId());
        tick(1);
        assertEquals("00:04", notificationText(shadowOf(notifications).getNotification(101)));
        mainController.resume();
        assertNull(shadowOf(notifications).getNotification(101));

        click(main, R.id.stopBut);
        mainController.pause();
        assertNull(shadowOf(notifications).getNotification(101));
    }

    static String notificationText(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void backKeyAsksBeforeQuitting() {
        NotificationManager notifications = service(Context.NOTIFICATION_SERVICE);
        startMain();
        click(main, R.id.playBut);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.quit), shadowOf(quit).getMessage());
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An AlertDialog delivers button clicks through a Handler message, so tick(0) is what runs
        // the positive choice.
        tick(0);
        assertTrue(main.isFinishing());
        // The closed screen's session is over: no cue and no countdown notification follow it.
        mainController.pause().stop().destroy();
        // Five seconds pass the 00:03 point of the preparation cue, so a timer still running after
        // destroy would have left a cue or notification 101.
        tick(5);
        assertNull(main.mp);
        assertNull(shadowOf(notifications).getNotification(101));
    }

    @Test
    public void interstitialsWaitForConsentAndComeAtMostOnceIn30Seconds() {
        simCountry("fr");
        startMain();
        click(main, R.id.resetBut);
        // Before a consent choice is stored, no interstitial is loaded and reset records no show
        // time.
        assertEquals(0, prefs().getLong("timead", 0));
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());

        click(follow(main, GdprActivity.class), R.id.nonpersonalized);
        backToMain();
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains("npa=1"));
        click(main, R.id.resetBut);
        long shown = prefs().getLong("timead", 0);
        assertTrue(shown > 0);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").stream().filter(l -> l.msg.equals("show")).count());
        // Log 0 is the load with npa=1 for the non-personalized choice, log 1 the show, and log 2
        // a new load with the same extras.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(2).msg.contains("npa=1"));

        click(main, R.id.resetBut);
        // No clock time passes between the two resets, so the second comes within 30 seconds of
        // timead and shows nothing.
        assertEquals(shown, prefs().getLong("timead", 0));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").stream().filter(l -> l.msg.equals("show")).count());
    }
}
