/*
 * Robolectric tests for the screen that lists one app's message group. Each test seeds the
 * messages table through MessageDatabase, opens SubActivity with the package and group as intent
 * extras, and drives its list, search box, dialogs and delete button, idling the main looper after
 * each action so posted work finishes before asserting.
 */
package near.app.unread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import app.unread.listeners.AppInfo;
import app.unread.listeners.MessageDatabase;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {
    private static final String PKG = "com.example.chat";
    private static final String GRP = "g1";
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        // Static fields stay set across tests in the same class loader, so the database, the
        // selection and both search texts are emptied before each test.
        SubActivity.database = null;
        SubActivity.selectedPackages.clear();
        SubActivity.searchText = null;
        MainActivity.searchText = null;
        db = new MessageDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues p = new ContentValues();
        p.put("name", PKG);
        p.put("title", "Chat");
        db.insert("packages", null, p);
    }

    private void add(String group, String title, String text, long ts) {
        ContentValues v = new ContentValues();
        v.put("m_package", PKG);
        v.put("m_g_id", group);
        v.put("m_title", title);
        v.put("m_text", text);
        v.put("m_timestamp", ts);
        db.insert("messages", null, v);
    }

    private void fill(int n) {
        // Message i gets title m i and timestamp 1000 + i, so m1 is the oldest; fill(450) spans
        // timestamps 1001 to 1450.
        for (int i = 1; i <= n; i++) add(GRP, "m" + i, "t" + i, 1000 + i);
    }

    private SubActivity open() {
        Intent i = new Intent().putExtra("packageName", PKG).putExtra("category", GRP);
        SubActivity a = Robolectric.buildActivity(SubActivity.class, i).setup().get();
        // Runs whatever the activity posted to the main looper while starting, so the asserts see
        // the settled list.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String name(SubActivity a, int pos) {
        // Rows are AppInfo items whose name holds the message title, as the asserts on m1, m51 and
        // so on show.
        return ((AppInfo) a.listAdapter.getItem(pos)).name;
    }

    private static void tap(SubActivity a, int pos) {
        a.listView.performItemClick(null, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog clickOk() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void opensGroupWindowOldestFirstScrolledToNewest() {
        add("other", "elsewhere", "x", 5000);
        fill(450);
        SubActivity a = open();
        // Only the newest 400 of the group's 450 messages load: 450 − 400 = 50 oldest are skipped,
        // so the window runs from m51 to m450, oldest first.
        assertEquals(400, a.listAdapter.getCount());
        assertEquals("m51", name(a, 0));
        assertEquals("m450", name(a, 399));
        assertEquals(399, a.listView.getLastVisiblePosition());
        // Pins computeOffset: with a count of 1000, first argument 0 gives 600, 1 gives 400 and 3
        // gives 0, and a count of 399 gives 0.
        assertEquals(600, SubActivity.computeOffset(0, 1000));
        assertEquals(400, SubActivity.computeOffset(1, 1000));
        assertEquals(0, SubActivity.computeOffset(3, 1000));
        assertEquals(0, SubActivity.computeOffset(0, 399));
    }

    @Test
    public void searchListsMatchesAndTapJumpsToConversation() {
        fill(450);
        // Message 440 gets a title with a parenthesis and message 445 an upper-case match in its
        // text, so the search must cover title, text, case and a special character.
        db.execSQL("UPDATE messages SET m_title = 'Needle (here' WHERE m_id = 440");
        db.execSQL("UPDATE messages SET m_text = 'a NEEDLE' WHERE m_id = 445");
        SubActivity a = open();
        View input = a.findViewById(R.id.sub_search_input);
        a.findViewById(R.id.sub_search_button).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        ((EditText) input).setText("(");
        assertEquals("Needle (here", name(a, 0));
        a.listAdapter.getView(0, null, a.listView);
        ((EditText) input).setText("needle");
        // Both rows match regardless of case, the title match of 440 first and the text match of
        // 445 second.
        assertEquals(2, a.listAdapter.getCount());
        assertEquals("m445", name(a, 1));
        // Tapping a result closes the search and reloads the 400-row window, scrolled so that
        // message 440 is the first row shown.
        tap(a, 0);
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(400, a.listAdapter.getCount());
        assertEquals("m51", name(a, 0));
        AppInfo shown = (AppInfo) a.listView.getItemAtPosition(a.listView.getFirstVisiblePosition());
        assertEquals("440", shown.key);
        tap(a, 5);
        assertEquals("Chat is not installed on this phone.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void tapOffersToOpenInstalledAppElseShowsError() {
        fill(3);
        SubActivity a = open();
        // With no such app installed, the tap shows the error dialog directly and OK dismisses it.
        tap(a, 1);
        AlertDialog err = clickOk();
        assertEquals(a.getString(R.string.dialog_error_open_page, "Chat"), shadowOf(err).getMessage().toString());
        assertFalse(err.isShowing());
        PackageInfo info = new PackageInfo();
        info.packageName = PKG;
        shadowOf(a.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = PKG;
        ri.activityInfo.name = PKG + ".Main";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PKG), ri);
        tap(a, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Once the package and a launcher activity for it are installed, the tap asks first, and
        // OK starts that app kept out of recents.
        assertEquals("Open Chat?", shadowOf(ask).getMessage().toString());
        clickOk();
        assertFalse(ask.isShowing());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(PKG, started.getComponent().getPackageName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);
    }

    private static void check(SubActivity a, int pos) {
        // Builds a fresh row view for the position and clicks its check icon, which toggles that
        // row's selection.
        a.listAdapter.getView(pos, null, a.listView).findViewById(R.id.check_icon).performClick();
    }

    @Test
    public void selectedMessagesAreDeletedOthersKept() {
        fill(5);
        SubActivity a = open();
        check(a, 1);
        check(a, 3);
        check(a, 4);
        assertEquals(3, SubActivity.selectedPackages.size());
        // Checking row 3 again unselects it, and the remaining selection keeps the order the rows
        // were checked in: row 1, then row 4.
        check(a, 3);
        assertEquals(2, SubActivity.selectedPackages.size());
        assertEquals(((AppInfo) a.listAdapter.getItem(1)).key, SubActivity.selectedPackages.get(0).key);
        assertEquals(((AppInfo) a.listAdapter.getItem(4)).key, SubActivity.selectedPackages.get(1).key);
        // With a selection, the button deletes only those messages (m2 and m5), reloads the list,
        // clears the selection and keeps the screen open.
        a.fabButton.performClick();
        clickOk();
        assertEquals(3, SubActivity.database.countGroupMessages(PKG, GRP));
        assertEquals(3, a.listAdapter.getCount());
        assertEquals("m1 m3 m4", name(a, 0) + " " + name(a, 1) + " " + name(a, 2));
        assertTrue(SubActivity.selectedPackages.isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void deleteWithoutSelectionRemovesConversationAndOpensMain() {
        fill(3);
        add("other", "keep", "x", 5000);
        SubActivity a = open();
        // With nothing selected, the button deletes the whole group, leaves other groups alone,
        // finishes the screen and opens MainActivity.
        a.fabButton.performClick();
        clickOk();
        assertEquals(0, SubActivity.database.countGroupMessages(PKG, GRP));
        assertEquals(1, SubActivity.database.countGroupMessages(PKG, "other"));
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
