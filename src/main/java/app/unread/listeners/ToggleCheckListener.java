package app.unread.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import near.app.unread.MainActivity;

public final class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener{

    public final int adapterPosition;
    public final Object activity;
    public final View view;

    public ToggleCheckListener(Object activity, View view, int adapterPosition){
        this.adapterPosition = adapterPosition;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        final Intent intent;
        switch (adapterPosition) {
            case 0:
                final MainActivity.SettingsFragment activity = (MainActivity.SettingsFragment) this.activity;
                MainActivity.currentPage = 0;
                MainActivity.preferencesEditor.putBoolean("UDT", b).apply();
                intent = new Intent(activity.hostActivity, MainActivity.class);
                intent.putExtra("setting_scroll_y", ((ScrollView) view).getScrollY());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.hostActivity.finish();
                activity.startActivity(intent);
                break;
            case 1:
                final MainActivity.SettingsFragment activity2 = (MainActivity.SettingsFragment) this.activity;
                if (b) {
                    MainActivity.preferencesEditor.putBoolean("GM", true);
                    AppFlags.gmEnabled = true;
                } else {
                    MainActivity.preferencesEditor.putBoolean("GM", false);
                    AppFlags.gmEnabled = false;
                }
                MainActivity.preferencesEditor.apply();
                intent = new Intent(activity2.hostActivity, MainActivity.class);
                intent.putExtra("setting_scroll_y", ((ScrollView) view).getScrollY());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity2.hostActivity.finish();
                activity2.startActivity(intent);
                break;
            default:
                final TextView blackListHead = (TextView) this.activity;
                final TextView blackListDescription = (TextView) view;
                if (b) {
                    MainActivity.preferencesEditor.putBoolean("SHBL", true);
                    blackListHead.setVisibility(View.VISIBLE);
                    blackListDescription.setVisibility(View.VISIBLE);
                } else {
                    MainActivity.preferencesEditor.putBoolean("SHBL", false);
                    blackListHead.setVisibility(View.GONE);
                    blackListDescription.setVisibility(View.GONE);
                }
                MainActivity.preferencesEditor.apply();
                break;
        }
    }
}
