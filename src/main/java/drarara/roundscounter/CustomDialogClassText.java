/*
 * Shows a dialog with one text field and, when the confirm button (button2) is pressed, saves its
 * text under "actualProfileDeb" in "ActivityPREF". It then calls recallValues on the owning
 * SettingsActivity. The field starts empty each time, since nothing stored is loaded into it. The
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
import android.widget.EditText;
import android.widget.Toast;

public class CustomDialogClassText extends Dialog implements
        android.view.View.OnClickListener {

    public SettingsActivity c;
    public Dialog d;
    public Button yes, no;
    EditText et;
    String type;

    public CustomDialogClassText(SettingsActivity a,String ty) {
        super(a);
        this.c = a;
        type=ty;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.textdialog);
        this.yes = (Button) findViewById(R.id.button2);
        this.no = (Button) findViewById(R.id.button1);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        this.et = (EditText) findViewById(R.id.edittext);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button2:
                // An empty title shows a toast, writes nothing and keeps the dialog open. Only the
                // empty string is rejected, so text made only of spaces passes.
                if (et.getText().toString().equals("")) {
                    Toast.makeText(c.getApplicationContext(), "The title can't be empty", Toast.LENGTH_SHORT).show();
                    // Returning here skips the dismiss calls below, which is what keeps the dialog
                    // open.
                    return;
                } else {
                    SharedPreferences spref = c.getSharedPreferences("ActivityPREF", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spref.edit();
                    // The text is stored exactly as typed, with no trimming.
                    editor.putString("actualProfileDeb", et.getText().toString());
                    // Commit the edits!
                    editor.commit();
                    // recallValues runs after commit, so the new text is already stored when the
                    // activity reads it.
                    c.recallValues();
                    dismiss();
                }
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
