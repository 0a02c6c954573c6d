/*
 * An SQLite store for captured messages, their conversation groups, known app packages, event logs
 * and filter entries, plus the PNG files in the app's files directory that message rows name in
 * m_image and m_picture. Callers write rows and read them back as lists of AppInfo or AppItem
 * objects, with a drawable loaded from the matching PNG or a placeholder icon. The delete methods
 * first find image names that no surviving row still uses, remove those files, and only then
 * delete the rows. verifyTables is called on an existing database to add columns and the filter
 * table that an older schema lacks. Most methods catch SQLiteException and return whatever they
 * had built, or a default value.
 */
package app.unread.listeners;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;

import icons.IconResolver;
import near.app.unread.R;

/**
 * Schema version 1 is managed through SQLiteOpenHelper; the context is kept for file paths and for
 * loading drawables.
 */
public final class MessageDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "messages.db";
    /**
     * Used to find the files directory where the PNGs named by message rows live, and to load
     * resources for drawables.
     */
    public final Context context;

    /**
     * cursor must come from a query on tableName, so its column names are that table's current
     * columns. A null cursor, or a column that is already present, does nothing. Otherwise the
     * column is added as TEXT DEFAULT NULL. The names are spliced into the statement text, so they
     * must be plain SQL identifiers.
     */
    public void addColumnIfMissing(SQLiteDatabase sqliteDatabase, Cursor cursor, String tableName, String columnName) {
        if (cursor == null || cursor.getColumnIndex(columnName) != -1) {
            return;
        }
        try {
            sqliteDatabase.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " TEXT DEFAULT NULL");
        } catch (SQLiteException sQLiteExceptionE) {
            sQLiteExceptionE.getMessage();
            insertLog(System.currentTimeMillis(), "near.app.unread", "EVENT", "verifyDBColumn--------------------------" + tableName + ":" + columnName + " : ERROR");
        } finally {
            // The finally block runs after both success and failure, so a failed ALTER writes two
            // log rows: the ERROR one and this plain one.
            insertLog(System.currentTimeMillis(), "near.app.unread", "EVENT", "verifyDBColumn--------------------------" + tableName + ":" + columnName);
        }
    }

    public MessageDatabase(Context context) {
        // Version 1 with the default cursor factory; onUpgrade runs only if this number is raised
        // above the version stored in the file.
        super(context, DATABASE_NAME, null, 1);
        // Keeps the rollback journal instead of write-ahead logging for this database.
        setWriteAheadLoggingEnabled(false);
        this.context = context;
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(final SQLiteDatabase sqliteDatabase) {
        try {
            // m_image and m_picture hold base file names, and ".png" is appended when files are
            // read or deleted. m_timestamp drives ordering and age-based deletion, while
            // m_datetime is text that is shown as stored.
            sqliteDatabase.execSQL("CREATE TABLE messages (m_id INTEGER PRIMARY KEY AUTOINCREMENT, m_package TEXT, m_title TEXT, m_title_big TEXT, m_ticker TEXT, m_text TEXT, m_sub_text TEXT, m_big_text TEXT, m_info_text TEXT, m_picture TEXT, m_picture_soruce TEXT, m_g_id TEXT, m_image TEXT, m_datetime TEXT, m_timestamp INTEGER, m_ref_1 TEXT, m_ref_2 TEXT, m_ref_3TEXT)");
            // The key includes m_title, so one m_g_id in one package can have several rows with
            // different titles; removeDuplicateGroups and the join in getRecentMessages both
            // depend on this.
            sqliteDatabase.execSQL("CREATE TABLE groups (m_g_id TEXT, m_package TEXT, m_title TEXT,m_g_title TEXT,m_g_unread INTEGER,m_g_l_img TEXT,m_g_l_m TEXT,m_timestamp INTEGER,m_g_ref_1 TEXT, m_g_ref_2 TEXT, m_g_ref_3 TEXT, PRIMARY KEY (m_g_id, m_package, m_title))");
            // One row per package name; insertPackage sets status to 1 and setPackageStatus
            // changes it later.
            sqliteDatabase.execSQL("CREATE TABLE packages (name TEXT PRIMARY KEY, title TEXT, status INTEGER, m_timestamp INTEGER)");
            sqliteDatabase.execSQL("CREATE TABLE logs (l_id INTEGER PRIMARY KEY AUTOINCREMENT, l_package TEXT, l_type TEXT,l_message TEXT,m_timestamp INTEGER)");
            // Rows pair a package with a string that isFiltered compares for exact equality, aged
            // by m_timestamp.
            sqliteDatabase.execSQL("CREATE TABLE filter (f_package TEXT, f_m_s TEXT,m_timestamp INTEGER)");
        } catch (SQLiteException sQLiteExceptionE) {
            sQLiteExceptionE.getMessage();
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(final SQLiteDatabase sqliteDatabase, final int oldVersion, final int newVersion) {
        try {
            // Every table is dropped, so an upgrade discards all stored data before onCreate
            // rebuilds the schema.
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS messages");
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS groups");
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS packages");
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS logs");
            sqliteDatabase.execSQL("DROP TABLE IF EXISTS filter");
            onCreate(sqliteDatabase);
        } catch (SQLiteException sQLiteExceptionE) {
            sQLiteExceptionE.getMessage();
        }
    }

    // Adds columns missing from older schemas and creates the filter table when it is absent.
    public void verifyTables() {
        // c is reassigned for each query. Each cursor is closed before the next query, and the
        // last one in the finally block.
        Cursor c = null;
        try {
            // getReadableDatabase normally hands back the same writable instance, which the ALTER
            // and CREATE statements below need.
            SQLiteDatabase db = getReadableDatabase();

            // LIMIT 0 returns no rows, but the cursor still reports the table's column names,
            // which is all addColumnIfMissing reads.
            c = db.rawQuery("SELECT * FROM groups LIMIT 0", null);
            addColumnIfMissing(db, c, "groups", "m_g_l_img");
            addColumnIfMissing(db, c, "groups", "m_g_l_m");
            addColumnIfMissing(db, c, "groups", "m_g_ref_1");
            addColumnIfMissing(db, c, "groups", "m_g_ref_2");
            addColumnIfMissing(db, c, "groups", "m_g_ref_3");
            // Closed before c is reassigned to the next query.
            c.close();

            c = db.rawQuery("SELECT * FROM messages LIMIT 0", null);
            addColumnIfMissing(db, c, "messages", "m_title_big");
            addColumnIfMissing(db, c, "messages", "m_sub_text");
            addColumnIfMissing(db, c, "messages", "m_big_text");
            addColumnIfMissing(db, c, "messages", "m_info_text");
            addColumnIfMissing(db, c, "messages", "m_picture");
            addColumnIfMissing(db, c, "messages", "m_picture_soruce");
            addColumnIfMissing(db, c, "messages", "m_ref_1");
            addColumnIfMissing(db, c, "messages", "m_ref_2");
            addColumnIfMissing(db, c, "messages", "m_ref_3");
            c.close();

            try {
                // COUNT(*) always yields exactly one row, so moveToFirst succeeds and the value
                // tells whether a table named filter exists.
                c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", "filter"});
                if (c.moveToFirst() && c.getInt(0) <= 0) {
                    try {
                        db.execSQL("CREATE TABLE filter (f_package TEXT, f_m_s TEXT," + "m_timestamp INTEGER)");
                    } catch (SQLiteException sqlc) {
                        sqlc.getMessage();
                        insertLog(System.currentTimeMillis(), "near.app.unread", "EVENT", "verifyDBColumn-Altering-Performance------------------------filter ERROR:" + sqlc.getMessage());
                    } finally {
                        insertLog(System.currentTimeMillis(), "near.app.unread", "EVENT", "verifyDBColumn-Altering-Performance------------------------filter");
                    }
                }
            } catch (SQLiteException sqf) {
                // If the sqlite_master lookup itself fails, creation is tried anyway; should the
                // table already exist, that CREATE fails and is only logged.
                insertLog(System.currentTimeMillis(), "near.app.unread", "EVENT", "DETECT TABLE filter ERROR:" + sqf.getMessage());
                sqf.getMessage();
                try {
                    db.execSQL("CREATE TABLE filter (f_package TEXT, f_m_s TEXT," + "m_timestamp INTEGER)");
                } catch (SQLiteException sqlf) {
                    sqlf.getMessage();
                    insertLog(System.currentTimeMillis(), "near.app.unread", "EVENT", "verifyDBColumn-Create-Performance------------------------filter ERROR:" + sqlf.getMessage());
                } finally {
                    insertLog(System.currentTimeMillis(), "near.app.unread", "EVENT", "verifyDBColumn-Create-Performance------------------------filter");
                }
            }


        } catch (SQLiteException sQLiteExceptionE) {
            insertLog(System.currentTimeMillis(), "near.app.unread", "EVENT", "Something went wrong TABLE groups or messages orfilter" + " ERROR:" + sQLiteExceptionE.getMessage());
            sQLiteExceptionE.getMessage();
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Blank package, type or message, or a timestamp of 0 or less, writes nothing. The rest of
     * this class calls this method for its own event logging, and failures are swallowed, so
     * logging never interrupts the caller.
     */
    public void insertLog(long timestamp, String packageName, String type, String message) {
        try {
            if (AppFlags.isBlank(packageName) || AppFlags.isBlank(type) || AppFlags.isBlank(message) || timestamp <= 0) {
                return;
            }

            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("l_package", packageName);
            values.put("l_type", type);
            values.put("l_message", message);
            values.put("m_timestamp", timestamp);

            db.insert("logs", null, values);

        } catch (SQLiteException sQLiteExceptionE) {
            sQLiteExceptionE.getMessage();
        }
    }

    /**
     * status always starts at 1. Because name is the primary key, a second insert for the same
     * name is rejected by SQLiteDatabase.insert, which returns -1 instead of throwing, so the
     * existing row keeps its title, status and timestamp.
     */
    public void insertPackage(long timestamp, String name, String title) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("title", title);
            values.put("status", 1);
            values.put("m_timestamp", timestamp);
            db.insert("packages", null, values);
        } catch (SQLiteException sQLiteExceptionE) {
            sQLiteExceptionE.getMessage();
        }
    }

    /**
     * Deletes one group of one package: first the PNG files used only by that group's messages,
     * then its message rows and its groups rows. The file lookups must run before the row deletes
     * because they read the rows being removed.
     */
    public void deleteGroup(String packageName, String groupId) {
        Context c = this.context;
        try {
            SQLiteDatabase db = getWritableDatabase();

            try {
                // Selects this group's m_image names that no message of another group in the same
                // package uses. Example: group A has images x and y, and group B of the same
                // package also uses y, so only x.png is deleted. Rows of other packages are not
                // checked.
                String sqlImage = "SELECT m_image FROM messages " +
                        "WHERE m_package = ? AND m_g_id = ? " +
                        "AND m_image NOT IN (" +
                        "SELECT m_image FROM messages WHERE m_package = ? AND m_g_id <> ? AND m_image IS NOT NULL" +
                        ")";

                Cursor cImages = db.rawQuery(sqlImage, new String[]{packageName, groupId, packageName, groupId});

                if (cImages.moveToFirst()) {
                    do {
                        String imgName = cImages.getString(0);

                        // Skips null or blank names so no file name is formed from them.
                        if (AppFlags.isBlank(imgName)) continue;

                        File f = new File(c.getFilesDir(), imgName + ".png");

                        // A failed delete leaves the file in place and the loop continues with the
                        // next name.
                        if (f.exists() && !f.delete()) {
                            cImages.getString(0);
                        }
                    } while (cImages.moveToNext());
                }
                cImages.close();

            } catch (SQLiteException e) {
                e.getMessage();
            }

            // Same pass for m_picture names, kept when another group of the package still uses
            // them.
            try {
                String sqlPic = "SELECT m_picture FROM messages " +
                        "WHERE m_package = ? AND m_g_id = ? " +
                        "AND m_picture NOT IN (" +
                        "SELECT m_picture FROM messages WHERE m_package = ? AND m_g_id <> ? AND m_picture IS NOT NULL" +
                        ")";

                Cursor cProfs = db.rawQuery(sqlPic, new String[]{packageName, groupId, packageName, groupId});

                if (cProfs.moveToFirst()) {
                    do {
                        String profName = cProfs.getString(0);

                        if (AppFlags.isBlank(profName)) continue;

                        File f = new File(c.getFilesDir(), profName + ".png");
                        if (f.exists() && !f.delete()) {
                            cProfs.getString(0);
                        }
                    } while (cProfs.moveToNext());
                }
                cProfs.close();

            } catch (SQLiteException e) {
                e.getMessage();
            }

            // The groups delete has no m_title condition, so every groups row for this id in the
            // package goes, whatever its title.
            db.delete("messages", "m_package = ? AND m_g_id = ?", new String[]{packageName, groupId});
            db.delete("groups", "m_package = ? AND m_g_id = ?", new String[]{packageName, groupId});
        } catch (SQLiteException e) {
            e.getMessage();
        }
    }

    /**
     * Removes a single message by its m_id, passed as text and compared against the integer key
     * through SQLite's column affinity.
     */
    public void deleteMessage(String messageId) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            try {
                // Only the m_picture file is considered here, and it is kept if any other message
                // uses it. m_image files of the message are left on disk.
                String sql = "SELECT m_picture FROM messages " + "WHERE m_id = ? " + "AND m_picture NOT IN (" + "SELECT m_picture FROM messages WHERE m_id <> ? AND m_picture IS NOT NULL" + ")";

                Cursor c = db.rawQuery(sql, new String[]{messageId, messageId});

                if (c.moveToFirst()) {
                    do {
                        String pictureName = c.getString(0);

                        if (AppFlags.isBlank(pictureName)) continue;

                        File f = new File(this.context.getFilesDir(), pictureName + ".png");
                        if (f.exists() && !f.delete()) {
                            c.getString(0);
                        }
                    } while (c.moveToNext());
                }
                c.close();
            } catch (SQLiteException e) {
                e.getMessage();
            }

            // Runs after the picture pass, which needs this row to still exist.
            db.delete("messages", "m_id = ?", new String[]{messageId});

        } catch (SQLiteException e) {
            e.getMessage();
        }
    }

    // Removes messages and groups older than the given time, together with image files no kept message uses.
    public void deleteMessagesBefore(long timestamp) {
        Context c = this.context;
        // The cutoff is bound as text; the INTEGER affinity of m_timestamp turns it back into a
        // number for the comparison. Example: cutoff 1000 removes a row stamped 999 and keeps one
        // stamped 1000.
        String time = Long.toString(timestamp);
        String[] args = new String[]{time, time};
        try {
            SQLiteDatabase db = getWritableDatabase();

            try {
                // Selects m_image names of rows that are about to go which no row at or after the
                // cutoff uses, across all packages.
                String sqlImage = "SELECT m_image FROM messages " +
                        "WHERE m_timestamp < ? " +
                        "AND m_image NOT IN (" +
                        "SELECT m_image FROM messages WHERE m_timestamp >= ? AND m_image IS NOT NULL" +
                        ")";

                Cursor cImages = db.rawQuery(sqlImage, args);

                if (cImages.moveToFirst()) {
                    do {
                        String imgName = cImages.getString(0);

                        if (AppFlags.isBlank(imgName)) continue;

                        File f = new File(c.getFilesDir(), imgName + ".png");
                        if (f.exists() && !f.delete()) {
                            cImages.getString(0);
                        }
                    } while (cImages.moveToNext());
                }
                cImages.close();

            } catch (SQLiteException e) {
                e.getMessage();
            }

            try {
                String sqlPic = "SELECT m_picture FROM messages " +
                        "WHERE m_timestamp < ? " +
                        "AND m_picture NOT IN (" +
                        "SELECT m_picture FROM messages WHERE m_timestamp >= ? AND m_picture IS NOT NULL" +
                        ")";

                // Same check for m_picture, with the cutoff bound to both placeholders.
                Cursor cProfs = db.rawQuery(sqlPic, new String[]{time, time});

                if (cProfs.moveToFirst()) {
                    do {
                        String profName = cProfs.getString(0);

                        if (AppFlags.isBlank(profName)) continue;

                        File f = new File(c.getFilesDir(), profName + ".png");
                        if (f.exists() && !f.delete()) {
                            cProfs.getString(0);
                        }
                    } while (cProfs.moveToNext());
                }
                cProfs.close();

            } catch (SQLiteException e) {
                e.getMessage();
            }

            db.delete("messages", "m_timestamp < ?", new String[]{time});
            // Groups are aged by their own m_timestamp, independently of the timestamps of their
            // messages.
            db.delete("groups", "m_timestamp < ?", new String[]{time});
        } catch (SQLiteException e) {
            e.getMessage();
        }
    }

    /**
     * Deletes every PNG directly in the files directory, all message and group rows, and the log
     * rows described below. The packages and filter tables are left as they are.
     */
    public void clearAll() {
        try {
            Context c = this.context;

            String ext = ".png";
            if (!AppFlags.isBlank(ext)) {
                File dir = c.getFilesDir();
                File[] files = dir.listFiles();

                if (files != null) {
                    for (File f : files) {
                        String name = f.getName();
                        // Names of four characters or fewer are skipped, so a file named just
                        // ".png" stays. "a.png" (length 5) has the suffix ".png" and is deleted.
                        if (AppFlags.isBlank(name) || name.length() <= 4)
                            continue;

                        // The comparison is case-sensitive, so "A.PNG" is kept.
                        String fileExt = name.substring(name.length() - 4);
                        if (fileExt.equals(ext)) {
                            f.delete();
                        }
                    }
                }
            }

            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("DELETE FROM messages");
            db.execSQL("DELETE FROM groups");
            // A plain string comparison: "EVENT" sorts before "LOG", so the event rows this class
            // writes are removed, while "LOG" itself and types that sort after it stay.
            db.delete("logs", "l_type < ?", new String[]{"LOG"});
        } catch (SQLiteException e) {
            e.getMessage();
        }
    }

    /**
     * Returns package name strings, most recently stamped first, without blank names. If the query
     * throws, whatever was collected before that point is returned.
     */
    public ArrayList getPackageNames() {
        ArrayList packages = new ArrayList();
        String query = "SELECT name FROM packages ORDER BY m_timestamp DESC";

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(0);

                    if (!AppFlags.isBlank(packageName)) {
                        packages.add(packageName);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return packages;
    }

    /**
     * Builds one AppItem per package row, newest first, skipping rows with a blank name or title.
     * A null PackageManager gives every item a null icon.
     */
    public ArrayList getPackageItems(PackageManager pm) {
        ArrayList itemList = new ArrayList();
        String query = "SELECT name, title, status FROM packages ORDER BY m_timestamp DESC";

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    String packageName = cursor.getString(0);
                    String pkgTitle = cursor.getString(1);
                    int status = cursor.getInt(2);

                    if (AppFlags.isBlank(packageName) || AppFlags.isBlank(pkgTitle)) {
                        continue;
                    }

                    if (pm != null) {
                        try {
                            Drawable pkgIcon = pm.getApplicationIcon(packageName);
                            AppItem item = new AppItem(pkgIcon, packageName, pkgTitle, status);
                            itemList.add(item);
                        } catch (PackageManager.NameNotFoundException nnf) {
                            // App no longer installed: list it without an icon
                            AppItem item = new AppItem(null, packageName, pkgTitle, status);
                            itemList.add(item);
                        }
                    } else {

                        AppItem item = new AppItem(null, packageName, pkgTitle, status);
                        itemList.add(item);
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return itemList;
    }

    /**
     * messageID is matched against m_g_id, so it selects a group, not a single message. Rows come
     * oldest first, only those with m_timestamp above 0, and offset/limit page through them.
     */
    public ArrayList getMessages(boolean notImage, String packageName, String messageID, int offset, int limit) {
        ArrayList localList = new ArrayList();

        // offset and limit are inserted as numbers. Example: offset 20 and limit 10 give "LIMIT
        // 20, 10", which is the 21st to 30th matching rows. A negative limit means no upper bound
        // in SQLite.
        String query = "SELECT m_id, m_title, m_text, m_image, m_picture, m_picture_soruce, m_datetime " + "FROM messages " + "WHERE m_package = ? AND m_g_id = ? AND m_timestamp > ? " + "ORDER BY m_timestamp " + "LIMIT " + Integer.toString(offset) + ", " + Integer.toString(limit);

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{packageName, messageID, Long.toString(0L)});

            if (cursor.moveToFirst()) {
                do {
                    String messageID2 = cursor.getString(0);
                    // The sender title is passed through AppFlags.truncate with 26 before display.
                    String title = AppFlags.truncate(cursor.getString(1), 26);

                    String text = cursor.getString(2);
                    String image = cursor.getString(3);
                    String picture = cursor.getString(4);
                    String pictureSource = cursor.getString(5);
                    String dateTime = cursor.getString(6);

                    Context c = this.context;

                    Drawable drawable;

                    // When notImage is true, the m_image PNG is used if the file exists and
                    // decodes. A missing file, a failed decode, or notImage false all give the
                    // communities placeholder.
                    if (notImage) {
                        if (c != null && c.getFileStreamPath(image + ".png").exists()) {
                            Bitmap bm = AppFlags.loadBitmap(c, image + ".png");
                            if (bm == null) {
                                drawable = IconResolver.load(c, R.drawable.communities);
                            } else {
                                drawable = new BitmapDrawable(c.getResources(), bm);
                            }
                        } else {
                            drawable = IconResolver.load(c, R.drawable.communities);
                        }
                    } else {
                        drawable = IconResolver.load(c, R.drawable.communities);
                    }

                    // The group id goes into the AppInfo's group slot, the index is always 0 and
                    // the count label is null. The text passes through AppFlags.resolveText.
                    AppInfo oneItem = new AppInfo(drawable, packageName, messageID2, 0, title, AppFlags.resolveText(c, text), messageID, picture, pictureSource, dateTime, null);
                    localList.add(oneItem);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return localList;
    }

    /**
     * Builds one entry per group of the package, newest group first. Each entry needs a last
     * message, either stored in m_g_l_m or taken from the group's newest message row. Groups with
     * neither are left out, and index counts only the groups that are kept, so positions run 0, 1,
     * 2 with no gaps.
     */
    public ArrayList getGroups(String packageName, boolean notImage) {
        ArrayList groupList = new ArrayList();
        String query = "SELECT m_g_id, m_title, m_g_title, m_g_unread, m_g_l_img, m_g_l_m, m_timestamp FROM groups WHERE m_package = ? ORDER BY m_timestamp DESC";

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{packageName});

            String curMessID = "";
            String curPictureSource = null;
            String curGroupPicture = null;
            int index = 0;

            if (cursor.moveToFirst()) {
                do {
                    // Reset on every row so values taken from the fallback query for one group
                    // never carry over to the next.
                    curMessID = "";
                    curPictureSource = null;
                    curGroupPicture = null;
                    String messageID = cursor.getString(0);
                    String title = cursor.getString(1);
                    String gTitle = cursor.getString(2);
                    int unreadCount = cursor.getInt(3);
                    String groupPicture = cursor.getString(4);
                    String lastMessage = cursor.getString(5);
                    // The group's own timestamp is formatted with AppFlags.DATE_FORMAT; the
                    // fallback below replaces it with the message's stored m_datetime text.
                    String lastMessageDateTime = AppFlags.DATE_FORMAT.format(Long.valueOf(cursor.getLong(6)));

                    // A non-null stored last message means no fallback runs: curMessID stays ""
                    // and the picture fields stay null.
                    boolean hasMessage = lastMessage != null;

                    // Without a stored last message, take it from the newest message of the group
                    if (!hasMessage) {
                        try {
                            // Newest message of this group in the package. Its m_image becomes
                            // groupPicture, and its m_picture and source fill the AppInfo fields.
                            Cursor c_m = db.rawQuery("SELECT m_id, m_title, m_text, m_image, m_picture, m_picture_soruce, m_datetime FROM messages WHERE m_package = ? AND m_g_id = ?" + " ORDER BY m_timestamp DESC LIMIT 1", new String[]{packageName, messageID});

                            if (c_m.moveToFirst()) {
                                hasMessage = true;
                                curMessID = c_m.getString(0);
                                title = c_m.getString(1);
                                lastMessage = c_m.getString(2);
                                groupPicture = c_m.getString(3);
                                curGroupPicture = c_m.getString(4);
                                curPictureSource = c_m.getString(5);
                                lastMessageDateTime = c_m.getString(6);
                            }
                            c_m.close();
                        } catch (Throwable thClear) {
                            thClear.getMessage();
                        }
                    }

                    if (hasMessage) {
                        Drawable drawable;
                        // Equal titles (ignoring case) show the last message alone. Otherwise the
                        // sender title is shown before it. Example: group "Team" and sender "Ann"
                        // give "Ann : " followed by the resolved message text.
                        boolean sameTitle = gTitle.equalsIgnoreCase(title);
                        Context c = this.context;
                        String visibleTitle;
                        if (sameTitle) {
                            visibleTitle = AppFlags.resolveText(c, lastMessage);
                        } else {
                            String cleanTitle = AppFlags.isBlank(title) ? null : title.replace("\u2742 ", "").replace(" \u2742", "").replace("\u2026", "");
                            visibleTitle = cleanTitle + " : " + AppFlags.resolveText(c, lastMessage);
                        }

                        if (notImage) {
                            // No existence check comes first here; a file that is missing or
                            // cannot be decoded makes loadBitmap return null, which falls back to
                            // the placeholder.
                            if (!AppFlags.isBlank(groupPicture)) {
                                Bitmap bm = AppFlags.loadBitmap(c, groupPicture + ".png");
                                if (bm == null) {
                                    drawable = IconResolver.load(c, R.drawable.communities);
                                } else {
                                    drawable = new BitmapDrawable(c.getResources(), bm);
                                }
                            } else {
                                drawable = IconResolver.load(c, R.drawable.communities);
                            }
                        } else {
                            drawable = IconResolver.load(c, R.drawable.communities);
                        }

                        // Counts above 99 are capped for display: 100 becomes "99+", while 99
                        // stays "99".
                        String countLabel = unreadCount > 99 ? "99+" : Integer.toString(unreadCount);

                        // The combined preview text is cut with AppFlags.truncate to 64.
                        AppInfo oneItem = new AppInfo(drawable, packageName, curMessID, index, gTitle, AppFlags.truncate(visibleTitle, 64), messageID, curGroupPicture, curPictureSource, lastMessageDateTime, countLabel);

                        groupList.add(oneItem);
                        index++;
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return groupList;
    }

    /**
     * Updates the row whose name matches; an unknown name changes nothing.
     */
    public void setPackageStatus(String packageName, int i) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status", i);
            db.update("packages", values, "name = ?", new String[]{packageName});
        } catch (SQLiteException sQLiteExceptionE) {
            sQLiteExceptionE.getMessage();
        }
    }

    /**
     * Resets the unread count of every group of the package. The "0" string is stored as integer 0
     * because the column has INTEGER affinity.
     */
    public void markGroupRead(String packageName) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues cv_g = new ContentValues();

            cv_g.put("m_g_unread", "0");

            db.update("groups", cv_g, "m_package = ?", new String[]{packageName});

        } catch (SQLiteException sQLiteExceptionE) {
            sQLiteExceptionE.getMessage();
        }
    }

    /**
     * Because groups rows are keyed by id, package and title, a group id with several groups rows
     * returns each of its messages once per row.
     */
    public ArrayList getRecentMessages(int offset, int limit, String packageName, boolean notImage) {
        ArrayList localList = new ArrayList();

        // Messages and groups are matched on package and m_g_id, and the order is oldest first.
        // Offset and limit work as in getMessages.
        String query = "SELECT tm.m_id, tm.m_title, tm.m_text, tm.m_image, tm.m_datetime, tg.m_g_title, m_picture, m_picture_soruce " + "FROM messages tm, groups tg " + "WHERE tm.m_package = ? AND tm.m_timestamp > ? AND tm.m_g_id = tg.m_g_id AND tm.m_package = tg.m_package " + "ORDER BY tm.m_timestamp " + "LIMIT " + offset + ", " + limit;

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{packageName, Long.toString(0L)});

            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(0);
                    String title = cursor.getString(1);
                    String text = cursor.getString(2);
                    String image = cursor.getString(3);
                    String datetime = cursor.getString(4);
                    String mainTitle = cursor.getString(5);

                    String picture = cursor.getString(6);
                    String pictureSource = cursor.getString(7);

                    Drawable drawable;
                    Context c = this.context;

                    if (notImage) {
                        // Only a null check is made here, with no check that the file exists; a
                        // file that cannot be loaded falls back to the placeholder.
                        if (image != null) {
                            Bitmap bm = AppFlags.loadBitmap(c, image + ".png");
                            if (bm == null) {
                                drawable = IconResolver.load(c, R.drawable.communities);
                            } else {
                                drawable = new BitmapDrawable(c.getResources(), bm);
                            }
                        } else {
                            drawable = IconResolver.load(c, R.drawable.communities);
                        }
                    } else {
                        drawable = IconResolver.load(c, R.drawable.communities);
                    }

                    String rTitle;
                    // Shows "Group: Sender" unless the two titles are equal. A message without a
                    // title shows the group title alone.
                    if (title == null) title = mainTitle;
                    if (title.equals(mainTitle)) {
                        rTitle = title;
                    } else {
                        rTitle = mainTitle + ": " + title;
                    }

                    // The text is passed as stored, without AppFlags.resolveText, the group slot
                    // is null and the count label is "0".
                    AppInfo oneItem = new AppInfo(drawable, packageName, id, 0, rTitle, text, null, picture, pictureSource, datetime, "0");
                    localList.add(oneItem);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return localList;
    }

    /**
     * Sums the unread counts of groups stamped within the last three days: 259200000 ms = 3 ×
     * 86,400,000. The value -1 remains only when the query throws, since an aggregate query always
     * returns one row.
     */
    public int getTotalUnread() {
        int count = -1;

        long time = System.currentTimeMillis();
        long cDate = time - 259200000L;

        String query = "SELECT SUM(m_g_unread) FROM groups WHERE m_timestamp > ?";
        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{Long.toString(cDate)});

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return count;
    }

    /**
     * Counts the messages of the group whose m_id is at or above messageIDCur, using the cursor's
     * row count. Example: ids 5, 6 and 7 with messageIDCur "6" give 2.
     */
    public int countMessagesSince(String packageName, String messageID, String messageIDCur) {
        int count = 0;

        Cursor cursor = null;

        String query = "SELECT m_id FROM messages WHERE m_package = ? AND m_g_id = ? AND m_id >= ?";

        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{packageName, messageID, messageIDCur});

            count = cursor.getCount();

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return count;
    }

    /**
     * Counts every message of the package with a timestamp above 0, across all of its groups.
     */
    public int countMessages(String packageName) {
        int count = 0;
        Cursor cursor = null;

        String query = "SELECT m_id FROM messages WHERE m_package = ? AND m_timestamp > ?";
        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.rawQuery(query, new String[]{packageName, Long.toString(0L)});

            count = cursor.getCount();

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return count;
    }

    /**
     * Blank arguments return 0 without querying, and the final clamp keeps the result at 0 or
     * above.
     */
    public int countGroupMessages(String packageName, String messageID) {
        int count = 0;

        if (AppFlags.isBlank(packageName) || AppFlags.isBlank(messageID)) {
            return 0;
        }

        Cursor cursor = null;

        String query = "SELECT m_id FROM messages WHERE m_package = ? AND m_g_id = ? AND m_timestamp > ?";
        try {
            SQLiteDatabase db = getReadableDatabase();

            String[] args = {packageName, messageID, Long.toString(0L)};

            cursor = db.rawQuery(query, args);

            count = cursor.getCount();

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }

        if (count < 0) {
            count = 0;
        }
        return count;
    }

    public void purgeOldLogs() {
        long day = 86400000L;
        // Logs are kept for three days and filter rows for one. Example: now = 1,000,000,000 gives
        // a log cutoff of 1,000,000,000 − 259,200,000 = 740,800,000.
        long cDate = System.currentTimeMillis() - (3 * day);
        long cDateFilter = System.currentTimeMillis() - day;

        String[] whereArgs = new String[]{Long.toString(cDate)};
        String[] whereArgsFilter = new String[]{Long.toString(cDateFilter)};

        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("logs", "m_timestamp < ?", whereArgs);
            db.delete("filter", "m_timestamp < ?", whereArgsFilter);
        } catch (SQLiteException e) {
            e.getMessage();
        }
    }

    public void removeDuplicateGroups() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // A row survives only if its m_timestamp is the newest of the rows with its m_g_id and
            // m_package.
            db.execSQL("DELETE FROM groups WHERE m_timestamp < (SELECT MAX(g.m_timestamp) FROM groups g WHERE g.m_g_id = groups.m_g_id AND g.m_package = groups.m_package)");
        } catch (SQLiteException e) {
            e.getMessage();
        }
    }

    /**
     * Deletes every log row stamped before the current time, which covers all rows stamped earlier
     * with System.currentTimeMillis.
     */
    public void deleteExpiredLogs() {
        long cDate = System.currentTimeMillis();
        String[] whereArgs = new String[]{Long.toString(cDate)};
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("logs", "m_timestamp < ?", whereArgs);
        } catch (SQLiteException e) {
            e.getMessage();
        }
    }

    /**
     * True when the package has at least one filter row newer than time, whatever its string.
     */
    public boolean hasRecentFilter(String packageName, long time) {
        boolean hasFilter = false;
        String query = "SELECT COUNT(*) FROM filter WHERE f_package = ? AND m_timestamp > ?";

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.rawQuery(query, new String[]{packageName, Long.toString(time)});

            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    hasFilter = true;
                }
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return hasFilter;
    }

    /**
     * True only when a filter row for the package holds exactly this string (compared
     * case-sensitively) and is newer than time.
     */
    public boolean isFiltered(long time, String packageName, String message) {
        boolean rFiltered = false;

        String query = "SELECT COUNT(*) FROM filter WHERE f_package = ? AND f_m_s = ? AND m_timestamp > ?";

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.rawQuery(query, new String[]{packageName, message, Long.toString(time)});

            if (cursor.moveToFirst()) {
                if (cursor.getInt(0) > 0) {
                    rFiltered = true;
                }
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return rFiltered;
    }

    /**
     * Returns null when no package row matches or the query fails.
     */
    public String getPackageTitle(String packageName) {
        String title = null;

        String query = "SELECT title FROM packages WHERE name = ?";

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{packageName});

            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
            }
            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }

        return title;
    }

    /**
     * Finds the group's messages whose title or text contains term, oldest first, with no paging.
     * LOWER on the columns and on term makes the match ignore case.
     */
    public ArrayList searchMessages(String packageName, String groupId, String term, boolean loadMessagePic) {
        ArrayList localList = new ArrayList();
        String query = "SELECT m_id, m_title, m_text, m_image, m_picture, m_picture_soruce, m_datetime " + "FROM messages " + "WHERE m_package = ? AND m_g_id = ? AND " + "( LOWER(m_title) LIKE ? OR LOWER(m_text) LIKE ?) " + "ORDER BY m_timestamp";

        // term must not be null: toLowerCase runs outside the try block, so a null term throws out
        // of the method.
        String finalTerm = "%" + term.toLowerCase() + "%";

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.rawQuery(query, new String[]{packageName, groupId, finalTerm, finalTerm});

            if (cursor.moveToFirst()) {
                do {
                    String messageID = cursor.getString(0);
                    String title = AppFlags.truncate(cursor.getString(1), 26);
                    String text = cursor.getString(2);
                    String image = cursor.getString(3);
                    String picture = cursor.getString(4);
                    String pictureSource = cursor.getString(5);
                    String dateTime = cursor.getString(6);

                    Context c = this.context;

                    Drawable drawable;
                    if (loadMessagePic) {
                        // Same image rule as getMessages: the m_image PNG is used only when the
                        // file exists and decodes.
                        boolean fileExists = c != null && c.getFileStreamPath(image + ".png").exists();

                        if (fileExists) {
                            Bitmap bm = AppFlags.loadBitmap(c, image + ".png");
                            if (bm == null) {
                                drawable = IconResolver.load(c, R.drawable.communities);
                            } else {
                                drawable = new BitmapDrawable(c.getResources(), bm);
                            }
                        } else {
                            drawable = IconResolver.load(c, R.drawable.communities);
                        }
                    } else {
                        drawable = IconResolver.load(c, R.drawable.communities);
                    }

                    // The text is passed as stored and groupId fills the group slot.
                    AppInfo oneItem = new AppInfo(drawable, packageName, messageID, 0, title, text, groupId, picture, pictureSource, dateTime, null);
                    localList.add(oneItem);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (SQLiteException e) {
            e.getMessage();
        }
        return localList;
    }
}
