/*
 * Checks the profile list opened from main. Stored profiles follow the default row, and tapping a
 * row makes that profile main's current one. A row's delete button removes the profile from the
 * database and the list. Its edit button opens SettingsActivity on the profile, whose accept
 * updates the same row.
 */
package drarara.roundscounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class ProfileActivityTest extends AppTest {
    ProfileActivity list;

    void openList() {
        click(main, R.id.profileBut);
        list = follow(main, ProfileActivity.class);
        // populateItems lays the adapter's rows out as children so getChildAt can reach them; each
        // openList does it again for the new list.
        shadowOf(lists()).populateItems();
    }

    ListView lists() {
        return list.findViewById(R.id.lista);
    }

    String row(int position, int id) {
        return ((TextView) lists().getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listSelectsDeletesAndEditsProfiles() {
        Profile sparring = new Profile("Sparring", 2, 0, 0, 10, 0, 45, 6, true, false, true);
        sparring.save();
        new Profile("Drills", 1, 0, 0, 5, 0, 20, 8, false, true, false).save();
        startMain();
        openList();
        assertEquals(3, lists().getAdapter().getCount());
        // Row 0 is the default, so stored profiles start at position 1.
        assertEquals("DEFAULT (4 rounds)", row(0, R.id.titleProf));
        assertEquals("SPARRING (6 rounds)", row(1, R.id.titleProf));
        assertEquals("Rest:\n00:45", row(1, R.id.resttime));
        assertEquals("Sound: On", row(1, R.id.onoffsa));
        assertEquals("Vibration: Off", row(1, R.id.onoffsb));
        assertEquals("Sensor: On", row(1, R.id.onoffsc));
        shadowOf(lists()).performItemClick(1);
        assertTrue(list.isFinishing());
        backToMain();
        assertEquals("SPARRING", text(main, R.id.profilename));
        assertEquals("02:00", text(main, R.id.countdown));
        assertEquals("Round 1/6", text(main, R.id.roundnum));
        assertEquals("Rest: 00:45", text(main, R.id.quedan));

        openList();
        // Position 2 is Drills; deleting it leaves only Sparring stored.
        lists().getChildAt(2).findViewById(R.id.deleteButton).performClick();
        assertEquals(1, Profile.count(Profile.class));
        assertEquals(2, lists().getAdapter().getCount());

        lists().getChildAt(1).findViewById(R.id.editButton).performClick();
        SettingsActivity settings = follow(list, SettingsActivity.class);
        assertEquals("Sparring", text(settings, R.id.proftext));
        assertEquals("02:00", text(settings, R.id.timetext));
        pick(settings, R.id.clicktimer, 2, 40);
        click(settings, R.id.button2);
        assertEquals(1, Profile.count(Profile.class));
        // The count stays 1 and Sparring's own id now holds 40 seconds, so accepting the edit
        // updated the row instead of adding a copy.
        assertEquals(40, Profile.findById(Profile.class, sparring.getId()).getRoundSeconds());
    }
}
