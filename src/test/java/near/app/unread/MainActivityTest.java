package near.app.unread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.unread.listeners.AppFlags;
import app.unread.listeners.AppInfo;
import app.unread.listeners.MessageDatabase;
import app.unread.listeners.PageItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SQLiteDatabase db;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        AppFlags.accepted = false;
        MainActivity.pin = "";
        db = new MessageDatabase(RuntimeEnvironment.getApplication()).getWritableDatabase();
        insert("packages", "name", "com.chat", "title", "Chat", "status", 1, "m_timestamp", now);
        insert("groups", "m_g_id", "g1", "m_package", "com.chat", "m_title", "Ann", "m_g_title", "Ann",
                "m_g_unread", 2, "m_timestamp", now - 1000);
        insert("groups", "m_g_id", "g2", "m_package", "com.chat", "m_title", "Bob", "m_g_title", "Team",
                "m_g_unread", 1, "m_timestamp", now);
        insert("messages", "m_package", "com.chat", "m_g_id", "g1", "m_title", "Ann", "m_text", "hello there",
                "m_datetime", "d1", "m_timestamp", now - 1000);
        insert("messages", "m_package", "com.chat", "m_g_id", "g2", "m_title", "Bob", "m_text", "lunch?",
                "m_datetime", "d2", "m_timestamp", now);
    }

    private void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        db.insert(table, null, values);
    }

    private int count(String table) {
        return (int) android.database.DatabaseUtils.queryNumEntries(db, table);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private ListView openPage(MainActivity activity, int page) {
        android.view.ViewGroup tabs = activity.findViewById(R.id.page_tabs);
        tabs.getChildAt(page).performClick();
        return activity.findViewById(R.id.page_list);
    }

    private View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsSettingsThenOnePagePerAppAndOpensConversations() {
        insert("messages", "m_package", "com.chat", "m_g_id", "g1", "m_title", "Ann", "m_text", "old",
                "m_timestamp", now - 8 * 86400000L);
        MainActivity activity = start();

        assertEquals(2, MainActivity.pageList.size());
        assertEquals("Chat", ((PageItem) MainActivity.pageList.get(1)).label);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_page).getVisibility());
        assertEquals("2 messages left after the 7-day retention", 2, count("messages"));

        ListView list = openPage(activity, 1);
        assertEquals(1, MainActivity.preferences.getInt("LP", 0));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.settings_page).getVisibility());
        assertEquals("Team", ((AppInfo) list.getAdapter().getItem(0)).name);
        assertEquals("Bob : lunch?", ((AppInfo) list.getAdapter().getItem(0)).time);

        list.performItemClick(row(list, 0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.chat", next.getStringExtra("packageName"));
        assertEquals("g2", next.getStringExtra("category"));
    }

    @Test
    public void searchHighlightsMatchesAndLongClickResetsIt() {
        MainActivity activity = start();
        ListView list = openPage(activity, 1);
        View search = activity.findViewById(R.id.search_button);
        search.performClick();
        EditText input = activity.findViewById(R.id.search_input);
        assertEquals(View.VISIBLE, input.getVisibility());

        input.setText("LUNCH");
        assertEquals("LUNCH", MainActivity.searchText);
        CharSequence time = ((TextView) row(list, 0).findViewById(R.id.app_time)).getText();
        BackgroundColorSpan[] spans = ((Spanned) time).getSpans(0, time.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(6, ((Spanned) time).getSpanStart(spans[0]));

        input.setText("(");
        row(list, 0);
        input.setText("LUNCH?");
        time = ((TextView) row(list, 0).findViewById(R.id.app_time)).getText();
        spans = ((Spanned) time).getSpans(0, time.length(), BackgroundColorSpan.class);
        assertEquals(12, ((Spanned) time).getSpanEnd(spans[0]));

        search.performLongClick();
        assertNull(MainActivity.searchText);
        assertEquals(View.GONE, input.getVisibility());
    }

    @Test
    public void selectedGroupsAreDeletedAndOthersKept() {
        MainActivity activity = start();
        ListView list = openPage(activity, 1);
        ImageView menu = activity.findViewById(R.id.menu_button);
        ImageView check = row(list, 0).findViewById(R.id.check_icon);

        check.performClick();
        assertEquals(1, MainActivity.pendingPages.size());
        assertEquals(R.drawable.check_circle, resourceOf(menu));
        check.performClick();
        assertTrue(MainActivity.pendingPages.isEmpty());
        assertEquals(R.drawable.ic_app_bar_menu, resourceOf(menu));

        check.performClick();
        menu.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_forward_message_individual_multi, 1),
                shadowOf(dialog).getMessage().toString());
        confirm(dialog);

        assertEquals(1, count("groups"));
        assertEquals(1, count("messages"));
        assertEquals("Ann", ((AppInfo) list.getAdapter().getItem(0)).name);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(R.drawable.ic_app_bar_menu, resourceOf(menu));
    }

    @Test
    public void ungroupedSelectionDeletesOnlyTheSelectedMessage() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("GM", false).commit();
        MainActivity activity = start();
        ListView list = openPage(activity, 1);
        AppInfo first = (AppInfo) list.getAdapter().getItem(0);
        ImageView check = row(list, 0).findViewById(R.id.check_icon);
        check.performClick();
        row(list, 1).findViewById(R.id.check_icon).performClick();
        check.performClick();
        assertEquals(1, MainActivity.pendingPages.size());

        activity.findViewById(R.id.menu_button).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, count("messages"));
        assertEquals(first.name, ((AppInfo) list.getAdapter().getItem(0)).name);
    }

    @Test
    public void clearHistoryOnSettingsPageEmptiesEveryPage() {
        MainActivity activity = start();
        activity.findViewById(R.id.clear_history).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_forward_message_general), shadowOf(dialog).getMessage().toString());
        confirm(dialog);
        assertEquals(0, count("messages"));
        assertEquals(0, count("groups"));
        assertEquals(0, ((PageItem) MainActivity.pageList.get(1)).adapter.getCount());
    }

    @Test
    public void longClickOnMenuMarksSelectedRowsRead() {
        MainActivity activity = start();
        ListView list = openPage(activity, 1);
        View row = row(list, 1);
        row.findViewById(R.id.check_icon).performClick();
        ImageView menu = activity.findViewById(R.id.menu_button);

        menu.performLongClick();
        assertTrue(((AppInfo) list.getAdapter().getItem(1)).read);
        assertEquals(R.drawable.ic_message_marked_read, resourceOf(row.findViewById(R.id.item_status)));
        assertTrue(MainActivity.pendingPages.isEmpty());
        assertEquals(R.drawable.ic_app_bar_menu, resourceOf(menu));
    }

    @Test
    public void onboardingLeadsThroughAccessBatteryAndAutoStartSettings() {
        MainActivity activity = start();
        Intent autoStart = AppFlags.settingsIntents[0];
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = autoStart.getComponent().getPackageName();
        info.activityInfo.name = autoStart.getComponent().getClassName();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(autoStart, info);

        activity.findViewById(R.id.access_button).performClick();
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        Intent access = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", access.getAction());

        shadowOf(activity).receiveResult(access, Activity.RESULT_OK, null);
        AlertDialog battery = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.toast_message_optimizations), shadowOf(battery).getMessage().toString());
        confirm(battery);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());

        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        AlertDialog caution = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.toast_message_silent), shadowOf(caution).getMessage().toString());
        confirm(caution);
        assertEquals(autoStart.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void storedPinLocksTheAppUntilItIsEntered() {
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("PIN", "δδδδδφ").commit();
        MainActivity activity = start();
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock.isShowing());
        View key0 = lock.findViewById(R.id.key_0);

        for (int i = 0; i < 6; i++) key0.performClick();
        lock.findViewById(R.id.pin_ok).performClick();
        assertEquals(activity.getString(R.string.preference_message_match),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(AppFlags.accepted);

        for (int i = 0; i < 5; i++) key0.performClick();
        lock.findViewById(R.id.key_1).performClick();
        lock.findViewById(R.id.pin_ok).performClick();
        assertTrue(AppFlags.accepted);
        assertFalse(lock.isShowing());
        assertFalse(activity.isFinishing());

        AppFlags.accepted = false;
        MainActivity second = start();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }
}
