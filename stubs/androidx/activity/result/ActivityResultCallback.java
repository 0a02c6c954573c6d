// Stand-in for androidx.activity's ActivityResultCallback (AndroidX is not on the class path here).
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
