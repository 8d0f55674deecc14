/*
 * Drives SettingsActivity through its picker and title dialogs. button2 stores the chosen values
 * as the default-profile preferences and closes the screen, and button1 closes it without storing.
 * A typed title makes button2 save a new Profile instead. Too-short times and empty or taken
 * titles are refused with a toast.
 */
package drarara.roundscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SettingsActivityTest extends AppTest {
    SettingsActivity settings;

    void openSettings() {
        click(main, R.id.settingsbut);
        settings = follow(main, SettingsActivity.class);
    }

    /**
     * Types the title into the save-as-profile dialog and presses the dialog's own button2, not
     * the screen's.
     */
    void title(String title) {
        click(settings, R.id.saveasprofile);
        ((EditText) dialog().findViewById(R.id.edittext)).setText(title);
        dialog().findViewById(R.id.button2).performClick();
    }

    @Test
    public void acceptSavesTheDefaultsAndCancelKeepsThem() {
        startMain();
        openSettings();
        pick(settings, R.id.clicktimer, 2, 30);
        pick(settings, R.id.clickrest, 1, 0);
        pick(settings, R.id.clickprep, 0, 10);
        // The rounds dialog is set through numberPicker1 alone, so pick, which sets two pickers,
        // is not used.
        click(settings, R.id.clicknumber);
        ((NumberPicker) dialog().findViewById(R.id.numberPicker1)).setValue(6);
        dialog().findViewById(R.id.button2).performClick();
        // Vibration starts off for the default profile, so one click turns it on, as main.isVib
        // shows after accept.
        click(settings, R.id.savevib);
        assertEquals("02:30", text(settings, R.id.timetext));
        assertEquals("6", text(settings, R.id.numtext));
        click(settings, R.id.button2);
        assertTrue(settings.isFinishing());
        backToMain();
        assertEquals("02:30", text(main, R.id.countdown));
        assertEquals("Round 1/6", text(main, R.id.roundnum));
        assertEquals("Rest: 01:00", text(main, R.id.quedan));
        assertTrue(main.isVib);
        click(main, R.id.playBut);
        // The new 0:10 preparation shows as 00:11 right after play, one second above its length.
        assertEquals("00:11", text(main, R.id.countdown));

        click(main, R.id.resetBut);
        openSettings();
        assertEquals("02:30", text(settings, R.id.timetext));
        pick(settings, R.id.clicktimer, 4, 0);
        // button1 leaves without storing: the 4:00 round picked above never reaches main.
        click(settings, R.id.button1);
        assertTrue(settings.isFinishing());
        backToMain();
        assertEquals("02:30", text(main, R.id.countdown));
    }

    @Test
    public void acceptRefusesShortTimes() {
        startMain();
        openSettings();
        // Limits traced here: preparation 0:03 is refused and 0:04 passes, rest likewise, and a
        // 0:10 round is refused with its own toast while 0:11 passes.
        pick(settings, R.id.clickprep, 0, 3);
        click(settings, R.id.button2);
        assertEquals(settings.getString(R.string.toasttime), ShadowToast.getTextOfLatestToast());
        pick(settings, R.id.clickprep, 0, 4);
        pick(settings, R.id.clickrest, 0, 3);
        click(settings, R.id.button2);
        assertEquals(2, ShadowToast.shownToastCount());
        pick(settings, R.id.clickrest, 0, 4);
        pick(settings, R.id.clicktimer, 0, 10);
        click(settings, R.id.button2);
        assertEquals(settings.getString(R.string.toastround), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        // A refused accept stores nothing yet: the round key is still absent.
        assertFalse(prefs().contains("RoundTimersecondsDefaultB"));
        pick(settings, R.id.clicktimer, 0, 11);
        click(settings, R.id.button2);
        assertTrue(settings.isFinishing());
        assertEquals(4, prefs().getInt("PrepTimersecondsDefaultB", 0));
    }

    @Test
    public void saveAsProfileStoresANewProfileWithTheChosenValues() {
        startMain();
        openSettings();
        pick(settings, R.id.clicktimer, 2, 15);
        title("Sparring");
        assertEquals("Sparring", text(settings, R.id.proftext));
        click(settings, R.id.button2);
        List<Profile> saved = Profile.listAll(Profile.class);
        assertEquals(1, saved.size());
        Profile sparring = saved.get(0);
        assertEquals("Sparring", sparring.getNombre());
        assertEquals(2, sparring.getRoundMinutes());
        assertEquals(15, sparring.getRoundSeconds());
        // Values not picked come from the defaults: 0:05 preparation, 0:30 rest, 4 rounds, sound
        // on and vibration off.
        assertEquals(5, sparring.getPrepSeconds());
        assertEquals(30, sparring.getRestSeconds());
        assertEquals(4, sparring.getNumRounds());
        assertTrue(sparring.isSound());
        assertFalse(sparring.isVibration());
        assertFalse(prefs().contains("RoundTimerminutesDefaultB"));
    }

    @Test
    public void emptyAndTakenTitlesAreRefused() {
        new Profile("Sparring", 2, 0, 0, 10, 0, 45, 6, true, false, true).save();
        startMain();
        openSettings();
        title("");
        assertEquals("The title can't be empty", ShadowToast.getTextOfLatestToast());
        // An empty title is refused at the dialog, and the title row keeps its don't-save text.
        assertEquals(settings.getString(R.string.dontsave), text(settings, R.id.proftext));
        ((EditText) dialog().findViewById(R.id.edittext)).setText("Sparring");
        dialog().findViewById(R.id.button2).performClick();
        // A taken title is refused on accept with its own toast, and the stored Sparring keeps its
        // 6 rounds.
        click(settings, R.id.button2);
        assertEquals(settings.getString(R.string.toastname), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Profile.count(Profile.class));
        assertEquals(6, Profile.listAll(Profile.class).get(0).getNumRounds());
    }

    @Test
    public void rateShareAndPrivacyRowsStartTheirIntents() {
        simCountry("it");
        startMain();
        // follow takes the consent intent main queued at start, so the next started activity comes
        // from settings.
        follow(main, GdprActivity.class);
        openSettings();
        click(settings, R.id.ratethisapp);
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=drarara.roundscounter", rate.getDataString());
        click(settings, R.id.puntua);
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.reccomen)));
        click(settings, R.id.privbut);
        // Opened from settings, the consent screen gets comingFrom "menu"; from main's start it
        // gets "not".
        assertEquals("menu", shadowOf(settings).peekNextStartedActivity().getStringExtra("comingFrom"));
        follow(settings, GdprActivity.class);
        assertEquals(0, prefs().getInt("isAccept", 0));

        // For a SIM country outside the consent list, the privacy row stores personalized consent
        // and opens the policy link itself.
        simCountry("br");
        click(settings, R.id.privbut);
        assertEquals(1, prefs().getInt("isAccept", 0));
        assertEquals("http://www.company.example/es/politica-privacidad",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
