/*
 * Opens a battery-optimization system screen when a dialog closes, and the flag fixed at
 * construction decides which screen. The intent goes through the activity's
 * batteryOptimizationLauncher, so its result returns to the callback registered there and is not
 * handled here.
 */
package app.unread.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import near.app.unread.MainActivity;

public final class BatteryOptimizationDismissListener implements DialogInterface.OnDismissListener
{
    public final MainActivity activity;
    public final boolean ignoreOptimizations;

    public BatteryOptimizationDismissListener(MainActivity activity, boolean ignoreOptimizations)
    {
        this.activity = activity;
        this.ignoreOptimizations = ignoreOptimizations;
    }
    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        MainActivity mainActivity = this.activity;

        Intent intent = new Intent();

        if (ignoreOptimizations)
        {
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        else
        {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The request action needs the target app as a package: URI, built from this app's own
            // package name.
            intent.setData(Uri.parse("package:" + mainActivity.getPackageName()));
        }

        // A launch failure, such as no activity handling the action, is caught, so closing the
        // dialog does not crash the app.
        try {
            mainActivity.batteryOptimizationLauncher.launch(intent);
        } catch (Throwable e) {
            intent.toString();
            e.getMessage();
        }
    }
}
