/*
 * Sugar ORM record for one saved timer profile. It holds a name, minutes and seconds for the
 * round, prep and rest phases, a round count, and sound, vibration and sensor flags. The fields
 * are plain package-level values with getters and setters. ProfileActivity loads all records with
 * listAll, shows and deletes them, and passes getId to SettingsActivity.
 */
package drarara.roundscounter;

import com.orm.SugarRecord;

public class Profile extends SugarRecord {

    /**
     * Shown upper-cased as the row title and saved as the selected profile under
     * "profileStablished", so it must be non-null for ProfileActivity.
     */
    String nombre;
    /**
     * Each phase keeps minutes and seconds apart; ProfileActivity combines them as (minutes × 60 +
     * seconds) × 1000 ms.
     */
    int roundMinutes;
    int roundSeconds;
    int prepMinutes;
    int prepSeconds;
    int restMinutes;
    int restSeconds;
    int numRounds;
    /**
     * Each flag is shown as On or Off in the profile list.
     */
    boolean isSound;
    boolean isVibration;
    boolean isSensor;

    // Default constructor is necessary for SugarRecord
    public Profile() {

    }

    /**
     * Arguments follow the field order: name, then round, prep and rest times, then the round
     * count, then the three flags.
     */
    public Profile(String nombre, int roundMinutes, int roundSeconds, int prepMinutes, int prepSeconds, int restMinutes, int restSeconds, int numRounds, boolean isSound, boolean isVibration, boolean isSensor) {
        this.nombre = nombre;
        this.roundMinutes = roundMinutes;
        this.roundSeconds = roundSeconds;
        this.prepMinutes = prepMinutes;
        this.prepSeconds = prepSeconds;
        this.restMinutes = restMinutes;
        this.restSeconds = restSeconds;
        this.numRounds = numRounds;
        this.isSound = isSound;
        this.isVibration = isVibration;
        this.isSensor = isSensor;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getRoundMinutes() {
        return roundMinutes;
    }

    public void setRoundMinutes(int roundMinutes) {
        this.roundMinutes = roundMinutes;
    }

    public int getRoundSeconds() {
        return roundSeconds;
    }

    public void setRoundSeconds(int roundSeconds) {
        this.roundSeconds = roundSeconds;
    }

    public int getPrepMinutes() {
        return prepMinutes;
    }

    public void setPrepMinutes(int prepMinutes) {
        this.prepMinutes = prepMinutes;
    }

    public int getPrepSeconds() {
        return prepSeconds;
    }

    public void setPrepSeconds(int prepSeconds) {
        this.prepSeconds = prepSeconds;
    }

    public int getRestMinutes() {
        return restMinutes;
    }

    public void setRestMinutes(int restMinutes) {
        this.restMinutes = restMinutes;
    }

    public int getRestSeconds() {
        return restSeconds;
    }

    public void setRestSeconds(int restSeconds) {
        this.restSeconds = restSeconds;
    }

    public int getNumRounds() {
        return numRounds;
    }

    public void setNumRounds(int numRounds) {
        this.numRounds = numRounds;
    }

    public boolean isSound() {
        return isSound;
    }

    public void setSound(boolean sound) {
        isSound = sound;
    }

    public boolean isVibration() {
        return isVibration;
    }

    public void setVibration(boolean vibration) {
        isVibration = vibration;
    }

    public boolean isSensor() {
        return isSensor;
    }

    public void setSensor(boolean sensor) {
        isSensor = sensor;
    }
}
