/*
 * Handles long presses on main-screen controls. Action 0 clears an active search or hides the
 * search bar. Any other action marks every selected entry of the current page as read, sets each
 * entry's status icon, empties the selection and restores the menu icon. Both branches return
 * true, so Android treats the long press as consumed.
 */
package app.unread.listeners;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import near.app.unread.MainActivity;
import near.app.unread.R;

public final class MainLongClickListener implements View.OnLongClickListener
{
    public final MainActivity activity;
    public final int action;

    public MainLongClickListener(MainActivity activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final boolean onLongClick(View v)
    {
        MainActivity mainActivity = this.activity;
        switch(action)
        {
            case 0:
            {
                // A non-blank query is reset and the list is reloaded; a blank or null query leads
                // straight to hiding the search bar.
                if (!AppFlags.isBlank(MainActivity.searchText))
                {
                    // The reset text is shown in the input, and the stored query is dropped before
                    // search is toggled and the list rebuilt.
                    mainActivity.searchInput.setText(R.string.dialog_query_message_reset);
                    MainActivity.searchText = null;
                    mainActivity.toggleSearch();
                    mainActivity.refreshList();
                }
                else
                {
                    mainActivity.hideSearch();
                }
                return true;
            }
            default:
                // Set on every long press of this kind, even with no selection; MainClickListener2
                // action 2 clears it on the next click instead of opening its dialog.
                mainActivity.refreshing = true;

                if (!MainActivity.pendingPages.isEmpty() &&
                    MainActivity.currentPage >= 0 &&
                    MainActivity.currentPage < MainActivity.pageList.size())
                {
                    ImageView imageView;

                    for (PackageEntry entry : (ArrayList<PackageEntry>) MainActivity.pendingPages)
                    {
                        if (MainActivity.pageList.get(MainActivity.currentPage) != null &&
                            ((PageItem) MainActivity.pageList.get(MainActivity.currentPage)).adapter != null)
                        {
                            // entry.position indexes the page adapter, so the data item is marked
                            // read, while the row view kept in entry.view gets the read icon
                            // directly, without notifying the adapter.
                            AppInfo item = (AppInfo)((PageItem) MainActivity.pageList.get(MainActivity.currentPage)).adapter.getItem(entry.position);
                            if (item != null) item.read = true;
                            imageView = entry.view.findViewById(R.id.item_status);
                            imageView.setImageResource(R.drawable.ic_message_marked_read);
                        }
                    }

                    // The selection is emptied only after every entry has been marked, and only
                    // inside this branch.
                    MainActivity.pendingPages.clear();
                }

                // The menu icon is restored whether or not anything was selected.
                mainActivity.menuButton.setImageResource(R.drawable.ic_app_bar_menu);
                break;
        }
        return true;
    }
}
