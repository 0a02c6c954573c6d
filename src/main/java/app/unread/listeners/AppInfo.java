/*
 * Holds one list row that MessageDatabase builds for the adapters. The tests show the fields used
 * in fixed roles: time carries the row's text line, message its date text, key the message id as
 * text (empty for a group with only a stored line), and count the unread label. Only position and
 * the three flags can change after construction.
 */
package app.unread.listeners;

import android.graphics.drawable.Drawable;

/**
 * One row of a page or conversation as MessageDatabase builds it.
 */
public final class AppInfo {
    public final Drawable icon;
    public final String packageName;
    public final String key;
    public int position;
    public final String name;
    public final String time;
    public final String category;
    public final String iconKey;
    public final String iconType;
    public final String message;
    public final String count;

    public boolean pinned;
    public boolean unchecked = true;
    public boolean read;

    public AppInfo(Drawable icon, String packageName, String key, int position, String name, String time,
                   String category, String iconKey, String iconType, String message, String count) {
        this.icon = icon;
        this.packageName = packageName;
        this.key = key;
        this.position = position;
        this.name = name;
        this.time = time;
        this.category = category;
        this.iconKey = iconKey;
        this.iconType = iconType;
        this.message = message;
        this.count = count;
    }
}
