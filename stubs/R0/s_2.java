// Stand-in for the alert dialog builder of the AndroidX AppCompat library (not on the class path here).
package R0;

import android.content.Context;
import android.content.DialogInterface;

public class s_2 {
    public final Object w = new e.b_2();
    private final Context context;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;

    public s_2(Context context) {
        this.context = context;
    }

    public s_2 l(CharSequence text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public s_2 k(CharSequence text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public e.d_2 g() {
        e.b_2 params = (e.b_2) w;
        e.d_2 dialog = new e.d_2(context);
        if (params.d != null) dialog.setTitle(params.d);
        dialog.A.f = params.f;
        dialog.setCancelable(params.k);
        dialog.setOnDismissListener(params.l);
        if (positiveText != null) dialog.A.c(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
        if (negativeText != null) dialog.A.c(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
        return dialog;
    }

    public e.d_2 m() {
        e.d_2 dialog = g();
        dialog.show();
        return dialog;
    }
}
