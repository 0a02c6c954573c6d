/*
 * Runs the confirm action of several main-screen dialogs, chosen by the action number given at
 * construction. Action 0 deletes stored messages: every message when the current page carries the
 * package name of MainActivity itself, and otherwise the selected entries in
 * MainActivity.pendingPages or all rows of the current page's package. Each row's image files are
 * deleted before the rows. The work uses state shared through MainActivity's static fields
 * (database, pageList, currentPage, pendingPages). Action 1 opens notification-listener settings
 * through the activity's launcher, and any other action opens a web page in a viewer.
 */
package app.unread.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import near.app.unread.MainActivity;
import near.app.unread.R;

public final class DialogConfirmListener implements DialogInterface.OnClickListener
{
    public final MainActivity activity;
    /**
     * 0 clears messages, 1 opens notification-access settings, and any other value opens a web
     * page.
     */
    public final int action;

    public DialogConfirmListener(MainActivity activity, int action)
    {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        MainActivity mainActivity = this.activity;
        switch(this.action)
        {
            case 0:
            {
                // The shared database is created here, with the application context, if no earlier
                // code has set it.
                if(MainActivity.database == null) MainActivity.database = new MessageDatabase(mainActivity.getApplicationContext());
                // An out-of-range page index skips all deletion, but the dialog is still dismissed
                // below.
                if (MainActivity.currentPage >= 0 && MainActivity.currentPage < MainActivity.pageList.size())
                {
                    // Clear all messages, their images and groups
                    if (((PageItem) MainActivity.pageList.get(MainActivity.currentPage)).packageName.equals("near.app.unread"))
                    {
                        // Runs before the database work, so a failure in the SQL steps below does
                        // not undo it.
                        mainActivity.cleanMessages();
                        MessageDatabase database = MainActivity.database;
                        try
                        {
                            SQLiteDatabase writableDatabase = database.getWritableDatabase();
                            try
                            {
                                // Delete the image files the messages refer to
                                Cursor cursor = writableDatabase.rawQuery("SELECT m_image, m_picture FROM messages", null);
                                // Image files are removed before the rows, because once the rows
                                // are gone nothing records the file names.
                                if (cursor.moveToFirst())
                                {
                                    do
                                    {
                                        Context context = database.context;
                                        // Each of the two columns holds a file base name, and the
                                        // file is that name plus .png in the app's files
                                        // directory, so a value abc maps to files/abc.png; a blank
                                        // value means no image.
                                        if (!AppFlags.isBlank(cursor.getString(0)))
                                        {
                                            File file = new File(context.getFilesDir(), cursor.getString(0) + ".png");
                                            // A failed delete is not retried, and the row is still
                                            // removed below.
                                            if (file.exists() && !file.delete())
                                                cursor.getString(0);
                                        }
                                        if (!AppFlags.isBlank(cursor.getString(1)))
                                        {
                                            File file = new File(context.getFilesDir(), cursor.getString(1) + ".png");
                                            if (file.exists() && !file.delete())
                                                cursor.getString(1);
                                        }
                                    }
                                    while (cursor.moveToNext());
                                }
                                cursor.close();
                            }
                            catch (SQLiteException e)
                            {
                                e.getMessage();
                            }
                            // A null where-clause and null arguments delete every row of both
                            // tables; an error in the image query is caught separately, so these
                            // deletes still run.
                            writableDatabase.delete("messages", null, null);
                            writableDatabase.delete("groups", null, null);
                        }
                        catch (SQLiteException e)
                        {
                            e.getMessage();
                        }

                        // Iterate through all the pages except 0
                        for (int i = 1; i < MainActivity.pageList.size(); i++)
                        {
                            // The loop starts at 1, so page 0 is skipped, and null pages or pages
                            // without an adapter are passed over; each adapter is cleared and
                            // notified so its list empties at once.
                            if (MainActivity.pageList.get(i) != null && ((PageItem) MainActivity.pageList.get(i)).adapter != null)
                            {
                                ((PageItem) MainActivity.pageList.get(i)).adapter.clear();
                                ((PageItem) MainActivity.pageList.get(i)).adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Clear the selected entries, or all messages of the current page, and refresh it
                    else
                    {
                        PackageEntry entry;

                        // A non-empty selection takes priority: only the selected entries are
                        // deleted, and the page-wide delete in the else branch does not run.
                        if (!MainActivity.pendingPages.isEmpty())
                        {
                            Iterator<PackageEntry> iterator = ((ArrayList<PackageEntry>) MainActivity.pendingPages).iterator();
                            while (iterator.hasNext())
                            {
                                entry = iterator.next();
                                // With gmEnabled each selected entry stands for a group, removed
                                // by package name and category; otherwise it stands for one
                                // message, removed by key.
                                if (AppFlags.gmEnabled) {
                                    MainActivity.database.deleteGroup(entry.packageName, entry.category);
                                } else {
                                    MainActivity.database.deleteMessage(entry.key);
                                }
                            }
                        }
                        else
                        {
                            MessageDatabase database = MainActivity.database;
                            String packageName = ((PageItem) MainActivity.pageList.get(MainActivity.currentPage)).packageName;
                            String[] where = new String[]{packageName};
                            try
                            {
                                SQLiteDatabase writableDatabase = database.getWritableDatabase();
                                try
                                {
                                    // Delete the image files the messages of the package refer to
                                    Cursor cursor = writableDatabase.rawQuery("SELECT m_image, m_picture FROM messages WHERE m_package = ?", where);
                                    if (cursor.moveToFirst())
                                    {
                                        do
                                        {
                                            Context context = database.context;
                                            if (!AppFlags.isBlank(cursor.getString(0)))
                                            {
                                                File file = new File(context.getFilesDir(), cursor.getString(0) + ".png");
                                                if (file.exists() && !file.delete())
                                                    cursor.getString(0);
                                            }
                                            if (!AppFlags.isBlank(cursor.getString(1)))
                                            {
                                                File file = new File(context.getFilesDir(), cursor.getString(1) + ".png");
                                                if (file.exists() && !file.delete())
                                                    cursor.getString(1);
                                            }
                                        }
                                        while (cursor.moveToNext());
                                    }
                                    cursor.close();
                                }
                                catch (SQLiteException e)
                                {
                                    e.getMessage();
                                }
                                // Both tables are filtered by the same package, passed as a bound
                                // argument rather than spliced into the SQL text.
                                writableDatabase.delete("messages", "m_package = ?", new String[]{packageName});
                                writableDatabase.delete("groups", "m_package = ?", new String[]{packageName});
                            }
                            catch (SQLiteException e)
                            {
                                e.getMessage();
                            }
                        }

                        // Clear the selected entries and refresh the page
                        MainActivity.pendingPages.clear();
                        // The menu button returns to its normal icon because no selection remains.
                        mainActivity.menuButton.setImageResource(R.drawable.ic_app_bar_menu);
                        mainActivity.refreshPageState();
                    }
                }
                // Reached after either branch and after an out-of-range page, so action 0 closes
                // the dialog whichever path ran.
                dialog.dismiss();
                return;
            }
            case 1:
            {
                // The dialog is dismissed before the launch so it is not left over the settings
                // screen; the result goes to the activity's notificationAccessLauncher callback.
                dialog.dismiss();
                mainActivity.notificationAccessLauncher.launch(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                return;
            }
            default:
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/red.html"));
                // If no app can open the page, the exception is caught and the dialog is still
                // dismissed.
                try {
                    mainActivity.startActivity(intent);
                } catch (Throwable e) {
                    intent.toString();
                    e.getMessage();
                }
                dialog.dismiss();
            }
        }
    }
}
