/*
 * Lists saved profiles under a fixed default row and lets the user choose, edit or delete one.
 * onResume reloads every Profile record into listaPerfiles and attaches a fresh juegoAdapter. The
 * adapter maps row 0 to the default settings read from "ActivityPREF" and row n to
 * listaPerfiles.get(n − 1). Tapping a row saves that profile's name, or "default", under
 * "profileStablished" and closes the screen. The edit button opens SettingsActivity with the
 * record's id; the delete button removes the record, reloads the list and refreshes the view. The
 * adapter reads the activity's listaPerfiles and p fields directly, so both can change under it.
 */
package drarara.roundscounter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ProfileActivity extends Activity {
    /**
     * Reloaded in onResume and after each delete; element i backs list row i + 1.
     */
    List<Profile> listaPerfiles;
    ListView lv;
    /**
     * Scratch reference rewritten by every getView call and every button click; it holds no
     * lasting selection.
     */
    Profile p = null;
    /**
     * Kept as a field so the delete handler can call notifyDataSetChanged on the current adapter.
     */
    juegoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista);
        // An ad may show each time this screen is created, subject to the consent value and the
        // 30-second gap kept in MyApplication.
        MyApplication globalVariable = (MyApplication) getApplication();
        globalVariable.playAd();
        lv = (ListView) findViewById(R.id.lista);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // Row 0 is the default row, so profile rows are offset by one: position 2 selects
                // listaPerfiles.get(1).
                if (position > 0) {
                    Profile profile = listaPerfiles.get(position-1);
                    SharedPreferences spref = getSharedPreferences("ActivityPREF", MODE_PRIVATE);
                    SharedPreferences.Editor editor = spref.edit();
                    // The profile is recorded by name, not by id, so profiles that share a name
                    // store the same value.
                    editor.putString("profileStablished", profile.getNombre());
                    editor.commit();
                }
                else {
                    SharedPreferences spref = getSharedPreferences("ActivityPREF", MODE_PRIVATE);
                    SharedPreferences.Editor editor = spref.edit();
                    editor.putString("profileStablished", "default");
                    editor.commit();
                }
                // Closes after either choice, handing control back to the screen below.
                finish();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and on every return from SettingsActivity, so the rows
        // reflect the database each time the screen is shown again.
        listaPerfiles = Profile.listAll(Profile.class);

        adapter = new juegoAdapter(this);
        lv.setAdapter(adapter);
    }

    /**
     * Builds the rows from listaPerfiles and the preferences; it keeps no list of its own.
     */
    class juegoAdapter extends BaseAdapter {
        String[] data;
        Context context;
        private LayoutInflater inflater = null;

        public juegoAdapter(Context context) {

            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Returns 1 when the list is null or empty, so the default row appears even with no saved
         * profiles.
         */
        @Override
        public int getCount() {
            // One extra row for the default profile
            if (listaPerfiles != null && listaPerfiles.size() > 0)
                return listaPerfiles.size() + 1;
            else
                return 1;
        }

        @Override
        public Object getItem(int arg0) {
            return "ah";
        }

        @Override
        public long getItemId(int arg0) {
            // Ids are the row positions, including the default row at 0.
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // A recycled view can come from either kind of row, so both branches below set the
            // buttons' visibility and every text field.
            if (convertView == null)
                vi = inflater.inflate(R.layout.row, null, false);


            if (position > 0) {
                Button deleteButton = (Button) vi.findViewById(R.id.deleteButton);
                deleteButton.setVisibility(View.VISIBLE);
                Button editButton = (Button) vi.findViewById(R.id.editButton);
                editButton.setVisibility(View.VISIBLE);
                p = listaPerfiles.get(position - 1);
                TextView titulo = (TextView) vi.findViewById(R.id.titleProf);
                // nombre must be non-null here. The title is the upper-cased name, followed in
                // brackets by the round count and the rounds label.
                titulo.setText(p.getNombre().toUpperCase() + " (" + p.getNumRounds() + " " + getString(R.string.rounds) + ")");

                // E.g. 3 min 0 s gives 180000 ms, so minutes are 3 % 60 = 3 and seconds 180 % 60 =
                // 0, shown as "03:00". A total of 60 minutes or more shows only the remainder
                // after whole hours.
                long totalRoundMS = ((p.getRoundMinutes() * 60) + p.getRoundSeconds()) * 1000L;
                String formattedTime = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(totalRoundMS) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(totalRoundMS) % TimeUnit.MINUTES.toSeconds(1));
                TextView roundtime = (TextView) vi.findViewById(R.id.roundtime);
                roundtime.setText(getString(R.string.roundb) + "\n" + formattedTime);

                // Same conversion for the rest phase, e.g. 0 min 30 s gives 30000 ms and shows
                // "00:30".
                long totalRestMS = ((p.getRestMinutes() * 60) + p.getRestSeconds()) * 1000L;
                formattedTime = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(totalRestMS) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(totalRestMS) % TimeUnit.MINUTES.toSeconds(1));
                TextView resttime = (TextView) vi.findViewById(R.id.resttime);
                resttime.setText(getString(R.string.restb) + "\n" + formattedTime);

                long totalPrepMS = ((p.getPrepMinutes() * 60) + p.getPrepSeconds()) * 1000L;
                formattedTime = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(totalPrepMS) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(totalPrepMS) % TimeUnit.MINUTES.toSeconds(1));
                TextView preptime = (TextView) vi.findViewById(R.id.preptime);
                preptime.setText(getString(R.string.prepareb) + "\n" + formattedTime);

                // Each flag shows the localized label followed by the fixed text On or Off.
                String sound = "Off";
                if (p.isSound()) {
                    sound = "On";
                }
                TextView onoffsa = (TextView) vi.findViewById(R.id.onoffsa);
                onoffsa.setText(getString(R.string.soundb) + " " + sound);
                String vibration = "Off";
                if (p.isVibration()) {
                    vibration = "On";
                }
                TextView onoffsb = (TextView) vi.findViewById(R.id.onoffsb);
                onoffsb.setText(getString(R.string.vibrationb) + " " + vibration);
                String sensor = "Off";
                if (p.isSensor()) {
                    sensor = "On";
                }
                TextView onoffsc = (TextView) vi.findViewById(R.id.onoffsc);
                onoffsc.setText(getString(R.string.sensorb) + " " + sensor);

                // The tag stores 300000 plus the list index and is reset on every getView, so a
                // recycled button points at the row now shown. Row 3 gets 300002, and the click
                // reads get(2).
                deleteButton.setTag(300000 + position - 1);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the record, reloads the whole list from the database, then
                        // redraws, so later rows shift up by one.
                        p = listaPerfiles.get((Integer) v.getTag() - 300000);
                        Profile.delete(p);
                        listaPerfiles = Profile.listAll(Profile.class);
                        adapter.notifyDataSetChanged();
                    }
                });

                // Same scheme with a 5000 offset: row 1 gets tag 5000 and maps back to index 0.
                editButton.setTag(5000 + position - 1);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        p = listaPerfiles.get((Integer) v.getTag() - 5000);
                        Intent intent = new Intent(ProfileActivity.this, SettingsActivity.class);
                        // The extra carries the record's database id from getId, not the list
                        // index.
                        intent.putExtra("positionList", p.getId());
                        ProfileActivity.this.startActivity(intent);
                    }

                });
            } else {
                // The default row has no edit or delete button, so it can only be selected.
                Button deleteButton = (Button) vi.findViewById(R.id.deleteButton);
                deleteButton.setVisibility(View.GONE);
                Button editButton = (Button) vi.findViewById(R.id.editButton);
                editButton.setVisibility(View.GONE);

                // The default row reads keys ending in "B". The fallbacks are 4 rounds, a 3:00
                // round, 0:30 rest and 0:05 prep, with sound and vibration on and the sensor off.
                SharedPreferences spref = getSharedPreferences("ActivityPREF", MODE_PRIVATE);
                int rs = spref.getInt("numDefaultB", 4);
                ((TextView) vi.findViewById(R.id.titleProf)).setText("DEFAULT" + " (" + rs + " " + getString(R.string.rounds) + ")");

                long totalRoundMS = ((spref.getInt("RoundTimerminutesDefaultB", 3) * 60) + spref.getInt("RoundTimersecondsDefaultB", 0)) * 1000L;
                String formattedTime = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(totalRoundMS) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(totalRoundMS) % TimeUnit.MINUTES.toSeconds(1));
                TextView roundtime = (TextView) vi.findViewById(R.id.roundtime);
                roundtime.setText(getString(R.string.roundb) + "\n" + formattedTime);

                long totalRestMS = ((spref.getInt("RestTimerminutesDefaultB", 0) * 60) + spref.getInt("RestTimersecondsDefaultB", 30)) * 1000L;
                formattedTime = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(totalRestMS) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(totalRestMS) % TimeUnit.MINUTES.toSeconds(1));
                TextView resttime = (TextView) vi.findViewById(R.id.resttime);
                resttime.setText(getString(R.string.restb) + "\n" + formattedTime);

                long totalPrepMS = ((spref.getInt("PrepTimerminutesDefaultB", 0) * 60) + spref.getInt("PrepTimersecondsDefaultB", 5)) * 1000L;
                formattedTime = String.format(Locale.getDefault(),
                        "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(totalPrepMS) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(totalPrepMS) % TimeUnit.MINUTES.toSeconds(1));
                TextView preptime = (TextView) vi.findViewById(R.id.preptime);
                preptime.setText(getString(R.string.prepareb) + "\n" + formattedTime);

                String sound = "Off";
                if (spref.getBoolean("soundIsOn", true)) {
                    sound = "On";
                }
                TextView onoffsa = (TextView) vi.findViewById(R.id.onoffsa);
                onoffsa.setText(getString(R.string.soundb) + " " + sound);
                String vibration = "Off";
                if (spref.getBoolean("vibIsOn", true)) {
                    vibration = "On";
                }
                TextView onoffsb = (TextView) vi.findViewById(R.id.onoffsb);
                onoffsb.setText(getString(R.string.vibrationb) + " " + vibration);
                String sensor = "Off";
                if (spref.getBoolean("sensorIsOn", false)) {
                    sensor = "On";
                }
                TextView onoffsc = (TextView) vi.findViewById(R.id.onoffsc);
                onoffsc.setText(getString(R.string.sensorb) + " " + sensor);

            }

            return vi;
        }

    }
}
