package app.unread.listeners;

import android.widget.CompoundButton;

import near.app.unread.MainActivity;

public final class PreferenceCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int type;

    public PreferenceCheckListener(int type) {
        this.type = type;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (type){
            case 0:
                MainActivity.preferencesEditor.putBoolean("SPI", b).apply();
                break;
            case 1:
                if (b) {
                    MainActivity.preferencesEditor.putBoolean("DR", true);
                    MainActivity.preferencesEditor.putLong("DRL", System.currentTimeMillis());
                } else {
                    MainActivity.preferencesEditor.putBoolean("DR", false);
                }
                MainActivity.preferencesEditor.apply();
                break;
            default:
                MainActivity.preferencesEditor.putBoolean("N", b).apply();
                break;
        }
    }
}
