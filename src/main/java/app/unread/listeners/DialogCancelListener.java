/*
 * When a dialog is cancelled and finishIfChanged is set, finishes the hosting activity if
 * MainActivity.pinEntry does not equal MainActivity.pin.
 */
package app.unread.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import near.app.unread.MainActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    public final boolean finishIfChanged;
    public final Context context;

    public DialogCancelListener(Context context, boolean finishIfChanged)
    {
        this.finishIfChanged = finishIfChanged;
        this.context = context;
    }
    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (this.finishIfChanged)
        {
            // A mismatched entry closes the activity, and a matching one leaves it open; context
            // must be an Activity for the cast below to succeed.
            if (!MainActivity.pinEntry.equals(MainActivity.pin))
            {
                ((Activity)this.context).finish();
            }
        }
    }
}
