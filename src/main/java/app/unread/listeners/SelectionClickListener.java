package app.unread.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import near.app.unread.MainActivity;
import near.app.unread.R;
import near.app.unread.SubActivity;

public final class SelectionClickListener implements View.OnClickListener{

    public final int adapterPosition;
    public final Object object;
    public final Object holder;
    public final Object activity;

    public SelectionClickListener(Object activity, Object object, Object holder, int adapterPosition){
        this.adapterPosition = adapterPosition;
        this.activity = activity;
        this.object = object;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (adapterPosition){
            case 0:
                final MainActivity.SettingsFragment settingsFragment = (MainActivity.SettingsFragment) activity;
                if (!settingsFragment.hostActivity.isFinishing()) {
                    final TextView pinLabel = (TextView) object;
                    final SwitchCompat pinSwitch = (SwitchCompat) holder;
                    final e.g activity = settingsFragment.hostActivity;
                    final boolean noPin = MainActivity.pin.isEmpty();
                    MainActivity.showRestoreDialog(activity, pinLabel, pinSwitch, noPin);
                }
                break;
            case 1:
                final AppAdapter adapter = (AppAdapter) activity;
                final AppInfo item = (AppInfo) object;
                final ItemViewHolder icon = (ItemViewHolder) holder;
                if (item.unchecked) {
                    PackageEntry temp = new PackageEntry(item.name, item.position, (View) v.getParent(), item.category, item.packageName, item.key);
                    SubActivity.selectedPackages.add(temp);
                    intent = new Intent("Msg");
                    intent.putExtra("change_clear", 2);
                    LocalBroadcastManager.getInstance(adapter.getContext()).sendBroadcast(intent);

                    icon.checkIcon.setImageResource(R.drawable.check_circle);
                    item.unchecked = false;
                } else {
                    int locationToDelete = -1;
                    int index = 0;
                    for (PackageEntry entry : SubActivity.selectedPackages) {
                        if (entry.key.equals(item.key)) {
                            locationToDelete = index;
                            break;
                        }
                        index++;
                    }
                    if (locationToDelete > -1)
                        SubActivity.selectedPackages.remove(locationToDelete);
                    if (!(SubActivity.selectedPackages.size() > 0)) {
                        intent = new Intent("Msg");
                        intent.putExtra("change_clear", 1);
                        LocalBroadcastManager.getInstance(adapter.getContext()).sendBroadcast(intent);
                    }
                    icon.checkIcon.setImageResource(R.drawable.circle);
                    item.unchecked = true;
                }
                break;
            default:
                final PageViewHolder pIcon = (PageViewHolder) holder;
                final AppInfo item2 = (AppInfo) object;
                final AppAdapter adapter2 = (AppAdapter) activity;
                if (!item2.unchecked) {
                    int locationToDelete = -1;
                    int index = 0;
                    if (AppFlags.gmEnabled) {
                        for (PackageEntry entry : MainActivity.pendingPages) {
                            if (entry.category.equals(item2.category)) {
                                locationToDelete = index;
                                break;
                            }
                            index++;
                        }
                        if (locationToDelete > -1)
                            MainActivity.pendingPages.remove(locationToDelete);
                    } else {
                        for (PackageEntry entry : MainActivity.pendingPages) {
                            if (entry.key.equals(item2.key)) {
                                locationToDelete = index;
                                break;
                            }
                            index++;
                        }
                        if (locationToDelete > -1)
                            MainActivity.pendingPages.remove(locationToDelete);
                    }
                    if (MainActivity.pendingPages.isEmpty()) {
                        intent = new Intent("Msg");
                        intent.putExtra("change_clear", 1);
                        LocalBroadcastManager.getInstance(adapter2.getContext()).sendBroadcast(intent);
                    }
                    pIcon.checkIcon.setImageResource(R.drawable.circle);
                    item2.unchecked = true;
                } else {
                    PackageEntry temp = new PackageEntry(item2.name, item2.position, (View) v.getParent(), item2.category, item2.packageName, item2.key);
                    MainActivity.pendingPages.add(temp);
                    intent = new Intent("Msg");
                    intent.putExtra("change_clear", 2);
                    LocalBroadcastManager.getInstance(adapter2.getContext()).sendBroadcast(intent);
                    pIcon.checkIcon.setImageResource(R.drawable.check_circle);
                    item2.unchecked = false;
                }
                break;
        }
    }
}
