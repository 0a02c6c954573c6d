// Stand-in for the alert dialog of the AndroidX AppCompat library (not on the class path here).
package e;

import android.app.AlertDialog;
import android.content.Context;

public class d_2 extends AlertDialog {
    public final c A = new c(this);

    public d_2(Context context) {
        super(context);
    }

    @Override
    public void show() {
        setMessage(A.f);
        super.show();
        A.B = findViewById(android.R.id.message);
    }
}
