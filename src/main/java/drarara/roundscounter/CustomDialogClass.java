/*
 * Shows a dialog with two 0–59 pickers for the minutes and seconds of one timer, chosen by the
 * type string given at construction. onCreate fills the pickers from the "ActivityPREF"
 * preferences under type + "minutesDefault" and type + "secondsDefault", and falls back to a
 * per-type default when nothing is stored. The confirm button (button2) writes both values back,
 * commits them, then calls recallValues on the owning SettingsActivity so it rereads them. The
 * other button only closes the dialog.
 */
package drarara.roundscounter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

public class CustomDialogClass extends Dialog implements
        android.view.View.OnClickListener {

    public SettingsActivity c;
    public Dialog d;
    public Button yes, no;
    public NumberPicker minutes;
    public NumberPicker seconds;
    /**
     * Prefix for both preference keys and the selector of the fallback time; it must be non-null
     * because equals is called on it in onCreate.
     */
    String type;

    public CustomDialogClass(SettingsActivity a, String ty) {
        super(a);
        this.c = a;
        type = ty;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.numberpicker);
        this.yes = (Button) findViewById(R.id.button2);
        this.no = (Button) findViewById(R.id.button1);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        this.minutes = (NumberPicker) findViewById(R.id.numberPicker1);
        this.seconds = (NumberPicker) findViewById(R.id.numberPicker2);
        minutes.setMinValue(0);
        minutes.setMaxValue(59);
        seconds.setMinValue(0);
        seconds.setMaxValue(59);
        minutes.setOnValueChangedListener(new MyListener());
        seconds.setOnValueChangedListener(new MyListener());

        // Labels "0" to "59". The array length must equal max − min + 1 = 60, and since min is 0
        // the label at index i matches value i.
        String[] nums = new String[60];
        for (int i = 0; i < nums.length; i++) {
            nums[i] = Integer.toString(i);
        }

        minutes.setDisplayedValues(nums);
        seconds.setDisplayedValues(nums);

        SharedPreferences spref = c.getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);

        // Fallbacks when nothing is stored: "RoundTimer" gives 3:00, "PrepTimer" gives 0:05, and
        // any other type gives 0:30.
        int defaultMinutesValue = 0;
        int defaultSecondsValue = 30;
        if (type.equals("RoundTimer")) {
            defaultMinutesValue = 3;
            defaultSecondsValue = 0;
        } else if (type.equals("PrepTimer")) {
            defaultMinutesValue = 0;
            defaultSecondsValue = 5;
        }

        // Keys join the type and a suffix, e.g. type "RoundTimer" reads
        // "RoundTimersecondsDefault".
        seconds.setValue(spref.getInt(type + "secondsDefault", defaultSecondsValue));
        minutes.setValue(spref.getInt(type + "minutesDefault", defaultMinutesValue));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button2:
                SharedPreferences spref = c.getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spref.edit();
                // Clearing focus makes a picker apply any text typed into its edit field, so
                // getValue below returns what the user sees.
                minutes.clearFocus();
                seconds.clearFocus();
                editor.putInt(type + "secondsDefault", seconds.getValue());
                editor.putInt(type + "minutesDefault", minutes.getValue());
                // Commit the edits!
                editor.commit();
                // Called after commit has written the values, so the activity reads the new ones.
                c.recallValues();
                dismiss();
                break;
            case R.id.button1:
                dismiss();
                break;
            default:
                break;
        }
        // Every path reaches this call, so any click closes the dialog.
        dismiss();
    }

    private class MyListener implements
            NumberPicker.OnValueChangeListener {

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        }
    }


}
