/*
 * Shows a dialog with one picker for a count from 1 to 50. The value is read from and saved to the
 * "numDefault" key in "ActivityPREF", with 4 as the fallback. Confirming (button2) commits the
 * value and calls recallValues on the owning SettingsActivity; the other button only closes the
 * dialog.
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

public class CustomDialogClassB extends Dialog implements
        android.view.View.OnClickListener {

    public SettingsActivity c;
    public Dialog d;
    public Button yes, no;
    public NumberPicker minutes, seconds;
    String type;

    public CustomDialogClassB(SettingsActivity a,String ty) {
        super(a);
        this.c = a;
        type=ty;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.numberpickerb);
        this.yes = (Button) findViewById(R.id.button2);
        this.no = (Button) findViewById(R.id.button1);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        this.minutes = (NumberPicker) findViewById(R.id.numberPicker1);
        minutes.setMinValue(1);
        minutes.setMaxValue(50);

        // Labels are shifted by one because the minimum is 1: value v shows nums[v − 1], e.g.
        // value 4 shows nums[3] = "4".
        String[] nums = new String[50];
        for(int i=0; i<nums.length; i++)
            nums[i] = Integer.toString(i+1);


        minutes.setDisplayedValues(nums);

        SharedPreferences spref=c.getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);

        // With no stored value the picker opens at 4.
        minutes.setValue(spref.getInt("numDefault", 4));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button2:
                SharedPreferences spref=c.getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = spref.edit();
                // Clearing focus applies any number typed into the picker before getValue reads
                // it.
                minutes.clearFocus();
                editor.putInt("numDefault", minutes.getValue());
                // Commit the edits!
                editor.commit();
                // Runs after commit, so SettingsActivity sees the saved count.
                c.recallValues();
                dismiss();
                break;
            case R.id.button1:
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }

}
