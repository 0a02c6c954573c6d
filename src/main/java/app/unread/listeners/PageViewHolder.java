package app.unread.listeners;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the page_item views that AppAdapter caches in the row tag.
 */
public final class PageViewHolder {
    public TextView nameView, timeView, messageView, sizeView, countView;
    public ImageView iconView, groupIcon, checkIcon;
}
