package app.unread.listeners;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import near.app.unread.MainActivity;
import near.app.unread.R;

public final class CountClickListener implements View.OnClickListener {

    public final int adapterPosition;
    public final MainActivity.SettingsFragment activity;
    public final ImageButton firstButton;
    public final ImageButton secondButton;
    public final ImageButton thirdButton;
    public final ImageButton fourthButton;

    public CountClickListener(
            MainActivity.SettingsFragment activity, ImageButton firstButton, ImageButton secondButton,
            ImageButton thirdButton, ImageButton fourthButton, int adapterPosition) {
        this.adapterPosition = adapterPosition;
        this.activity = activity;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
    }


    @Override
    public void onClick(View v) {
        switch (adapterPosition) {
            case 0:
                firstButton.setImageResource(R.drawable.ic7active);
                secondButton.setImageResource(R.drawable.ic30);
                thirdButton.setImageResource(R.drawable.ic90);
                fourthButton.setImageResource(R.drawable.iclifetime);
                MainActivity.preferencesEditor.putInt("CHI", 7);
                MainActivity.preferencesEditor.apply();
                Toast.makeText(
                        activity.hostActivity,
                        activity.getString(R.string.history_retention_toast, 7),
                        Toast.LENGTH_LONG
                ).show();
                break;
            case 1:
                if (MainActivity.preferences.getBoolean("License_Flag", false)) {
                    firstButton.setImageResource(R.drawable.ic7);
                    secondButton.setImageResource(R.drawable.ic30active);
                    thirdButton.setImageResource(R.drawable.ic90);
                    fourthButton.setImageResource(R.drawable.iclifetime);
                    MainActivity.preferencesEditor.putInt("CHI", 30);
                    MainActivity.preferencesEditor.apply();
                    Toast.makeText(
                            activity.hostActivity,
                            activity.getString(R.string.history_retention_toast, 30),
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    if (!activity.hostActivity.isFinishing()) {
                        MainActivity.showMessage(
                                activity.hostActivity,
                                activity.getString(R.string.license_req)
                        );
                    }
                }
                break;
            case 2:
                if (MainActivity.preferences.getBoolean("License_Flag", false)) {
                    firstButton.setImageResource(R.drawable.ic7);
                    secondButton.setImageResource(R.drawable.ic30);
                    thirdButton.setImageResource(R.drawable.ic90active);
                    fourthButton.setImageResource(R.drawable.iclifetime);
                    MainActivity.preferencesEditor.putInt("CHI", 90);
                    MainActivity.preferencesEditor.apply();
                    Toast.makeText(
                            activity.hostActivity,
                            activity.getString(R.string.history_retention_toast, 90),
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    if (!activity.hostActivity.isFinishing()) {
                        MainActivity.showMessage(
                                activity.hostActivity,
                                activity.getString(R.string.license_req)
                        );
                    }
                }
                break;
            default:
                if (MainActivity.preferences.getBoolean("License_Flag", false)) {
                    firstButton.setImageResource(R.drawable.ic7);
                    secondButton.setImageResource(R.drawable.ic30);
                    thirdButton.setImageResource(R.drawable.ic90);
                    fourthButton.setImageResource(R.drawable.iclifetimeactive);
                    MainActivity.preferencesEditor.putInt("CHI", -1);
                    MainActivity.preferencesEditor.apply();
                    Toast.makeText(
                            activity.hostActivity,
                            activity.getString(R.string.history_retention_toast_life_time),
                            Toast.LENGTH_LONG
                    ).show();
                } else {
                    if (!activity.hostActivity.isFinishing()) {
                        MainActivity.showMessage(
                                activity.hostActivity,
                                activity.getString(R.string.license_req)
                        );
                    }
                }
                break;
        }
    }
}
