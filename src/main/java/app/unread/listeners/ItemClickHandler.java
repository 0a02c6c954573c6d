/*
 * Handles taps on SubActivity's list; the mode chosen at construction sets what a tap does. Modes
 * 0 and 1 load a 400-message window of the package and category group around the tapped entry and
 * scroll to it. They also set pageState to 2, hide search and install a new handler of mode 2 or 4
 * for later taps. Modes 2, 3, 4 and any other value show a dialog asking to open the package's
 * app, whose OK button goes to a DialogClickHandler. If the package is not installed, they show an
 * error dialog instead.
 */
package app.unread.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

import near.app.unread.R;
import near.app.unread.SubActivity;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final SubActivity activity;
	/**
	 * Modes 0 and 1 replace this handler on the list with a mode 2 or 4 one, so the jump happens
	 * once per handler.
	 */
	public final int mode;

    public ItemClickHandler(SubActivity subActivity, int i) {
        this.mode = i;
		this.activity = subActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int itemPosition, long itemId) {
		SubActivity subActivity = activity;
		AppInfo item;
		ArrayList messageList;
		int itemCount;
		// Two pages of 200 rows per load.
		int pageLimit = 400;
		int totalItems;
		int pageIndex;
		
		
		switch (mode) {
			case 0:
				item = (AppInfo)adapterView.getItemAtPosition(itemPosition);
				totalItems = SubActivity.database.countGroupMessages(subActivity.packageName, subActivity.category);
				// The count returned for the tapped entry's key decides both the page and the
				// final scroll point.
				itemCount = SubActivity.database.countMessagesSince(subActivity.packageName, subActivity.category, item.key);
				// 200 is the page size: 450 gives 2.25, floored to page 2, and 199 gives page 0.
				// The page index is also stored as visibleCount.
				pageIndex = (int)Math.floor(itemCount / 200.0);
				pageLimit = 400;
				subActivity.visibleCount = pageIndex;
				// The start row comes from SubActivity.computeOffset, using the page index and the
				// group total.
				int index = SubActivity.computeOffset(pageIndex, totalItems);
				messageList = SubActivity.database.getMessages(AppFlags.showHidden, subActivity.packageName, subActivity.category, index, pageLimit);
				// Mode 0 appends without clearing, so rows already in the adapter stay ahead of
				// the new ones. Mode 1 below clears first.
				subActivity.listAdapter.addAll(messageList);
				messageList.clear();
				subActivity.listAdapter.notifyDataSetChanged();
				// Later taps on this list go to mode 2 and ask to open the app instead of jumping
				// again.
				subActivity.listView.setOnItemClickListener(new ItemClickHandler(subActivity, 2));
				// Counted back from the end of the adapter: with 400 rows and a count of 30, the
				// list selects row 370.
				subActivity.listView.setSelection(subActivity.listAdapter.getCount() - itemCount);
				subActivity.pageState = 2;
				subActivity.hideSearch();
				break;
			case 1:
				item = (AppInfo)adapterView.getItemAtPosition(itemPosition);
				totalItems = SubActivity.database.countGroupMessages(subActivity.packageName, subActivity.category);
				itemCount = SubActivity.database.countMessagesSince(subActivity.packageName, subActivity.category, item.key);
				pageIndex = (int)Math.floor(itemCount / 200.0);
				pageLimit = 400;
				subActivity.visibleCount = pageIndex;
				index = SubActivity.computeOffset(pageIndex, totalItems);
				messageList = SubActivity.database.getMessages(AppFlags.showHidden, subActivity.packageName, subActivity.category, index, pageLimit);
				// Replaces the adapter's contents and reattaches it to the list.
				subActivity.listAdapter.clear();
				subActivity.listAdapter.addAll(messageList);
				subActivity.listView.setAdapter(subActivity.listAdapter);
				subActivity.listAdapter.notifyDataSetChanged();
				messageList.clear();
				if (subActivity.listView != null) {
					// Mode 1 hands later taps to mode 4.
					subActivity.listView.setOnItemClickListener(new ItemClickHandler(subActivity, 4));
					subActivity.listView.setAdapter(subActivity.listAdapter);
					subActivity.listView.setSelection(subActivity.listAdapter.getCount() - itemCount);
				}
				subActivity.pageState = 2;
				subActivity.hideSearch();
				break;
			case 2:
				// No dialog is built while the activity is finishing. The database is created if
				// still null, because the package title is read from it.
				if (!subActivity.isFinishing()) {
                    if (SubActivity.database == null) {
                        SubActivity.database = new MessageDatabase(subActivity.getApplicationContext());
                    }
                    // Only an installed package gets the open dialog; otherwise an error dialog
                    // names the package title.
                    if (SubActivity.isPackageInstalled(subActivity.getPackageManager(), subActivity.packageName)) {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(subActivity);
						String dialogTitle = subActivity.getString(R.string.dialog_open_title, new Object[]{SubActivity.database.getPackageTitle(subActivity.packageName)});
						dialogBuilder.setMessage(dialogTitle);
						dialogBuilder.setCancelable(true);
                        // OK passes mode 2 to DialogClickHandler, which launches the app; each
                        // case gives the cancel listener its own number.
                        dialogBuilder.setPositiveButton(subActivity.getString(R.string.main_ok_button), new DialogClickHandler(subActivity, 2));
                        dialogBuilder.setNegativeButton(subActivity.getString(R.string.main_cancel_button), new DismissClickListener(11));
                        dialogBuilder.create().show();
                    } else {
                        SubActivity.showErrorDialog(subActivity, subActivity.getString(R.string.dialog_error_open_page, new Object[]{SubActivity.database.getPackageTitle(subActivity.packageName)}));
                    }
                }
				break;
			case 3:
				if (!subActivity.isFinishing()) {
                    if (SubActivity.database == null) {
                        SubActivity.database = new MessageDatabase(subActivity.getApplicationContext());
                    }
                    if (SubActivity.isPackageInstalled(subActivity.getPackageManager(), subActivity.packageName)) {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(subActivity);
						String dialogTitle = subActivity.getString(R.string.dialog_open_title, new Object[]{SubActivity.database.getPackageTitle(subActivity.packageName)});
						dialogBuilder.setMessage(dialogTitle);
						dialogBuilder.setCancelable(true);
                        // Mode 3 passes 3 on, which DialogClickHandler treats as a launch.
                        dialogBuilder.setPositiveButton(subActivity.getString(R.string.main_ok_button), new DialogClickHandler(subActivity, 3));
                        dialogBuilder.setNegativeButton(subActivity.getString(R.string.main_cancel_button), new DismissClickListener(12));
                        dialogBuilder.create().show();
                    } else {
                        SubActivity.showErrorDialog(subActivity, subActivity.getString(R.string.dialog_error_open_page, new Object[]{SubActivity.database.getPackageTitle(subActivity.packageName)}));
                    }
                }
				break;
			case 4:
				if (!subActivity.isFinishing()) {
                    if (SubActivity.database == null) {
                        SubActivity.database = new MessageDatabase(subActivity.getApplicationContext());
                    }
                    if (SubActivity.isPackageInstalled(subActivity.getPackageManager(), subActivity.packageName)) {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(subActivity);
						String dialogTitle = subActivity.getString(R.string.dialog_open_title, new Object[]{SubActivity.database.getPackageTitle(subActivity.packageName)});
						dialogBuilder.setMessage(dialogTitle);
						dialogBuilder.setCancelable(true);
                        // Mode 4 passes 4 on, again a launch.
                        dialogBuilder.setPositiveButton(subActivity.getString(R.string.main_ok_button), new DialogClickHandler(subActivity, 4));
                        dialogBuilder.setNegativeButton(subActivity.getString(R.string.main_cancel_button), new DismissClickListener(13));
                        dialogBuilder.create().show();
                    } else {
                        SubActivity.showErrorDialog(subActivity, subActivity.getString(R.string.dialog_error_open_page, new Object[]{SubActivity.database.getPackageTitle(subActivity.packageName)}));
                    }
                }
				break;
			default:
				if (!subActivity.isFinishing()) {
                    if (SubActivity.database == null) {
                        SubActivity.database = new MessageDatabase(subActivity.getApplicationContext());
                    }
                    if (SubActivity.isPackageInstalled(subActivity.getPackageManager(), subActivity.packageName)) {
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(subActivity);
						String dialogTitle = subActivity.getString(R.string.dialog_open_title, new Object[]{SubActivity.database.getPackageTitle(subActivity.packageName)});
						dialogBuilder.setMessage(dialogTitle);
						dialogBuilder.setCancelable(true);
                        // Any other mode passes 1; every nonzero mode in DialogClickHandler
                        // launches the app.
                        dialogBuilder.setPositiveButton(subActivity.getString(R.string.main_ok_button), new DialogClickHandler(subActivity, 1));
                        dialogBuilder.setNegativeButton(subActivity.getString(R.string.main_cancel_button), new DismissClickListener(9));
                        dialogBuilder.create().show();
                    } else {
                        SubActivity.showErrorDialog(subActivity, subActivity.getString(R.string.dialog_error_open_page, new Object[]{SubActivity.database.getPackageTitle(subActivity.packageName)}));
                    }
                }
				break;
		}
		
    }
}
