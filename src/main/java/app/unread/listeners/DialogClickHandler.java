/*
 * Handles a dialog button for SubActivity. Mode 0 deletes messages from the shared static
 * database: each selected entry by its key, or, with no selection, the whole package and category
 * group. It then reloads the list and leaves for the main screen when nothing is left. Every other
 * mode closes the dialog and starts the package's launch activity, kept out of recents.
 */
package app.unread.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;

import near.app.unread.R;
import near.app.unread.SubActivity;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final SubActivity activity;
    /**
     * 0 deletes; any other value only launches the app.
     */
    public final int mode;

    public DialogClickHandler(SubActivity subActivity, int i) {
        this.mode = i;
		this.activity = subActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
		SubActivity subActivity;
		
		switch (mode) {
			case 0:
				subActivity = activity;
                // The database is a static on SubActivity and is created here with the application
                // context if it is still null.
                if (SubActivity.database == null) {
                    SubActivity.database = new MessageDatabase(subActivity.getApplicationContext());
                }
                ArrayList entries = SubActivity.selectedPackages;
                // With selected entries, each is deleted by its key and the selection is
                // cleared. With none, the whole package and category group is deleted.
                if (!entries.isEmpty()) {
                    Iterator it = entries.iterator();
                    while (it.hasNext()) {
                        SubActivity.database.deleteMessage(((PackageEntry)it.next()).key);
                    }
                    entries.clear();
                } else {
                    SubActivity.database.deleteGroup(subActivity.packageName, subActivity.category);
                }
                // Read before the reload so they describe the old list. When fewer than 5 rows lay
                // past the last visible one, the view jumps to the new last row: 50 rows with row
                // 47 visible gives 3 and scrolls, while row 30 gives 20 and stays.
                int nLastVisiblePosition = subActivity.listView.getLastVisiblePosition();
                int iCount = subActivity.listView.getCount();
                // Reloads the group from offset 0 with a limit of 9999999, filtered by
                // AppFlags.showHidden, and the adapter is emptied before refilling.
                ArrayList messages = SubActivity.database.getMessages(AppFlags.showHidden, subActivity.packageName, subActivity.category, 0, 9999999);
                subActivity.listAdapter.clear();
                if (!messages.isEmpty()) {
                    subActivity.listAdapter.addAll(messages);
                    // ArrayAdapter.addAll copies the elements into its own list, so clearing the
                    // returned list leaves the adapter's rows in place.
                    messages.clear();
                    subActivity.listAdapter.notifyDataSetChanged();
                    if (iCount - nLastVisiblePosition < 5) {
                        subActivity.listView.setSelection(subActivity.listView.getCount() - 1);
                    }
                    subActivity.fabButton.setImageResource(R.drawable.fab_close);
                    dialogInterface.dismiss();
                } else {
                    // With no messages left the dialog closes first, then openMainActivity takes
                    // over.
                    dialogInterface.dismiss();
                    subActivity.openMainActivity();
                }
				break;
			// Cases 1, 2, 3 and the default run identical launch steps; only the mode value chosen
			// by the caller differs.
			case 1:
				subActivity = activity;
				dialogInterface.dismiss();
				PackageManager packageManager = subActivity.getPackageManager();
                Intent intent2 = packageManager.getLaunchIntentForPackage(subActivity.packageName);
				if (intent2 != null) {
					// A package without a launch intent does nothing, and a failing start is
					// caught and dropped after the dialog has closed.
					intent2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					try {
						subActivity.startActivity(intent2);
					} catch (Throwable th) {
						intent2.toString();
						th.getMessage();
					}
				}
				break;
			case 2:
				subActivity = activity;
				dialogInterface.dismiss();
				packageManager = subActivity.getPackageManager();
                intent2 = packageManager.getLaunchIntentForPackage(subActivity.packageName);
				if (intent2 != null) {
					intent2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					try {
						subActivity.startActivity(intent2);
					} catch (Throwable th) {
						intent2.toString();
						th.getMessage();
					}
				}
				break;
			case 3:
				subActivity = activity;
				dialogInterface.dismiss();
				intent2 = subActivity.getPackageManager().getLaunchIntentForPackage(subActivity.packageName);
				if (intent2 != null) {
					intent2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					try {
						subActivity.startActivity(intent2);
					} catch (Throwable th) {
						intent2.toString();
						th.getMessage();
					}
				}
				break;
			default:
				subActivity = activity;
				dialogInterface.dismiss();
				intent2 = subActivity.getPackageManager().getLaunchIntentForPackage(subActivity.packageName);
				if (intent2 != null) {
					intent2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					try {
						subActivity.startActivity(intent2);
					} catch (Throwable th) {
						intent2.toString();
						th.getMessage();
					}
				}
				break;
		}
    }
	

}
