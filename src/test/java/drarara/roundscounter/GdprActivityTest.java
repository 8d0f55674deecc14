/*
 * Checks when main opens the consent screen. With a Spanish SIM it opens until isAccept holds a
 * choice, and again once that value is reset to 0. A US SIM gets personalized consent stored at
 * start and no screen.
 */
package drarara.roundscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class GdprActivityTest extends AppTest {

    @Test
    public void listedSimWithoutConsentOpensTheConsentScreenUntilAChoiceIsStored() {
        simCountry("es");
        startMain();
        // peek leaves the intent queued so that follow can still take it.
        assertEquals("not", shadowOf(main).peekNextStartedActivity().getStringExtra("comingFrom"));
        GdprActivity gdpr = follow(main, GdprActivity.class);
        click(gdpr, R.id.privacypolicy);
        Intent policy = shadowOf(gdpr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://www.company.example/es/politica-privacidad", policy.getDataString());
        click(gdpr, R.id.personalized);
        assertEquals(1, prefs().getInt("isAccept", 0));
        assertTrue(gdpr.isFinishing());
        backToMain();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Writing 0 clears the stored choice, so the next resume of main opens the consent screen
        // again.
        prefs().edit().putInt("isAccept", 0).commit();
        backToMain();
        click(follow(main, GdprActivity.class), R.id.nonpersonalized);
        assertEquals(2, prefs().getInt("isAccept", 0));
    }

    @Test
    public void otherSimCountryStoresConsentAndOpensNothing() {
        simCountry("us");
        startMain();
        assertEquals(1, prefs().getInt("isAccept", 0));
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
