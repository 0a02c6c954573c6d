/*
 * Dialog button listener that only dismisses the dialog; the stored action number does not change
 * what a click does.
 */
package app.unread.listeners;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
    public final int action;

    public DismissClickListener(final int action)
    {
        this.action = action;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
