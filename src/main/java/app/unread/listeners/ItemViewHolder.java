package app.unread.listeners;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {

    public TextView nameView, messageView, countView, timeView;
    public ImageView avatarView, badgeIcon, checkIcon;

}
