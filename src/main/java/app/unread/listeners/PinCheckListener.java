package app.unread.listeners;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import near.app.unread.MainActivity;

public final class PinCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final MainActivity.SettingsFragment activity;
    public final TextView pinLabel;
    public final SwitchCompat pinSwitch;

    public PinCheckListener(
            MainActivity.SettingsFragment activity,
            TextView pinLabel,
            SwitchCompat pinSwitch
    ) {
        this.activity = activity;
        this.pinLabel = pinLabel;
        this.pinSwitch = pinSwitch;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            MainActivity.pin = MainActivity.preferences.getString("PIN", "");
            pinLabel.setVisibility(View.VISIBLE);
            if (MainActivity.pin.isEmpty() && !activity.hostActivity.isFinishing()) {
                MainActivity.showRestoreDialog(activity.hostActivity, pinLabel, pinSwitch, true);
            }
        } else {
            MainActivity.pin = "";
            MainActivity.preferencesEditor.putString("PIN", MainActivity.pin).apply();
            pinLabel.setVisibility(View.GONE);
        }
    }
}
