/*
 * Caches one dialog_item row's views for SimpleListAdapter to reuse on recycling.
 */
package app.unread.listeners;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder2 {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public ImageView badge;
}
