// Stand-in for the alert dialog controller of the AndroidX AppCompat library (not on the class path here).
package e;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

public class c {
    public CharSequence f;
    public TextView B;
    private final AlertDialog dialog;

    c(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void c(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        dialog.setButton(which, text, listener);
    }
}
