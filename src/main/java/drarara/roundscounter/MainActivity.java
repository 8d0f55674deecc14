/*
 * Runs a round-based interval timer on one screen: a preparation phase, then alternating rounds
 * and rests, each counted down by its own CountDownTimer whose onFinish picks the next phase and
 * starts the next timer. The shared fields isPlaying (0 idle, 1 running, 2 paused) and actualRonda
 * (-1 preparation, even numbers rounds, odd numbers rests) decide which phase follows, which sound
 * or vibration cue fires and when the chain stops. The play, stop and reset buttons and the
 * proximity sensor all lead into the same start, pause and resume methods. onResume loads
 * durations and cue settings from shared preferences or a stored profile and binds the text views
 * the timers write to. onPause posts a remaining-time notification that each tick keeps updating
 * until the screen returns.
 */
package drarara.roundscounter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Also implements SensorEventListener so the proximity sensor can drive the timer; the listener is
 * registered in onResume and removed in onPause.
 */
public class MainActivity extends Activity implements SensorEventListener {
    /**
     * Main countdown text. It is bound in onResume rather than onCreate, so every method that
     * writes to it relies on onResume having run at least once.
     */
    TextView _tvCount;
    TextView _tvRonda;
    TextView _tvProfile;
    TextView _tvTimer;
    TextView _tvLeft;
    ImageView _profileImg;
    /**
     * Milliseconds left in the current phase, refreshed on every tick; continueCounting restarts
     * from it and onPause prints it in the notification.
     */
    long remainingtime=0;
    long totalremainingtime=0;
    /**
     * The single active phase timer. onFinish nulls it before the next phase replaces it, while
     * pauseCounting cancels it but keeps the reference, which continueCounting needs to be
     * non-null.
     */
    CountDownTimer countdown;
    String profile;
    /**
     * Phase lengths in milliseconds; these are starting values that onResume replaces while the
     * timer is idle.
     */
    long timeRonda = 10*1000;
    long timeDesc = 8*1000;
    long timePrep = 5*1000;
    /**
     * Length the current phase timer was started with, the phase length plus 1000 ms; progress for
     * both fresh and resumed timers is measured against it, so a resumed timer keeps the whole
     * phase as its scale.
     */
    long timerval;
    int numRondas = 4;
    /**
     * Phase index: -1 preparation, 0, 2, 4... rounds, 1, 3, 5... rests. The round shown is
     * actualRonda/2+1, so index 4 is round 3.
     */
    int actualRonda = 0;
    Button playBut;
    RelativeLayout resetBut;
    Button stopBut;
    Button settingsBut;
    RelativeLayout profileBut;
    /**
     * 0 idle, 1 running, 2 paused; the buttons and the sensor read it to choose start, pause or
     * resume, and onResume reloads settings only at 0.
     */
    int isPlaying;
    ProgressBar progress;
    boolean isSound;
    boolean isVib;
    boolean isSensor;
    private SensorManager mSensorManager;
    private Sensor mProximity;
    /**
     * A proximity reading within plus or minus this value counts as something near the sensor.
     */
    private static final int SENSOR_SENSITIVITY = 4;
    MediaPlayer mp;
    NotificationManager notificationManager;
    /**
     * Non-null only from onPause with a running timer until the next onResume; the tick handlers
     * post notification updates only while it is set.
     */
    NotificationCompat.Builder builder;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Returns the screen to idle: full round length, round 1 of N, an empty bar, white text, and
     * the timer cancelled. actualRonda is left as it is; startCounting sets it to -1 on the next
     * start.
     */
    public void resetCount() {
        isPlaying = 0;
        // Minutes and seconds are each taken modulo 60, so 185000 ms shows 03:05 and a length of
        // an hour or more wraps around.
        String time = String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeRonda) % 60,
                TimeUnit.MILLISECONDS.toSeconds(timeRonda) % 60);
        _tvCount.setText(time);
        _tvRonda.setText(getString(R.string.round)+" 1/"+numRondas);
        progress.setProgress(0);
        _tvCount.setTextColor(getResources().getColor(R.color.mainWhite));
        // The cancelled reference is kept, but isPlaying 0 makes the next play press start a new
        // sequence instead of resuming.
        if(countdown!=null){countdown.cancel();}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starting idle means the first play press or sensor trigger calls startCounting.
        isPlaying = 0;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Logs one SELECT_CONTENT analytics event each time the activity is created.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "boxingmain");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "mainscreen");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        // The proximity sensor is only looked up here; it is registered in onResume so that the
        // unregister in onPause has a matching call.
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        progress=(ProgressBar)findViewById(R.id.progressBar);
        progress.setProgress(0);
        _profileImg = (ImageView) findViewById(R.id.profileimg);
        settingsBut =(Button)findViewById(R.id.settingsbut);
        playBut=(Button)findViewById(R.id.playBut);
        stopBut=(Button)findViewById(R.id.stopBut);
        profileBut=(RelativeLayout)findViewById(R.id.profileBut);
        resetBut=(RelativeLayout)findViewById(R.id.resetBut);
        resetBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Reset also asks the application object to show an ad after stopping the counter.
               resetCount();
                ((MyApplication)getApplication()).playAd();
            }
        });

        profileBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the timer before leaving, so the activity resumes idle and onResume
                // reloads the profile that may have been chosen.
                resetCount();
                Intent intent = new Intent(MainActivity.this,ProfileActivity.class);
                startActivity(intent);
            }
        });
        settingsBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the profile button: stopping first makes onResume reload any changed
                // settings.
                resetCount();
                Intent intent = new Intent(MainActivity.this,SettingsActivity.class);
                startActivity(intent);
            }
        });
        stopBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause takes effect only while running; pressing it when idle or already paused
                // does nothing.
                if(isPlaying==1){
                    pauseCounting();
                    isPlaying=2;
                }
            }
        });
        playBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play starts a new sequence when idle and resumes when paused; while running it
                // is ignored.
                if(isPlaying==0){
                    startCounting();
                    isPlaying=1;
                }else if(isPlaying==2){
                    continueCounting();
                    isPlaying=1;
                }
            }
        });
    }
    /**
     * Cancels the timer but keeps the reference and remainingtime, which continueCounting uses to
     * build a timer for the rest of the phase.
     */
    void pauseCounting(){
        if(countdown!=null){countdown.cancel();}
    }
    /**
     * Resumes a paused phase with a new timer for remainingtime. Its tick and finish handlers
     * follow prepareCountdown's, and at the end of the phase it hands over to prepareCountdown for
     * the next one. When countdown is null, nothing is started.
     */
    void continueCounting(){
        totalremainingtime=remainingtime;
        if(countdown!=null){
            // The new timer runs only for the time left while timerval still holds the full phase
            // length, so the bar picks up where it stopped: timerval 11000, paused at 6000, a tick
            // at 5000 gives elapsed 6000 and 60%.
            countdown = new CountDownTimer(remainingtime,1000){
                public void onTick(long millisUntilFinished) {
                    // Stored on every tick so a later pause resumes from the latest value.
                    remainingtime=millisUntilFinished;
                    String time = String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // The builder declared inside this block shadows the field; the field is only
                    // tested here, as the sign that the screen is in the background.
                    if(builder!=null) {
                        // On Android 8.0 and later a notification must name a channel, so the
                        // low-importance channel is created before posting; every channel created
                        // in this class uses the same id.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            CharSequence name = getString(R.string.app_name); //user visible channel name
                            String channelId = "my_channel_01";
                            int importance = NotificationManager.IMPORTANCE_LOW;

                            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
                            notificationManager.createNotificationChannel(notificationChannel);


                            NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this)
                                    .setContentText(String.format(Locale.getDefault(), "%02d:%02d",
                                            TimeUnit.MILLISECONDS.toMinutes(remainingtime) % 60,
                                            TimeUnit.MILLISECONDS.toSeconds(remainingtime) % 60))
                                    .setContentTitle(getString(R.string.app_name))
                                    .setSmallIcon(R.drawable.ic_launcher_background)
                                    .setAutoCancel(true)
                                    .setChannelId(channelId)
                                    .setOnlyAlertOnce(true)
                                    .setContentIntent(PendingIntent.getActivity(MainActivity.this, 10, new Intent(MainActivity.this, MainActivity.class), 0));

                            // Posting under id 101 replaces the same notification each tick, and
                            // setOnlyAlertOnce keeps those updates from alerting again.
                            notificationManager.notify(101, builder.build());
                        } else {
                            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(MainActivity.this)
                                    .setContentText(String.format(Locale.getDefault(), "%02d:%02d",
                                            TimeUnit.MILLISECONDS.toMinutes(remainingtime) % 60,
                                            TimeUnit.MILLISECONDS.toSeconds(remainingtime) % 60))
                                    .setContentTitle(getString(R.string.app_name))
                                    .setSmallIcon(R.drawable.ic_launcher_background)
                                    .setAutoCancel(true)
                                    .setOnlyAlertOnce(true)
                                    .setContentIntent(PendingIntent.getActivity(MainActivity.this, 10, new Intent(MainActivity.this, MainActivity.class), 0));

                            notificationManager.notify(101, builder.build());
                        }
                    }

                    _tvCount.setText(time);

                    // During a round (an even index, not preparation) the warning cue fires when
                    // the display reads 00:10; during preparation and rest it fires at 00:03.
                    if(actualRonda!=-1 && actualRonda%2==0){
                        if(actualRonda%2==0 && time.equals("00:10")){
                            if(isSound) {
                                mp = MediaPlayer.create(MainActivity.this, R.raw.tenseconds);
                                mp.start();
                            }
                            if(isVib) {
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                // Three 100 ms pulses with 100 ms gaps; the -1 repeat index plays
                                // the pattern once.
                                long pattern[] = {0, 100, 100, 100,100,100};
                                // Android 8.0 and later take a VibrationEffect; older versions use
                                // the pattern overload of vibrate.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                                } else {
                                    v.vibrate(pattern,-1);
                                }
                            }
                        }
                    }else {
                        // Matching the formatted text ties the cue to the tick whose whole seconds
                        // read 3, so it fires once per phase with one-second ticks.
                        if(isSound && time.equals("00:03")) {
                            mp = MediaPlayer.create(MainActivity.this, R.raw.tresdosunob);
                            mp.start();
                        }
                        if(isVib && time.equals("00:03")) {
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // Three 900 ms pulses with 100 ms gaps, played once.
                            long pattern[] = {0, 900, 100, 900,100,900};
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                            } else {
                                v.vibrate(pattern,-1);
                            }
                        }
                    }


                    long elapsedtime = timerval - millisUntilFinished;

                    // Dividing by timerval-1000, which is the phase length itself, makes the bar
                    // reach about 100% when about one second is left, as the display turns to
                    // 00:00.
                    float percentagecomplete = ((float)elapsedtime/(float)(timerval-1000))*100;



                    if(actualRonda!=-1 && actualRonda%2==0){
                        if(actualRonda%2==0 && elapsedtime==10){
                            if(isSound) {
                                mp = MediaPlayer.create(MainActivity.this, R.raw.tenseconds);
                                mp.start();
                            }
                            if(isVib) {
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                long pattern[] = {0, 100, 100, 100,100,100};
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                                } else {
                                    v.vibrate(pattern,-1);
                                }
                            }
                        }
                    }else {

                        if(isSound && elapsedtime==3) {
                            mp = MediaPlayer.create(MainActivity.this, R.raw.tresdosunob);
                            mp.start();
                        }
                        if(isVib && elapsedtime==3) {
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            long pattern[] = {0, 900, 100, 900,100,900};
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                            } else {
                                v.vibrate(pattern,-1);
                            }
                        }
                    }




                    // The cast truncates, so 59.9% shows as 59.
                    progress.setProgress((int)percentagecomplete);



                }

                // Advances the index, chooses the next phase's length, label, colour and cue from
                // it, then chains a new timer through prepareCountdown.
                public void onFinish() {
                    actualRonda++;
                    // Integer division maps both a round and the rest after it to one number:
                    // index 2 gives 2/2+1 = 3 here, but only even indexes display it, as round 2
                    // after the earlier increment, e.g. index 2 shows 2/2+1 = 2.
                    int roundnumber = actualRonda/2+1;


                    // Nulling the reference means that after the last phase continueCounting has
                    // no timer to rebuild; prepareCountdown assigns the next one otherwise.
                    countdown.cancel();
                    countdown = null;

                    long nextphasetime;

                    // Reached when the last round ends: with 4 rounds the index goes from 6 to 7 =
                    // 4*2-1, so no rest follows the final round.
                    if (actualRonda==(numRondas*2)-1) { //TERMINA
                        _tvRonda.setText(getString(R.string.completed));

                        if(isSound) {
                            mp = MediaPlayer.create(MainActivity.this, R.raw.campanatriple);
                            mp.start();
                        }

                        if(isVib) {
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                v.vibrate(1000);
                            }
                        }

                        ((MyApplication)getApplication()).playAd();

                        // A zero length makes the counter show 00:00.
                        nextphasetime = 0;

                        _tvCount.setTextColor(getResources().getColor(R.color.mainWhite));
                        progress.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressdescprep));
                        // Back to idle, so the next play press or sensor trigger starts a new
                        // sequence.
                        isPlaying=0;
                        // This second increment, e.g. 7 to 8 with 4 rounds, makes actualRonda/2
                        // equal numRondas, which stops the chaining check at the end.
                        actualRonda++;
                    }else {
                        // True only when the index was -2 before the increment; the -1 set by
                        // startCounting becomes 0, the first round.
                        if (actualRonda==-1) { //SETUP

                            nextphasetime=timePrep;
                            _tvRonda.setText(getString(R.string.prepare));
                            _tvCount.setTextColor(getResources().getColor(R.color.mainRed));
                            progress.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress));
                        }else {
                            // An even index starts a round; with 4 rounds, index 2 shows Round 2/4
                            // in yellow.
                            if(actualRonda%2==0){ //ES TURNO

                                nextphasetime=timeRonda;
                                _tvRonda.setText(getString(R.string.round)+" "+roundnumber+"/"+numRondas);
                                _tvCount.setTextColor(getResources().getColor(R.color.mainYellow));
                                progress.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressdescprep));
                            }else { //ES DESC

                                // An odd index starts a rest; the bell and vibration mark the end
                                // of the round just finished.
                                nextphasetime=timeDesc;
                                _tvRonda.setText(getString(R.string.rest));

                                if(isSound) {
                                    mp = MediaPlayer.create(MainActivity.this, R.raw.campanatriple);
                                    mp.start();
                                }

                                if(isVib) {
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                                    }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        // Below Android 8.0 this rest cue vibrates for 3 s instead
                                        // of 1 s.
                                        v.vibrate(3000);
                                    }
                                }

                                _tvCount.setTextColor(getResources().getColor(R.color.mainGreen));
                                progress.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressdesc));
                            }
                        }
                    }

                    String time2 = String.format(Locale.getDefault(), "%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(nextphasetime) % 60,
                            TimeUnit.MILLISECONDS.toSeconds(nextphasetime) % 60);

                    _tvCount.setText(time2);
                    progress.setProgress(0);
                    // Chains the next phase unless the sequence is over; for every index before
                    // completion actualRonda/2 stays below numRondas.
                    if(actualRonda/2!=numRondas){prepareCountdown(nextphasetime);}

                }
            };
            countdown.start();
        }
    }
    /**
     * Intercepts Back to ask for confirmation; returning true consumes the key, so the activity
     * stays open until the positive button calls finish. Other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((MyApplication)getApplication()).playAd();
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.quit);
            builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Stops the timer, so no cue or notification follows the closed screen.
                    resetCount();
                    MainActivity.this.finish();
                }
            });builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                // Cancel only closes the dialog; the timer keeps running.
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.show();

            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }

    }
    /**
     * Begins a new sequence with the preparation phase at index -1; the first onFinish moves it to
     * 0, round 1.
     */
    void startCounting(){
        actualRonda=-1;

        String time = String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timePrep) % 60,
                TimeUnit.MILLISECONDS.toSeconds(timePrep) % 60);
        _tvCount.setText(time);

        _tvRonda.setText(getString(R.string.prepare));
        _tvCount.setTextColor(getResources().getColor(R.color.mainRed));
        progress.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress));
        prepareCountdown(timePrep);
    }
    /**
     * Starts the timer for one phase of timestart ms, ticking each second to update the display,
     * progress bar, cues and, while in the background, the notification. Its onFinish picks the
     * next phase and calls this method again, so a whole workout is a chain of timers.
     */
    void prepareCountdown(long timestart){

        progress.setProgress(0);

        // one extra second so the last tick shows 00:00
        timerval=timestart+1000;

        countdown = new CountDownTimer(timerval,1000){
            public void onTick(long millisUntilFinished) {
                remainingtime=millisUntilFinished;

                String time = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                _tvCount.setText(time);

                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Here the field builder itself is updated and reused, so settings from onPause
                // stay unless replaced below; only the text and the fields set here change.
                if(builder!=null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        CharSequence name = getString(R.string.app_name); //user visible channel name
                        String channelId = "my_channel_01";
                        int importance = NotificationManager.IMPORTANCE_LOW;

                        NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
                        notificationManager.createNotificationChannel(notificationChannel);

                        builder.setContentText(String.format(Locale.getDefault(), "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(remainingtime) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(remainingtime) % 60))
                                .setContentTitle(getString(R.string.app_name))
                                .setSmallIcon(R.drawable.ic_launcher_background)
                                .setAutoCancel(true)
                                .setChannelId(channelId)
                                .setOnlyAlertOnce(true)
                                .setContentIntent(PendingIntent.getActivity(MainActivity.this, 10, new Intent(MainActivity.this, MainActivity.class), 0));

                        notificationManager.notify(101, builder.build());
                    } else {
                        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        builder.setContentText(String.format(Locale.getDefault(), "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(remainingtime) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(remainingtime) % 60))
                                .setContentTitle(getString(R.string.app_name))
                                .setSmallIcon(R.drawable.ic_launcher_background)
                                .setAutoCancel(true)
                                .setOnlyAlertOnce(true)
                                .setContentIntent(PendingIntent.getActivity(MainActivity.this, 10, new Intent(MainActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0));

                        notificationManager.notify(101, builder.build());
                    }
                }


                // Same cue rule as in continueCounting: 00:10 in a round, 00:03 in preparation or
                // rest.
                if(actualRonda!=-1 && actualRonda%2==0){
                    if(actualRonda%2==0 && time.equals("00:10")){
                        if(isSound) {
                            mp = MediaPlayer.create(MainActivity.this, R.raw.tenseconds);
                            mp.start();
                        }
                        if(isVib) {
                            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            long pattern[] = {0, 100, 100, 100,100,100};
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                            } else {
                                v.vibrate(pattern,-1);
                            }
                        }
                    }
                }else {
                    if(isSound && time.equals("00:03")) {
                        mp = MediaPlayer.create(MainActivity.this, R.raw.tresdosunob);
                        mp.start();
                    }
                    if(isVib && time.equals("00:03")) {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        long pattern[] = {0, 900, 100, 900,100,900};
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createWaveform(pattern,-1));
                        } else {
                            v.vibrate(pattern,-1);
                        }
                    }
                }

                long elapsedtime = timerval - millisUntilFinished;

                // Example: timestart 180000 gives timerval 181000; with 91000 left, elapsed is
                // 90000 and the bar shows 90000/180000*100 = 50%.
                float percentagecomplete = ((float)elapsedtime/(float)(timerval-1000))*100;
                progress.setProgress((int)percentagecomplete);

            }
            // Same phase selection as continueCounting's onFinish, except that completion here
            // requests no ad.
            public void onFinish() {
                actualRonda++;
                int roundnumber = actualRonda/2+1;


                // Nulled before the next timer is made, so after completion countdown stays null.
                countdown.cancel();
                countdown = null;

                long nextphasetime;

                // Last round finished: 2*numRondas-1, e.g. 7 for 4 rounds.
                if (actualRonda==(numRondas*2)-1) { //TERMINA
                    _tvRonda.setText(getString(R.string.completed));

                    if(isSound) {
                        mp = MediaPlayer.create(MainActivity.this, R.raw.campanatriple);
                        mp.start();
                    }

                    if(isVib) {
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                        } else {
                            v.vibrate(1000);
                        }
                    }

                    nextphasetime = 0;

                    _tvCount.setTextColor(getResources().getColor(R.color.mainWhite));
                    progress.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressdescprep));
                    isPlaying=0;
                    // The extra increment lifts actualRonda/2 to numRondas, so no further timer is
                    // chained below.
                    actualRonda++;
                }else {
                    // Holds only when the index was -2 before the increment.
                    if (actualRonda==-1) { //SETUP

                        nextphasetime=timePrep;
                        _tvRonda.setText(getString(R.string.prepare));
                        _tvCount.setTextColor(getResources().getColor(R.color.mainRed));
                        progress.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress));
                    }else {
                        // Even index: round roundnumber of numRondas begins.
                        if(actualRonda%2==0){ //ES TURNO

                            nextphasetime=timeRonda;
                            _tvRonda.setText(getString(R.string.round)+" "+roundnumber+"/"+numRondas);
                            _tvCount.setTextColor(getResources().getColor(R.color.mainYellow));
                            progress.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressdescprep));
                        }else { //ES DESC

                            // Odd index: rest begins after a bell and a 1 s vibration.
                            nextphasetime=timeDesc;
                            _tvRonda.setText(getString(R.string.rest));

                            if(isSound) {
                                mp = MediaPlayer.create(MainActivity.this, R.raw.campanatriple);
                                mp.start();
                            }
                            if(isVib) {
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                    v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    v.vibrate(1000);
                                }
                            }
                            _tvCount.setTextColor(getResources().getColor(R.color.mainGreen));
                            progress.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progressdesc));
                        }
                    }
                }

                String time2 = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(nextphasetime) % 60,
                        TimeUnit.MILLISECONDS.toSeconds(nextphasetime) % 60);

                _tvCount.setText(time2);
                progress.setProgress(0);
                // Chains the next phase; skipped once the completion branch has pushed the index
                // to 2*numRondas.
                if(actualRonda/2!=numRondas){prepareCountdown(nextphasetime);}

            }
        };
        countdown.start();
    }

    /**
     * Unregisters the proximity listener and, only while a timer runs, posts notification 101 with
     * the time left and sets the builder field, which tells the tick handlers to keep updating it
     * while the screen is away. A paused or idle timer posts nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(isPlaying==1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.app_name); //user visible channel name
                String channelId = "my_channel_01";
                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
                notificationManager.createNotificationChannel(notificationChannel);


                // The content intent reopens MainActivity when the notification is tapped;
                // setAutoCancel removes the notification on that tap.
                builder = new NotificationCompat.Builder(MainActivity.this)
                        .setContentText(String.format(Locale.getDefault(), "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(remainingtime) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(remainingtime) % 60))
                        .setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.notificon)
                        .setAutoCancel(true)
                        .setChannelId(channelId)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(PendingIntent.getActivity(MainActivity.this, 10, new Intent(MainActivity.this, MainActivity.class), 0));

                notificationManager.notify(101, builder.build());
            } else {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // Below Android 8.0 no channel is needed, and the reopen intent also carries
                // FLAG_ACTIVITY_CLEAR_TOP.
                builder = new NotificationCompat.Builder(MainActivity.this)
                        .setContentText(String.format(Locale.getDefault(), "%02d:%02d",
                                TimeUnit.MILLISECONDS.toMinutes(remainingtime) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(remainingtime) % 60))
                        .setContentTitle(getString(R.string.app_name))
                        .setSmallIcon(R.drawable.notificon)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true)
                        .setContentIntent(PendingIntent.getActivity(MainActivity.this, 10, new Intent(MainActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 0));

                notificationManager.notify(101, builder.build());
            }
        }
    }

    /**
     * Accuracy changes need no handling.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Lets a near reading drive the timer like the buttons: idle starts, running pauses, paused
     * resumes. Events are ignored unless the sensor option is on and the event comes from the
     * proximity sensor.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if(!isSensor || event.sensor.getType() != Sensor.TYPE_PROXIMITY) {
            return;
        }
        // A reading of 0 lies within -4 to 4 and triggers; a reading of 5 does not.
        if (event.values[0] >= -SENSOR_SENSITIVITY && event.values[0] <= SENSOR_SENSITIVITY && isSensor) {
            if(isPlaying==0){
                startCounting();
                isPlaying=1;
            }else if(isPlaying==1){
                pauseCounting();
                isPlaying=2;
            }else{
                // The remaining case is isPlaying 2, paused.
                continueCounting();
                isPlaying=1;
            }
        }
    }
    /**
     * Undoes the background state from onPause, checks consent, then, only when idle, reloads the
     * active profile and binds and fills the text views.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ((MyApplication)getApplication()).loadAd();

        // notificationManager stays null until a tick or onPause assigns it, so before that there
        // is no notification to cancel.
        if(notificationManager!=null){notificationManager.cancel(101);}

        // Clearing the builder stops the tick handlers from posting the notification again while
        // the screen is visible.
        builder=null;

        // Registered here and unregistered in onPause, so sensor events arrive only while the
        // activity is in the foreground.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);

        SharedPreferences sharedPref = getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);


        String simcountry;

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // ISO country code of the SIM; the check below upper-cases it, so es matches ES.
        simcountry = tm.getSimCountryIso();


        final SharedPreferences.Editor settingsEditor = sharedPref.edit();

        // countries where the GDPR consent screen is required
        List<String> list = Arrays.asList("AT", "BE", "HR", "BG", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "GB", "NO", "IS");

        // In a listed country the consent screen opens on each resume until isAccept is stored as
        // non-zero; elsewhere acceptance is stored directly, so the screen does not open later
        // even if the SIM country changes.
        if(list.contains(simcountry.toUpperCase())) {
            if(sharedPref.getInt("isAccept",0)==0){
                Intent intent = new Intent(MainActivity.this, GdprActivity.class);
                intent.putExtra("comingFrom","not");
                startActivity(intent);

            }
        }else{
            settingsEditor.putInt("isAccept",1);
            // commit writes the preference synchronously before onResume continues.
            settingsEditor.commit();
        }

        // The stored profile name, or default when none is stored.
        profile=sharedPref.getString("profileStablished","default");

        // Settings are reloaded only when idle, so returning to a running or paused sequence keeps
        // its durations and views.
        if(isPlaying==0) {
            if (profile.equals("default")) {

                numRondas = sharedPref.getInt("numDefaultB", 4);
                // Durations are stored as minutes plus seconds; the defaults 3 and 0 give
                // (3*60+0)*1000L = 180000 ms, the multiplication by 1000L producing a long.
                timeRonda = ((sharedPref.getInt("RoundTimerminutesDefaultB", 3) * 60) + sharedPref.getInt("RoundTimersecondsDefaultB", 0)) * 1000L;
                timeDesc = ((sharedPref.getInt("RestTimerminutesDefaultB", 0) * 60) + sharedPref.getInt("RestTimersecondsDefaultB", 30)) * 1000L;
                timePrep = ((sharedPref.getInt("PrepTimerminutesDefaultB", 0) * 60) + sharedPref.getInt("PrepTimersecondsDefaultB", 5)) * 1000L;
                isSound = sharedPref.getBoolean("soundIsOn", true);
                isVib = sharedPref.getBoolean("vibIsOn", false);
                isSensor=sharedPref.getBoolean("sensorIsOn", false);
            } else {
                // Looks up profiles whose nombre equals the stored name; the first match is used,
                // and with no match the previous values stay.
                List<Profile> sprofiles = Profile.find(Profile.class, "nombre = ?", sharedPref.getString("profileStablished", ""));
                if (sprofiles.size() > 0) {
                    numRondas = sprofiles.get(0).getNumRounds();
                    timeRonda = ((sprofiles.get(0).getRoundMinutes() * 60) + sprofiles.get(0).getRoundSeconds()) * 1000L;
                    timeDesc = ((sprofiles.get(0).getRestMinutes() * 60) + sprofiles.get(0).getRestSeconds()) * 1000L;
                    timePrep = ((sprofiles.get(0).getPrepMinutes() * 60) + sprofiles.get(0).getPrepSeconds()) * 1000L;
                    isSound = sprofiles.get(0).isSound();
                    isVib = sprofiles.get(0).isVibration();
                    isSensor=sprofiles.get(0).isSensor();
                }
            }


            String time = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(timeRonda) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(timeRonda) % 60);
            // Views are bound on this path; since onCreate sets isPlaying to 0, the first onResume
            // takes it before any button or sensor can use them.
            _tvCount = (TextView) findViewById(R.id.countdown);
            _tvCount.setText(time);

            _tvRonda = (TextView) findViewById(R.id.roundnum);
            _tvRonda.setText(getString(R.string.round) + " 1/" + numRondas);

            _tvProfile = (TextView) findViewById(R.id.profilename);
            // Shows the profile name upper-cased, e.g. default as DEFAULT.
            _tvProfile.setText(profile.toUpperCase());

            String timewcolon = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(timeRonda) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(timeRonda) % 60);
            _tvTimer = (TextView) findViewById(R.id.transcurrido);
            // Summary line with the round length after the roundb label, e.g. 180000 ms as 03:00.
            _tvTimer.setText(getString(R.string.roundb) + " " + timewcolon);

            _tvLeft = (TextView) findViewById(R.id.quedan);
            String timewcolon2 = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(timeDesc) % 60,
                    TimeUnit.MILLISECONDS.toSeconds(timeDesc) % 60);
            // Summary line with the rest length, e.g. the default 30000 ms as 00:30.
            _tvLeft.setText(getString(R.string.restb) + " " + timewcolon2);
        }
    }

}
