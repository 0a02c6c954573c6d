/*
 * Handles the result of an activity launched by MainActivity by showing a caution dialog whose
 * dismissal opens another settings screen. Mode 1 picks the first entry of
 * AppFlags.settingsIntents that the package manager can resolve and passes it to a
 * DismissActionListener with action 0. Any other mode checks whether the app is already exempt
 * from battery optimizations, picks the dialog message from that, and passes the flag to a
 * BatteryOptimizationDismissListener, which opens the matching system screen. The result object
 * itself is never read; only mode decides the branch.
 */
package app.unread.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import near.app.unread.MainActivity;
import near.app.unread.R;

public final class ActivityResultHandler implements ActivityResultCallback<ActivityResult>
{
    public final MainActivity activity;
    /**
     * Fixed at construction; 1 selects the settings-intent branch, and every other value selects
     * the battery-optimization branch.
     */
    public final int mode;

    public ActivityResultHandler(MainActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public void onActivityResult(ActivityResult result)
    {
        MainActivity mainActivity = this.activity;
        switch(mode)
        {
            case 1:
            {
                Intent[] intents = AppFlags.settingsIntents;
                Intent intent = null;
                boolean found = false;

                // Find the first settings screen that can be resolved
                for (Intent value : intents)
                {
                    // Array order is the priority: with three intents where only the second
                    // resolves, index 1 is chosen and the loop stops there.
                    if (mainActivity.getPackageManager().resolveActivity(value, PackageManager.GET_META_DATA) != null)
                    {
                        intent = value;
                        found = true;
                        break;
                    }
                }

                // No dialog appears when no intent resolves, or when the activity is finishing,
                // because the dialog needs a live activity window.
                if (found && !mainActivity.isFinishing())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

                    builder.setTitle(mainActivity.getString(R.string.dialog_caution_title));
                    builder.setMessage(mainActivity.getString(R.string.toast_message_silent));
                    builder.setPositiveButton(mainActivity.getString(R.string.button_ok), new DismissClickListener(3));
                    // Tapping OK and any other way of closing both go through this listener, so
                    // the chosen screen opens however the dialog is closed.
                    builder.setOnDismissListener(new DismissActionListener(mainActivity, intent, 0));
                    builder.create().show();
                }
                break;
            }
            default:
            {
                // Returns before any dialog is built on an activity that is closing.
                if (mainActivity.isFinishing()) return;
                String packageName = mainActivity.getPackageName();
                PowerManager powerManager = (PowerManager)mainActivity.getSystemService(Context.POWER_SERVICE);
                // Read again on every result, so the message matches the exemption state at this
                // moment.
                boolean ignoreOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);
                AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

                builder.setTitle(mainActivity.getString(R.string.dialog_caution_title));
                builder.setMessage(mainActivity.getString(ignoreOptimizations ? R.string.toast_message_ignore_permission
                                                                     : R.string.toast_message_optimizations));
                builder.setPositiveButton(mainActivity.getString(R.string.button_ok), new DismissClickListener(0));
                // The flag travels with the listener: true opens the general exemption list, false
                // asks for an exemption for this package.
                builder.setOnDismissListener(new BatteryOptimizationDismissListener(mainActivity, ignoreOptimizations));
                builder.show();
                break;
            }
        }
    }
}
