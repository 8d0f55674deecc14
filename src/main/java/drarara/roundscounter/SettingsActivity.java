/*
 * Lets the user edit a round timer's settings (round, preparation and rest times, round count,
 * sound, sensor and vibration) and keep them either as defaults or as a named Profile. Settings
 * live in the "ActivityPREF" preferences under two key sets: working keys, which the screen shows
 * and the Yes handler reads, and backup keys ending in "B". On creation the working keys are reset
 * from the backups, and are then replaced by a stored Profile's fields if the launching intent
 * carries extras. recallValues redraws the screen from the working keys or from the loaded
 * Profile. Yes checks minimum times and then writes the working keys to the backups or to a
 * Profile, while No closes without saving.
 */
package drarara.roundscounter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Locale;

/**
 * Every listener is attached in onCreate, and recallValues runs last there, so the screen always
 * starts from the values onCreate has just committed.
 */
public class SettingsActivity extends Activity {
    /**
     * yes is button2 and confirms the edits; no is button1 and closes without saving them.
     */
    public Button yes, no;
    /**
     * True only between loading a profile from the intent extras and the end of the next
     * recallValues call; while it is true, the profile checkbox listener ignores the programmatic
     * setChecked(true), so no name dialog opens.
     */
    boolean loadFromPr;
    /**
     * The Profile loaded from the intent extras, or null when none was loaded; the Yes handler
     * updates this object only when the typed name matches a stored profile.
     */
    Profile pr;

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //get shared pref
        SharedPreferences getPref;
        // Every read and write in this activity uses this one private preferences file, so the
        // handlers, the dialogs they open and recallValues all see the same values.
        getPref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);

        // Copying the backup keys into the working keys drops any edits left over from a visit
        // that ended with No; on a first run this yields round 03:00, preparation 00:05, rest
        // 00:30 and 4 rounds.
        SharedPreferences.Editor editor = getPref.edit();
        //And clear (put "" to profile string)
        editor.putString("actualProfileDeb", "");
        //We also recall the earlier shared pref values in those timers
        editor.putInt("RoundTimerminutesDefault", getPref.getInt("RoundTimerminutesDefaultB", 3));
        editor.putInt("RoundTimersecondsDefault", getPref.getInt("RoundTimersecondsDefaultB", 0));
        editor.putInt("PrepTimerminutesDefault", getPref.getInt("PrepTimerminutesDefaultB", 0));
        editor.putInt("PrepTimersecondsDefault", getPref.getInt("PrepTimersecondsDefaultB", 5));
        editor.putInt("RestTimerminutesDefault", getPref.getInt("RestTimerminutesDefaultB", 0));
        editor.putInt("RestTimersecondsDefault", getPref.getInt("RestTimersecondsDefaultB", 30));
        editor.putInt("numDefault", getPref.getInt("numDefaultB", 4));
        editor.putBoolean("vibIsOn", getPref.getBoolean("vibIsOnB", false));
        editor.putBoolean("soundIsOn", getPref.getBoolean("soundIsOnB", true));
        editor.putBoolean("sensorIsOn", getPref.getBoolean("sensorIsOnB", true));
        // commit writes synchronously, so recallValues at the end of onCreate reads these values
        // rather than older ones.
        editor.commit();

        yes = findViewById(R.id.button2);
        no = findViewById(R.id.button1);

        // Saves only after all three minimum-time checks pass; each failed check shows a toast and
        // leaves the activity open.
        yes.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {

                //if we have times ok
                SharedPreferences getPref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
                // Preparation must be longer than 3 seconds or last at least a minute: 00:03 is
                // rejected, while 00:04 and 01:00 pass.
                if (getPref.getInt("PrepTimersecondsDefault", 30) > 3 ||
                        getPref.getInt("PrepTimerminutesDefault", 30) > 0) {

                    // Rest follows the same rule as preparation, and a failure shows the same
                    // toasttime message.
                    if (getPref.getInt("RestTimersecondsDefault", 30) > 3 ||
                            getPref.getInt("RestTimerminutesDefault", 30) > 0) {

                        // Round time must be longer than 10 seconds or last at least a minute:
                        // 00:10 shows toastround, while 00:11 passes.
                        if (getPref.getInt("RoundTimersecondsDefault", 30) > 10 ||
                                getPref.getInt("RoundTimerminutesDefault", 30) > 0) {
                            // check if there's a profile "chosen"

                            if (getPref.getString("actualProfileDeb", "").equals("")) {
                                SharedPreferences.Editor editor = getPref.edit();
                                //and save them on the "B" space
                                editor.putInt("RoundTimerminutesDefaultB", getPref.getInt("RoundTimerminutesDefault", 3));
                                editor.putInt("RoundTimersecondsDefaultB", getPref.getInt("RoundTimersecondsDefault", 0));
                                editor.putInt("PrepTimerminutesDefaultB", getPref.getInt("PrepTimerminutesDefault", 0));
                                editor.putInt("PrepTimersecondsDefaultB", getPref.getInt("PrepTimersecondsDefault", 30));
                                editor.putInt("RestTimerminutesDefaultB", getPref.getInt("RestTimerminutesDefault", 0));
                                editor.putInt("RestTimersecondsDefaultB", getPref.getInt("RestTimersecondsDefault", 5));
                                editor.putInt("numDefaultB", getPref.getInt("numDefault", 4));
                                editor.putBoolean("vibIsOnB", getPref.getBoolean("vibIsOn", false));
                                editor.putBoolean("soundIsOnB", getPref.getBoolean("soundIsOn", true));
                                editor.putBoolean("sensorIsOnB", getPref.getBoolean("sensorIsOn", false));
                                editor.commit();

                            } else {
                                //if it doesn't exist yet
                                if (Profile.find(Profile.class, "nombre = ?", getPref.getString("actualProfileDeb", "")).size() == 0) {
                                    //create a new one
                                    Profile newProfile = new Profile(getPref.getString("actualProfileDeb", ""), getPref.getInt("RoundTimerminutesDefault", 3),
                                            getPref.getInt("RoundTimersecondsDefault", 0), getPref.getInt("PrepTimerminutesDefault", 0),
                                            getPref.getInt("PrepTimersecondsDefault", 30), getPref.getInt("RestTimerminutesDefault", 0),
                                            getPref.getInt("RestTimersecondsDefault", 5), getPref.getInt("numDefault", 4),
                                            getPref.getBoolean("soundIsOn", true), getPref.getBoolean("vibIsOn", false),
                                            getPref.getBoolean("sensorIsOn", false));

                                    // Once saved, the new profile's row holds the values this
                                    // screen showed when Yes was pressed.
                                    newProfile.save();
                                } else {
                                    //update the loaded profile
                                    if (pr == null) {
                                        String toast = getString(R.string.toastname);
                                        Toast.makeText(SettingsActivity.this, toast, Toast.LENGTH_SHORT).show();
                                    } else {
                                        //store the current values in the profile
                                        pr.setNombre(getPref.getString("actualProfileDeb", ""));
                                        pr.setPrepMinutes(getPref.getInt("PrepTimerminutesDefault", 0));
                                        pr.setPrepSeconds(getPref.getInt("PrepTimersecondsDefault", 30));
                                        pr.setNumRounds(getPref.getInt("numDefault", 4));
                                        pr.setRestMinutes(getPref.getInt("RestTimerminutesDefault", 0));
                                        pr.setRestSeconds(getPref.getInt("RestTimersecondsDefault", 5));
                                        pr.setRoundMinutes(getPref.getInt("RoundTimerminutesDefault", 3));
                                        pr.setRoundSeconds(getPref.getInt("RoundTimersecondsDefault", 0));
                                        pr.setVibration(getPref.getBoolean("vibIsOn", false));
                                        pr.setSound(getPref.getBoolean("soundIsOn", true));
                                        pr.setSensor(getPref.getBoolean("sensorIsOn", false));
                                        pr.save();
                                    }
                                }
                            }
                            // Reached on every path that passed the three time checks, including
                            // the one that only showed toastname; playAd runs after finish has
                            // been requested.
                            SettingsActivity.this.finish();
                            ((MyApplication) getApplication()).playAd();
                        } else {
                            String toast = getString(R.string.toastround);
                            Toast.makeText(SettingsActivity.this, toast, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String toast = getString(R.string.toasttime);
                        Toast.makeText(SettingsActivity.this, toast, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String toast = getString(R.string.toasttime);
                    Toast.makeText(SettingsActivity.this, toast, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the app's store page with ACTION_VIEW, leaving the choice of handling app to the
        // system.
        RelativeLayout ratethisapp = findViewById(R.id.ratethisapp);
        ratethisapp.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(android.view.View v) {
                Intent openPlayS = new Intent(Intent.ACTION_VIEW);
                String rtapp = "https://play.google.com/store/apps/details?id=drarara.roundscounter";
                openPlayS.setData(Uri.parse(rtapp));
                startActivity(openPlayS);
            }
        });

        RelativeLayout puntua = findViewById(R.id.puntua);
        puntua.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(android.view.View v) {

                // Shares a plain-text recommendation made from the reccomen string followed by the
                // store page address.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String share = getString(R.string.reccomen) + ": https://play.google.com/store/apps/details?id=drarara.roundscounter";
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(sendIntent);

            }
        });

        RelativeLayout privbut = findViewById(R.id.privbut);
        privbut.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {

                // The SIM country decides which privacy screen is shown.
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                String countryCode = tm.getSimCountryIso();

                SharedPreferences sharedPref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();


                // The code is upper-cased before matching, so "fr" and "FR" both open
                // GdprActivity, tagged with comingFrom "menu"; any code not in the list takes the
                // else branch.
                if (Arrays.asList("AT", "BE", "HR", "BG", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT",
                        "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "NO", "IS").contains(countryCode.toUpperCase())) {

                    Intent gdprintent = new Intent(SettingsActivity.this, GdprActivity.class);
                    gdprintent.putExtra("comingFrom", "menu");
                    startActivity(gdprintent);

                } else {

                    //outside these countries no dialog is shown: mark privacy as accepted and open the policy page
                    editor.putInt("isAccept", 1);
                    editor.commit();

                    Intent policyintent = new Intent(Intent.ACTION_VIEW);
                    policyintent.setData(Uri.parse("http://www.company.example/es/politica-privacidad"));
                    startActivity(policyintent);
                }

            }
        });

        // Closes without copying anything to the backup keys or a profile; the next onCreate
        // resets the working keys from the backups, so these edits are discarded.
        no.setOnClickListener((new android.view.View.OnClickListener() {
            @Override


            public void onClick(android.view.View v) {

                SettingsActivity.this.finish();
                ((MyApplication) getApplication()).playAd();
            }
        }));

        RelativeLayout clicktimer = findViewById(R.id.clicktimer);
        clicktimer.setOnClickListener((new android.view.View.OnClickListener() {
            @Override

            public void onClick(android.view.View v) {

                // Each timer tile opens the same dialog class, and the passed tag names the timer:
                // "RoundTimer", "RestTimer" or "PrepTimer".
                CustomDialogClass cdd = new CustomDialogClass(SettingsActivity.this, "RoundTimer");
                cdd.show();
            }
        }));

        RelativeLayout clickrest = findViewById(R.id.clickrest);
        clickrest.setOnClickListener((new android.view.View.OnClickListener() {
            @Override

            public void onClick(android.view.View v) {

                CustomDialogClass cdd = new CustomDialogClass(SettingsActivity.this, "RestTimer");
                cdd.show();

            }
        }));

        RelativeLayout clickprep = findViewById(R.id.clickprep);
        clickprep.setOnClickListener((new android.view.View.OnClickListener() {
            @Override

            public void onClick(android.view.View v) {

                CustomDialogClass cdd = new CustomDialogClass(SettingsActivity.this, "PrepTimer");
                cdd.show();

            }
        }));

        RelativeLayout clicknumber = findViewById(R.id.clicknumber);
        clicknumber.setOnClickListener((new android.view.View.OnClickListener() {
            @Override

            public void onClick(android.view.View v) {

                // The round count uses a different dialog class, tagged "NumRounds".
                CustomDialogClassB cdd = new CustomDialogClassB(SettingsActivity.this, "NumRounds");
                cdd.show();

            }
        }));

        // Checking the box asks for a profile name, and unchecking it forgets the name, which
        // decides whether Yes saves to the backup keys or to a profile.
        CheckBox saveasprofile = findViewById(R.id.saveasprofile);
        saveasprofile.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skipped while a loaded profile is being drawn, because recallValues checks this
                // box itself.
                if (!loadFromPr) {
                    if (isChecked) {
                        // The dialog is tagged "ProfileTiming"; the name it collects is expected
                        // in actualProfileDeb, the key the Yes handler reads.
                        new CustomDialogClassText(SettingsActivity.this, "ProfileTiming").show();
                    } else {

                        //is disabled -> put "" to prefs and re show
                        SharedPreferences sharedPref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        //clear the chosen profile name
                        editor.putString("actualProfileDeb", "");
                        editor.commit();

                        recallValues();
                    }
                }
            }
        });

        CheckBox savesound = findViewById(R.id.savesound);
        // Set before the listener is attached, so this initial check writes nothing back.
        savesound.setChecked(getPref.getBoolean("soundIsOn", false));

        savesound.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                SharedPreferences sharedPref2 = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref2.edit();

                // Each change is committed at once, so the Yes handler, which reads soundIsOn,
                // sees the current box state.
                if (isChecked) {
                    editor.putBoolean("soundIsOn", true);
                } else {
                    editor.putBoolean("soundIsOn", false);
                }

                editor.commit();
            }
        });

        CheckBox savesensor = findViewById(R.id.savesensor);
        // Like the sound box, initialised before its listener exists.
        savesensor.setChecked(getPref.getBoolean("sensorIsOn", false));

        savesensor.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                SharedPreferences sharedPref2 = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref2.edit();

                // Mirrors the box into sensorIsOn.
                if (isChecked) {
                    editor.putBoolean("sensorIsOn", true);
                } else {
                    editor.putBoolean("sensorIsOn", false);
                }

                editor.commit();
            }
        });

        CheckBox savevib = findViewById(R.id.savevib);
        // Like the other boxes, initialised before its listener exists.
        savevib.setChecked(getPref.getBoolean("vibIsOn", false));

        savevib.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                SharedPreferences sharedPref2 = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref2.edit();

                // Mirrors the box into vibIsOn.
                if (isChecked) {
                    editor.putBoolean("vibIsOn", true);
                } else {
                    editor.putBoolean("vibIsOn", false);
                }

                editor.commit();
            }
        });

        // Cleared first, so the flag is true only when a profile is actually loaded below.
        loadFromPr = false;
        if (getIntent() != null) {
            //we have bundle!
            Bundle bundle = getIntent().getExtras();
            // Any extras are treated as a profile load: the id comes from "positionList",
            // defaulting to 0, and the lookup result is used without a null check.
            if (bundle != null) {

                //set values on prefs as loaded
                pr = Profile.findById(Profile.class, bundle.getLong("positionList", 0));
                // Copying the profile into the working keys lets the Yes handler validate and save
                // its values exactly as it does for edited defaults.
                editor.putString("actualProfileDeb", pr.getNombre());
                editor.putInt("RoundTimerminutesDefault", pr.getRoundMinutes());
                editor.putInt("RoundTimersecondsDefault", pr.getRoundSeconds());
                editor.putInt("PrepTimerminutesDefault", pr.getPrepMinutes());
                editor.putInt("PrepTimersecondsDefault", pr.getPrepSeconds());
                editor.putInt("RestTimerminutesDefault", pr.getRestMinutes());
                editor.putInt("RestTimersecondsDefault", pr.getRestSeconds());
                editor.putInt("numDefault", pr.getNumRounds());
                editor.putBoolean("vibIsOn", pr.isVibration());
                editor.putBoolean("soundIsOn", pr.isSound());
                editor.putBoolean("sensorIsOn", pr.isSensor());
                editor.commit();
                loadFromPr = true;
            }
        }

        // Draws the final state: the loaded profile if the flag is set, otherwise the working
        // keys.
        recallValues();

    }


    @Override
    protected void onResume() {


        // Nothing is refreshed on resume; the screen is redrawn only by recallValues.
        super.onResume();


    }

    /**
     * Fills the four value labels and the profile label; the branch depends on whether a profile
     * was just loaded, and the flag is always cleared at the end.
     */
    public void recallValues() {
        TextView numtext = findViewById(R.id.numtext);
        TextView roundtext = findViewById(R.id.timetext);
        TextView preptext = findViewById(R.id.preptext);
        TextView resttext = findViewById(R.id.resttext);
        TextView profile = findViewById(R.id.proftext);

        // The preferences path runs when no profile is loaded or the flag is already cleared; for
        // example round minutes 2 and seconds 5 are shown as "02:05".
        if (pr == null || !loadFromPr) {

            SharedPreferences getPref2 = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);

            numtext.setText(Integer.toString(getPref2.getInt("numDefault", 4)));
            roundtext.setText(String.format(Locale.getDefault(), "%02d:%02d",
                    getPref2.getInt("RoundTimerminutesDefault", 3),
                    getPref2.getInt("RoundTimersecondsDefault", 0)));
            preptext.setText(String.format(Locale.getDefault(), "%02d:%02d",
                    getPref2.getInt("PrepTimerminutesDefault", 0),
                    getPref2.getInt("PrepTimersecondsDefault", 5)));
            resttext.setText(String.format(Locale.getDefault(), "%02d:%02d",
                    getPref2.getInt("RestTimerminutesDefault", 0),
                    getPref2.getInt("RestTimersecondsDefault", 30)));
            // An empty name shows the dontsave label instead of a blank.
            if (getPref2.getString("actualProfileDeb", "").equals("")) {
                profile.setText(getString(R.string.dontsave));
            } else {
                profile.setText(getPref2.getString("actualProfileDeb", ""));
            }


        } else {

            // The profile path reads the loaded profile directly; it matches the working keys that
            // onCreate just committed from it.
            numtext.setText(Integer.toString(pr.getNumRounds()));
            roundtext.setText(String.format(Locale.getDefault(), "%02d:%02d", pr.getRoundMinutes(), pr.getRoundSeconds()
            ));
            preptext.setText(String.format(Locale.getDefault(), "%02d:%02d", pr.getPrepMinutes(), pr.getPrepSeconds()));
            resttext.setText(String.format(Locale.getDefault(), "%02d:%02d", pr.getRestMinutes(), pr.getRestSeconds()));

            profile.setText(pr.getNombre());

            //set booleans values
            CheckBox profcheck = findViewById(R.id.saveasprofile);
            // This runs while loadFromPr is still true, so the checkbox listener skips the name
            // dialog.
            profcheck.setChecked(true);

            CheckBox soundcheck = findViewById(R.id.savesound);
            // These setChecked calls reach the boxes' listeners, which write the same values back
            // into the working keys.
            soundcheck.setChecked(pr.isSound());

            CheckBox sensorcheck = findViewById(R.id.savesensor);
            sensorcheck.setChecked(pr.isSensor());

            CheckBox vibcheck = findViewById(R.id.savevib);
            vibcheck.setChecked(pr.isVibration());

        }

        // Cleared so that later calls take the preferences path and the user's own changes to the
        // profile checkbox are acted on.
        loadFromPr = false;
    }


}
