/*
 * Handles clicks on main-screen controls, with each listener bound to one action number. Action 0
 * shows a caution dialog whose buttons route to DialogConfirmListener actions 1 and 2 or just
 * close it. Action 1 toggles search and reloads the list, and action 3 shows the activity's
 * confirm dialog. Action 2 asks for confirmation before the message clearing done by
 * DialogConfirmListener action 0, unless the refreshing flag is set, in which case the click only
 * clears the flag.
 */
package app.unread.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import near.app.unread.MainActivity;
import near.app.unread.R;

public final class MainClickListener2 implements View.OnClickListener
{
    public final MainActivity activity;
    public final int action;

    public MainClickListener2(MainActivity activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final void onClick(final View v)
    {
        MainActivity mainActivity = this.activity;
        switch(action)
        {
            case 0:
            {
                // No dialog is built on a finishing activity.
                if (mainActivity.isFinishing())
                    return;
                AlertDialog dialog = new AlertDialog.Builder(v.getContext()).create();
                dialog.setTitle(mainActivity.getString(R.string.dialog_caution_title));
                dialog.setMessage(mainActivity.getString(R.string.dialog_premium_message));
                // Positive runs DialogConfirmListener action 1, which opens notification-listener
                // settings, and negative runs action 2, which opens a web page.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, mainActivity.getString(R.string.button_purchase_premium),
                  new DialogConfirmListener(mainActivity, 1));
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mainActivity.getString(R.string.button_more_info),
                  new DialogConfirmListener(mainActivity, 2));
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, mainActivity.getString(R.string.button_close),
                  new DismissClickListener(4));
                dialog.show();
                return;
            }
            case 1:
            {
                mainActivity.toggleSearch();
                mainActivity.refreshList();
                return;
            }
            case 2:
                // MainLongClickListener sets refreshing on a long press; while it is set, this
                // click only clears it, so the following click opens the dialog.
                if (!mainActivity.refreshing)
                {
                    if (MainActivity.currentPage >= 0 && MainActivity.currentPage < MainActivity.pageList.size())
                    {
                        String string;
                        // The message matches what action 0 will delete: everything on the page
                        // carrying MainActivity's own package name, the selected count when a
                        // selection exists (3 selected gives the multi message with 3), or else
                        // the current page's label.
                        if (((PageItem) MainActivity.pageList.get(MainActivity.currentPage)).packageName.equals("near.app.unread"))
                            string = mainActivity.getString(R.string.dialog_forward_message_general);
                        else if (!MainActivity.pendingPages.isEmpty())
                            string = mainActivity.getString(R.string.dialog_forward_message_individual_multi, MainActivity.pendingPages.size());
                        else
                            string = mainActivity.getString(R.string.dialog_forward_message_individual, ((PageItem) MainActivity.pageList.get(MainActivity.currentPage)).label);

                        if (!mainActivity.isFinishing())
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);

                            builder.setMessage(string);
                            builder.setCancelable(true);
                            // Only the confirm button runs the deletion; dismissing or cancelling
                            // closes the dialog without changing anything.
                            builder.setPositiveButton(mainActivity.getString(R.string.button_confirm), new DialogConfirmListener(mainActivity, 0));
                            builder.setNegativeButton(mainActivity.getString(R.string.button_dismiss), new DismissClickListener(1));
                            builder.create().show();
                        }
                    }
                }
                else
                {
                    mainActivity.refreshing = false;
                }
                break;
            case 3:
            {
                // The activity's static helper builds the dialog, and it is skipped while the
                // activity is finishing.
                if (!mainActivity.isFinishing()) MainActivity.showConfirmDialog(mainActivity);
                return;
            }
            default:
            {
                return;
            }
        }
    }
}
