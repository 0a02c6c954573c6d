// Stand-in for androidx.fragment's Fragment (AndroidX is not on the class path here), on the framework's Fragment.
package androidx.fragment.app;

import android.content.Intent;

public class Fragment extends android.app.Fragment {
    public final String m(int resId) {
        return getString(resId);
    }

    public final String n(int resId, Object... formatArgs) {
        return getString(resId, formatArgs);
    }

    public final void N(Intent intent) {
        startActivity(intent);
    }
}
