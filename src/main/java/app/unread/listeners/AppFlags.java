package app.unread.listeners;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Settings the screens share, size presets, formats and small text helpers.
 */
public final class AppFlags {
    public static boolean gmEnabled = true;
    public static boolean showHidden;
    public static boolean compact;
    public static boolean accepted;
    public static int highlightColor = 0xFFFFEB3B;
    // Size preset: 0 small, 1 medium, 2 large
    public static int layoutSize = 2;

    // {icon edge in dp, name text in sp, time text in sp}
    public static final int[] appSizesSmall = {36, 14, 12};
    public static final int[] appSizesMedium = {42, 16, 14};
    public static final int[] appSizesLarge = {48, 18, 16};
    public static final int[] rowSizesSmall = {36, 14, 12};
    public static final int[] rowSizesMedium = {42, 16, 14};
    public static final int[] rowSizesLarge = {48, 18, 16};

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    // Auto-start settings screens of phone makers that stop background apps
    public static final Intent[] settingsIntents = {
            settings("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            settings("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            settings("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            settings("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            settings("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            settings("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            settings("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"),
    };

    private static Intent settings(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isEmptyText(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmptyValue(String value) {
        return isBlank(value);
    }

    public static String truncate(String text, int length) {
        return text == null || text.length() <= length ? text : text.substring(0, length);
    }

    /** The bitmap of a file in the app's files folder, or null when it is missing or undecodable. */
    public static Bitmap loadBitmap(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /** The text to show for a stored message text; a missing text shows as empty. */
    public static String resolveText(Context context, String text) {
        return text == null ? "" : text;
    }
}
