/*
 * Runs MessageDatabase against a Robolectric application context. Rows go straight into its tables
 * through the helper's writable database, so each test controls ids, timestamps and file names.
 * Files are created as empty name.png files in the app's files folder, matching how the delete
 * methods find image and picture names. Each test builds fresh rows, calls one method, then checks
 * table counts, row contents or whether files exist; the helper is closed after each test.
 */
package app.unread.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageDatabaseTest {
    /**
     * One day in milliseconds, for timestamps relative to now.
     */
    private static final long DAY = 86400000L;
    private static final String P = "pkg.a";

    private Context context;
    private MessageDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new MessageDatabase(context);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private SQLiteDatabase w() {
        return db.getWritableDatabase();
    }

    /**
     * Bypasses MessageDatabase so a test can set any field. m_datetime is "dt" plus the timestamp,
     * so a test can see which row's date text reached AppInfo.message, and the returned row id is
     * what AppInfo.key holds as text.
     */
    private long msg(String pkg, String gid, String title, String text, String image, String picture, long ts) {
        ContentValues v = new ContentValues();
        v.put("m_package", pkg);
        v.put("m_g_id", gid);
        v.put("m_title", title);
        v.put("m_text", text);
        v.put("m_image", image);
        v.put("m_picture", picture);
        v.put("m_datetime", "dt" + ts);
        v.put("m_timestamp", ts);
        return w().insertOrThrow("messages", null, v);
    }

    private void group(String gid, String pkg, String title, String gTitle, int unread, String last, long ts) {
        ContentValues v = new ContentValues();
        v.put("m_g_id", gid);
        v.put("m_package", pkg);
        v.put("m_title", title);
        v.put("m_g_title", gTitle);
        v.put("m_g_unread", unread);
        v.put("m_g_l_m", last);
        v.put("m_timestamp", ts);
        w().insertOrThrow("groups", null, v);
    }

    private void filter(String pkg, String text, long ts) {
        w().execSQL("INSERT INTO filter (f_package, f_m_s, m_timestamp) VALUES (?, ?, ?)", new Object[]{pkg, text, ts});
    }

    private void log(String type, long ts) {
        w().execSQL("INSERT INTO logs (l_package, l_type, l_message, m_timestamp) VALUES (?, ?, ?, ?)", new Object[]{P, type, "m", ts});
    }

    /**
     * Passes null instead of an empty argument array when the where clause has no placeholders.
     */
    private long count(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(w(), table, where, args.length == 0 ? null : args);
    }

    private File png(String name) throws Exception {
        File f = new File(context.getFilesDir(), name + ".png");
        // createNewFile returns false for an existing file, so the assertion also catches a name
        // used twice.
        assertTrue(f.createNewFile());
        return f;
    }

    private boolean hasColumn(String table, String column) {
        return count("pragma_table_info('" + table + "')", "name = ?", column) == 1;
    }

    private static List<String> keys(ArrayList list) {
        List<String> out = new ArrayList<>();
        for (Object o : list) {
            out.add(((AppInfo) o).key);
        }
        return out;
    }

    private static AppInfo at(ArrayList list, int i) {
        return (AppInfo) list.get(i);
    }

    @Test
    public void onCreateMakesFiveTablesAndOnUpgradeRebuildsThemEmpty() {
        // One row goes into each of the five tables; after onUpgrade from 1 to 2, all five tables
        // must exist and be empty.
        for (String t : new String[]{"messages", "groups", "packages", "logs", "filter"}) {
            assertEquals(t, 1, count("sqlite_master", "type = 'table' AND name = ?", t));
        }
        msg(P, "g", "t", "x", "i", "p", 5);
        group("g", P, "t", "t", 1, null, 5);
        db.insertPackage(5, P, "A");
        log("LOG", 5);
        filter(P, "x", 5);

        db.onUpgrade(w(), 1, 2);

        for (String t : new String[]{"messages", "groups", "packages", "logs", "filter"}) {
            assertEquals(t, 1, count("sqlite_master", "type = 'table' AND name = ?", t));
            assertEquals(t, 0, count(t, null));
        }
    }

    @Test
    public void verifyTablesAddsMissingColumnsAndRecreatesFilterTable() {
        // Builds groups and messages with an older column set and drops filter. verifyTables must
        // then add the missing columns, keep the existing group row with m_g_l_m null, and
        // recreate a filter table that accepts inserts.
        SQLiteDatabase d = w();
        d.execSQL("DROP TABLE groups");
        d.execSQL("CREATE TABLE groups (m_g_id TEXT, m_package TEXT, m_title TEXT, m_g_title TEXT, m_g_unread INTEGER, m_timestamp INTEGER)");
        d.execSQL("INSERT INTO groups VALUES ('g', 'pkg.a', 't', 'T', 2, 5)");
        d.execSQL("DROP TABLE messages");
        d.execSQL("CREATE TABLE messages (m_id INTEGER PRIMARY KEY AUTOINCREMENT, m_package TEXT, m_title TEXT, m_text TEXT, m_g_id TEXT, m_image TEXT, m_datetime TEXT, m_timestamp INTEGER)");
        d.execSQL("DROP TABLE filter");

        db.verifyTables();

        for (String c : new String[]{"m_g_l_img", "m_g_l_m", "m_g_ref_1", "m_g_ref_2", "m_g_ref_3"}) {
            assertTrue(c, hasColumn("groups", c));
        }
        for (String c : new String[]{"m_title_big", "m_sub_text", "m_big_text", "m_info_text", "m_picture",
                "m_picture_soruce", "m_ref_1", "m_ref_2", "m_ref_3"}) {
            assertTrue(c, hasColumn("messages", c));
        }
        assertEquals(1, count("groups", "m_g_id = 'g' AND m_g_l_m IS NULL"));
        assertEquals(1, count("sqlite_master", "type = 'table' AND name = 'filter'"));
        filter(P, "x", 5);
        assertEquals(1, count("filter", null));
    }

    @Test
    public void insertLogStoresValidRowsAndDropsBlankOrUntimedOnes() {
        // Only the first call is valid. The others use a blank package, a null type, an empty
        // message, and the timestamps 0 and −1, and none of them may be stored.
        db.insertLog(100, P, "LOG", "hello");
        db.insertLog(100, " ", "LOG", "m");
        db.insertLog(100, P, null, "m");
        db.insertLog(100, P, "LOG", "");
        db.insertLog(0, P, "LOG", "m");
        db.insertLog(-1, P, "LOG", "m");

        assertEquals(1, count("logs", null));
        assertEquals(1, count("logs", "l_package = ? AND l_type = 'LOG' AND l_message = 'hello' AND m_timestamp = 100", P));
    }

    @Test
    public void purgeOldLogsKeepsThreeDaysOfLogsAndOneDayOfFilters() {
        long now = System.currentTimeMillis();
        // Logs older than three days go and newer ones stay. Filters use a one-day limit, so the
        // filter from two days ago goes while the two-day log stays.
        log("OLD", now - 4 * DAY);
        log("KEEP", now - 2 * DAY);
        filter(P, "old", now - 2 * DAY);
        filter(P, "keep", now - DAY / 2);

        db.purgeOldLogs();

        assertEquals(1, count("logs", null));
        assertEquals(1, count("logs", "l_type = 'KEEP'"));
        assertEquals(1, count("filter", null));
        assertEquals(1, count("filter", "f_m_s = 'keep'"));
    }

    @Test
    public void deleteExpiredLogsRemovesLogsBeforeNow() {
        long now = System.currentTimeMillis();
        // Only the log timed a day after now survives.
        log("PAST", now - 1000);
        log("FUTURE", now + DAY);

        db.deleteExpiredLogs();

        assertEquals(1, count("logs", null));
        assertEquals(1, count("logs", "l_type = 'FUTURE'"));
    }

    @Test
    public void insertPackageKeepsFirstTitleAndSetPackageStatusUpdatesIt() {
        // The second insert leaves the title, status 1 and timestamp 100 from the first.
        // getPackageItems is called with a null PackageManager here.
        db.insertPackage(100, P, "First");
        db.insertPackage(200, P, "Second");

        assertEquals("First", db.getPackageTitle(P));
        assertNull(db.getPackageTitle("pkg.missing"));
        assertEquals(1, count("packages", "name = ? AND status = 1 AND m_timestamp = 100", P));

        db.setPackageStatus(P, 0);
        assertEquals(0, ((AppItem) db.getPackageItems(null).get(0)).status);
    }

    @Test
    public void packageListsAreNewestFirstAndSkipBlankEntries() {
        // Timestamps 300, 200 and 100 give newest-first order. getPackageNames keeps the package
        // with a blank title but not the blank name, while getPackageItems drops both.
        db.insertPackage(100, "pkg.old", "Old");
        db.insertPackage(300, "pkg.new", "New");
        db.insertPackage(200, "pkg.untitled", " ");
        db.insertPackage(400, " ", "Nameless");

        assertEquals(List.of("pkg.new", "pkg.untitled", "pkg.old"), db.getPackageNames());

        ArrayList items = db.getPackageItems(null);
        assertEquals(2, items.size());
        AppItem first = (AppItem) items.get(0);
        assertEquals("pkg.new", first.description);
        assertEquals("New", first.label);
        assertEquals(1, first.status);
        assertEquals("pkg.old", ((AppItem) items.get(1)).description);
    }

    @Test
    public void getMessagesPagesOldestFirstTruncatesTitlesAndSkipsUntimedRows() {
        // The 30-character title comes back cut to 26. Rows timed 0 and −5 and the row of the
        // other group are left out, and the rest come oldest first.
        String m30 = Long.toString(msg(P, "g", "abcdefghijklmnopqrstuvwxyz0123", "late", "i", "p30", 30));
        String m10 = Long.toString(msg(P, "g", "early", null, "i", "p10", 10));
        String m20 = Long.toString(msg(P, "g", "mid", "middle", "i", "p20", 20));
        msg(P, "g", "zero", "z", "i", "p", 0);
        msg(P, "g", "neg", "n", "i", "p", -5);
        msg(P, "other", "o", "o", "i", "p", 15);

        ArrayList all = db.getMessages(false, P, "g", 0, 10);
        assertEquals(List.of(m10, m20, m30), keys(all));
        AppInfo first = at(all, 0);
        assertEquals("early", first.name);
        assertEquals("", first.time);
        assertEquals("g", first.category);
        assertEquals("p10", first.iconKey);
        assertEquals("dt10", first.message);
        assertNull(first.count);
        assertEquals("abcdefghijklmnopqrstuvwxyz", at(all, 2).name);
        assertEquals("late", at(all, 2).time);

        // Offset 1 with limit 1 skips the oldest row and returns only the one timed 20.
        ArrayList page = db.getMessages(false, P, "g", 1, 1);
        assertEquals(List.of(m20), keys(page));
        assertEquals("middle", at(page, 0).time);
    }

    @Test
    public void getRecentMessagesPrefixesGroupTitleUnlessSenderIsTheGroup() {
        // With group title Team, sender Bob shows as "Team: Bob", while sender Team and a null
        // sender show just "Team". Rows come oldest first, with count "0" and a null category.
        group("g", P, "Bob", "Team", 3, null, 50);
        String later = Long.toString(msg(P, "g", "Team", "to all", "i", "p1", 20));
        String earlier = Long.toString(msg(P, "g", "Bob", "hi", "i", "p2", 10));
        msg(P, "g", "Zed", "untimed", "i", "p3", 0);
        String untitled = Long.toString(msg(P, "g", null, "no title", "i", "p4", 30));

        ArrayList list = db.getRecentMessages(0, 10, P, false);
        assertEquals(List.of(earlier, later, untitled), keys(list));
        assertEquals("Team", at(list, 2).name);
        AppInfo a = at(list, 0);
        assertEquals("Team: Bob", a.name);
        assertEquals("hi", a.time);
        assertEquals("0", a.count);
        assertNull(a.category);
        assertEquals("p2", a.iconKey);
        assertEquals("Team", at(list, 1).name);
    }

    @Test
    public void searchMessagesMatchesTitleOrTextIgnoringCase() {
        String byTitle = Long.toString(msg(P, "g", "Hello World", "x", "i", "p", 10));
        String byText = Long.toString(msg(P, "g", "Ann", "SAY hello", "i", "p", 20));
        msg(P, "g", "Ann", "bye", "i", "p", 30);
        msg(P, "other", "hello", "hello", "i", "p", 40);

        // The mixed-case query finds "Hello World" by its title and "SAY hello" by its text, but
        // not the row of another group.
        ArrayList found = db.searchMessages(P, "g", "HeLLo", false);
        assertEquals(List.of(byTitle, byText), keys(found));
        assertEquals("g", at(found, 0).category);
    }

    @Test
    public void countsSkipUntimedRowsAndSinceIncludesGivenId() {
        // Explicit ids make the since-count testable. For pkg.a the timed rows are 9, 10 and 11 in
        // group g and 12 in h, so the package count is 4 and the group count is 3. Row 13 is
        // untimed, 14 belongs to another package and 15 has a blank package. The rows of pkg.a
        // group g from id 10 upward are 10, 11 and 13, matching the expected 3.
        w().execSQL("INSERT INTO messages (m_id, m_package, m_g_id, m_timestamp) VALUES "
                + "(9, 'pkg.a', 'g', 1), (10, 'pkg.a', 'g', 2), (11, 'pkg.a', 'g', 3), "
                + "(12, 'pkg.a', 'h', 4), (13, 'pkg.a', 'g', 0), (14, 'pkg.b', 'g', 5), (15, ' ', 'g', 6)");

        assertEquals(4, db.countMessages(P));
        assertEquals(3, db.countGroupMessages(P, "g"));
        assertEquals(0, db.countGroupMessages(" ", "g"));
        assertEquals(0, db.countGroupMessages(P, null));
        assertEquals(3, db.countMessagesSince(P, "g", "10"));
    }

    @Test
    public void getTotalUnreadSumsGroupsOfLastThreeDays() {
        long now = System.currentTimeMillis();
        // The unread counts 3 and 4, from two packages, fall within three days; the 50 at four
        // days does not count, giving 7.
        group("a", P, "t", "t", 3, "x", now - 1000);
        group("b", "pkg.b", "t", "t", 4, "x", now - 2 * DAY);
        group("c", P, "t", "t", 50, "x", now - 4 * DAY);

        assertEquals(7, db.getTotalUnread());
    }

    @Test
    public void getGroupsUsesStoredOrNewestMessageAndFormatsLine() {
        // 70 characters, cut to 64 in the row line.
        String longText = "0123456789012345678901234567890123456789012345678901234567890123456789";
        group("stored", P, "Bob", "Team", 150, "hello", 300);
        group("fallback", P, "ignored", "Alice", 5, null, 200);
        msg(P, "fallback", "Old", "old text", "i0", "p0", 10);
        String newest = Long.toString(msg(P, "fallback", "ALICE", longText, "i1", "p1", 20));
        group("later", P, "Eve", "Eve", 0, "bye", 150);
        group("empty", P, "Carl", "Carl", 1, null, 100);
        group("foreign", "pkg.b", "Dan", "Dan", 1, "hey", 400);

        // Groups come newest first (300, 200, 150). "empty" has no stored line and no messages, so
        // it is left out, as is the other package's group.
        ArrayList groups = db.getGroups(P, false);
        assertEquals(3, groups.size());

        AppInfo stored = at(groups, 0);
        assertEquals("Team", stored.name);
        assertEquals("stored", stored.category);
        assertEquals("Bob : hello", stored.time);
        // 150 unread shows as "99+". The stored line is the sender title, " : " and the stored
        // last message, and message holds the group timestamp formatted with DATE_FORMAT.
        assertEquals("99+", stored.count);
        assertEquals(AppFlags.DATE_FORMAT.format(300L), stored.message);
        assertEquals(0, stored.position);

        AppInfo fallback = at(groups, 1);
        assertEquals("Alice", fallback.name);
        // Without a stored last message, the newest message of the group (timed 20) supplies the
        // key, the text cut to 64 characters, the picture and the date text.
        assertEquals(newest, fallback.key);
        assertEquals(longText.substring(0, 64), fallback.time);
        assertEquals("5", fallback.count);
        assertEquals("p1", fallback.iconKey);
        assertEquals("dt20", fallback.message);
        assertEquals(1, fallback.position);

        AppInfo later = at(groups, 2);
        // A group with a stored line but no messages gets an empty key and no icon key.
        assertEquals("", later.key);
        assertNull(later.iconKey);
    }

    @Test
    public void markGroupReadZeroesUnreadOfThatPackageOnly() {
        group("a", P, "t", "t", 3, "x", 10);
        group("b", P, "u", "u", 7, "x", 20);
        group("c", "pkg.b", "t", "t", 4, "x", 30);

        // Only the pkg.a groups drop to zero; pkg.b keeps 4.
        db.markGroupRead(P);

        assertEquals(2, count("groups", "m_package = ? AND m_g_unread = 0", P));
        assertEquals(1, count("groups", "m_package = 'pkg.b' AND m_g_unread = 4"));
    }

    @Test
    public void removeDuplicateGroupsKeepsNewestRowPerGroupId() {
        group("g", P, "a", "a", 1, "x", 100);
        group("g", P, "b", "b", 1, "x", 200);
        group("h", P, "c", "c", 1, "x", 150);
        group("g", "pkg.b", "d", "d", 1, "x", 50);

        // Of the two pkg.a rows with id g, the one timed 100 goes. h stays, and so does the pkg.b
        // row with the same id, so duplicates are counted within one package.
        db.removeDuplicateGroups();

        assertEquals(3, count("groups", null));
        assertEquals(1, count("groups", "m_package = 'pkg.b'"));
        assertEquals(0, count("groups", "m_timestamp = 100"));
    }

    @Test
    public void deleteGroupKeepsFilesStillUsedByAnotherGroupOfThePackage() throws Exception {
        // shared and pshared are used by g2 as well; own and pown are used only by g1.
        File shared = png("shared");
        File pShared = png("pshared");
        File own = png("own");
        File pOwn = png("pown");
        msg(P, "g1", "t", "x", "shared", "pshared", 10);
        msg(P, "g1", "t", "x", "own", "pown", 20);
        msg(P, "g2", "t", "x", "shared", "pshared", 30);
        group("g1", P, "t", "t", 1, "x", 20);
        group("g2", P, "t", "t", 1, "x", 30);

        db.deleteGroup(P, "g1");

        assertTrue(shared.exists());
        assertTrue(pShared.exists());
        assertFalse(own.exists());
        assertFalse(pOwn.exists());
        assertEquals(0, count("messages", "m_g_id = 'g1'"));
        assertEquals(1, count("messages", "m_g_id = 'g2'"));
        assertEquals(0, count("groups", "m_g_id = 'g1'"));
        assertEquals(1, count("groups", "m_g_id = 'g2'"));
    }

    @Test
    public void deleteMessageDeletesPictureUnlessAnotherMessageUsesIt() throws Exception {
        File a = png("a");
        File b = png("b");
        File img = png("img");
        long first = msg(P, "g", "t", "x", "img", "a", 10);
        msg(P, "g", "t", "x", "i", "a", 20);
        long last = msg(P, "g", "t", "x", "i", "b", 30);
        long newest = msg(P, "g", "t", "x", "i", "a", 40);

        // Deleting the first message leaves its image file img in place, and a stays because two
        // other rows still use it.
        db.deleteMessage(Long.toString(first));
        assertTrue(a.exists());
        assertTrue(img.exists());
        assertEquals(0, count("messages", "m_id = ?", Long.toString(first)));

        db.deleteMessage(Long.toString(newest));
        assertTrue(a.exists());

        // b was used only by this row, so its file goes; one message is left.
        db.deleteMessage(Long.toString(last));
        assertFalse(b.exists());
        assertEquals(1, count("messages", null));
    }

    @Test
    public void deleteMessagesBeforeRemovesOlderRowsAndFilesNoNewerMessageUses() throws Exception {
        File i1 = png("i1");
        File p1 = png("p1");
        File i2 = png("i2");
        File p3 = png("p3");
        msg(P, "g", "t", "x", "i1", "p1", 500);
        msg(P, "g", "t", "x", "i2", "p2", 600);
        msg(P, "h", "t", "x", "i2", "p3", 2000);
        group("g", P, "t", "t", 1, "x", 600);
        group("h", P, "t", "t", 1, "x", 2000);

        // Rows timed 500 and 600 are older than 1000. Files used only by them go, i2 stays because
        // the row at 2000 uses it, and group g, timed 600, is removed with them.
        db.deleteMessagesBefore(1000);

        assertFalse(i1.exists());
        assertFalse(p1.exists());
        assertTrue(i2.exists());
        assertTrue(p3.exists());
        assertEquals(1, count("messages", null));
        assertEquals(1, count("messages", "m_timestamp = 2000"));
        assertEquals(1, count("groups", null));
        assertEquals(1, count("groups", "m_g_id = 'h'"));
    }

    @Test
    public void clearAllDeletesPngsMessagesGroupsAndLogsSortingBeforeLog() throws Exception {
        File a = png("a");
        File b = png("unreferenced");
        File txt = new File(context.getFilesDir(), "note.txt");
        assertTrue(txt.createNewFile());
        msg(P, "g", "t", "x", "a", "a", 10);
        group("g", P, "t", "t", 1, "x", 10);
        log("EVENT", 10);
        log("LOG", 10);
        db.insertPackage(10, P, "A");
        filter(P, "x", 10);

        // Every .png in the files folder goes, referenced or not, while note.txt stays. Messages
        // and groups are emptied, logs keep only the LOG type, and packages and filter are
        // untouched.
        db.clearAll();

        assertFalse(a.exists());
        assertFalse(b.exists());
        assertTrue(txt.exists());
        assertEquals(0, count("messages", null));
        assertEquals(0, count("groups", null));
        assertEquals(1, count("logs", null));
        assertEquals(1, count("logs", "l_type = 'LOG'"));
        assertEquals(1, count("packages", null));
        assertEquals(1, count("filter", null));
    }

    @Test
    public void filtersCountOnlyEntriesStrictlyNewerThanTime() {
        filter(P, "spam", 1000);

        // Only entries timed strictly after the argument count: 999 finds the entry at 1000, 1000
        // does not, and another package does not match.
        assertTrue(db.hasRecentFilter(P, 999));
        assertFalse(db.hasRecentFilter(P, 1000));
        assertFalse(db.hasRecentFilter("pkg.b", 999));

        // isFiltered needs the exact text, case included: "spa" and "Spam" do not match "spam".
        assertTrue(db.isFiltered(999, P, "spam"));
        assertFalse(db.isFiltered(1000, P, "spam"));
        assertFalse(db.isFiltered(999, P, "spa"));
        assertFalse(db.isFiltered(999, P, "Spam"));
    }
}
