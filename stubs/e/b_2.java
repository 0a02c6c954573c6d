// Stand-in for the alert dialog parameters of the AndroidX AppCompat library (not on the class path here).
package e;

import android.content.DialogInterface;

public class b_2 {
    public CharSequence d;
    public CharSequence f;
    public boolean k = true;
    public DialogInterface.OnDismissListener l;
}
