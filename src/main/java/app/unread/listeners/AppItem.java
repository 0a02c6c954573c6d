/*
 * Holds one stored package for the list adapter; the constructor keeps the package name as
 * description, the title as label, and the status unchanged.
 */
package app.unread.listeners;

import android.graphics.drawable.Drawable;

/**
 * One stored app as SimpleListAdapter shows it.
 */
public final class AppItem {
    public final Drawable icon;
    public final String description;
    public final String label;
    public final int status;

    public AppItem(Drawable icon, String packageName, String title, int status) {
        this.icon = icon;
        this.description = packageName;
        this.label = title;
        this.status = status;
    }
}
