// Stand-in for androidx.fragment's Fragment (AndroidX is not on the class path here), on the framework's Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
