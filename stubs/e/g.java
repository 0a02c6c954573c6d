// Stand-in for the activity base of the AndroidX AppCompat library (not on the class path here),
// with the activity result registration of androidx.activity.
package e;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import java.util.ArrayList;

public class g extends Activity {
    private final ArrayList<ActivityResultCallback<ActivityResult>> callbacks = new ArrayList<>();

    public ActivityResultLauncher registerForActivityResult(ActivityResultCallback<ActivityResult> callback) {
        callbacks.add(callback);
        return new ActivityResultLauncher(this, callbacks.size() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode >= 0 && requestCode < callbacks.size()) {
            callbacks.get(requestCode).onActivityResult(new ActivityResult(resultCode, data));
        }
    }
}
