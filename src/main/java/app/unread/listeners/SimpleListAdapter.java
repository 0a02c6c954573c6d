/*
 * Lists either plain objects or AppItem rows, chosen by constructor: the array constructor sets
 * mode 1 and the list constructor sets mode 0. Mode 1 uses ArrayAdapter's own views with
 * position-based stable ids. Mode 0 inflates dialog_item rows showing an icon, label, description
 * and status image.
 */
package app.unread.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import near.app.unread.R;

public final class SimpleListAdapter extends ArrayAdapter {
    public final int mode;

    public SimpleListAdapter(Context context, int id, int textId, Object[] objects) {
        super(context, id, textId, objects);
		mode = 1;
    }

    public SimpleListAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
		mode = 0;
    }

    @Override
    public long getItemId(int itemId) {
        // In mode 1 an item's id is its position, paired with hasStableIds returning true.
        if (mode == 1) {
            return itemId;
        }else{
			return super.getItemId(itemId);
		}
    }
	
	@Override
	public boolean hasStableIds() {
		if (mode == 1) {
            return true;
        }else{
			return super.hasStableIds();
		}
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder2 holder;
        View view;
        
		
		if (mode == 0) {
			AppItem appItem = (AppItem)getItem(position);
			view = convertView;
			if (appItem != null) {
				if (convertView == null) {
					holder = new ItemViewHolder2();
					view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_item, parent, false);
					holder.icon = view.findViewById(R.id.item_icon);
					holder.title = view.findViewById(R.id.item_title);
					holder.subtitle = view.findViewById(R.id.item_subtitle);
					holder.badge = view.findViewById(R.id.item_button);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ItemViewHolder2)convertView.getTag();
				}
				holder.icon.setImageDrawable(appItem.icon);
				holder.title.setText(appItem.label);
				holder.subtitle.setText(appItem.description);
				// Status 1 shows the done image and any status above 200 the add image. Everything
				// else, such as 0, 2 or 200, shows the plain done image.
				if (appItem.status == 1) {
					holder.badge.setImageResource(R.drawable.dialog_done);
				} else if (appItem.status > 200) {
					holder.badge.setImageResource(R.drawable.dialog_add);
				} else {
					holder.badge.setImageResource(R.drawable.dialog_done_simple);
				}
			}
		}else{
			// Mode 1 lets ArrayAdapter fill the textId view from each object's toString.
			view = super.getView(position, convertView, parent);
		}
        return view;
    }
}
