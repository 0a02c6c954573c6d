/*
 * Starts the held intent from the held activity once the dialog is dismissed. Anything the launch
 * throws, such as no activity matching the intent, is caught, so closing the dialog does not crash
 * the screen.
 */
package app.unread.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import near.app.unread.MainActivity;

public final class DismissActionListener implements DialogInterface.OnDismissListener
{
    public final MainActivity activity;
    public final Intent intent;
    public final int action;

    public DismissActionListener(MainActivity activity, Intent intent, int action)
    {
        this.activity = activity;
        this.intent = intent;
        this.action = action;
    }
    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        try {
            this.activity.startActivity(this.intent);
        } catch (Throwable e) {
            intent.toString();
            e.getMessage();
        }
    }
}
