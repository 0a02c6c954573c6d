package app.unread.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import near.app.unread.MainActivity;
import near.app.unread.R;

public final class FontSizeClickListener implements View.OnClickListener {

    public final int adapterPosition;
    public final MainActivity.SettingsFragment activity;
    public final ImageButton firstButton;
    public final ImageButton secondButton;
    public final ImageButton thirdButton;

    public FontSizeClickListener(
            MainActivity.SettingsFragment activity, ImageButton firstButton,
            ImageButton secondButton, ImageButton thirdButton, int adapterPosition) {
        this.adapterPosition = adapterPosition;
        this.activity = activity;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
    }

    @Override
    public void onClick(View v) {
        switch (adapterPosition) {
            case 0:
                firstButton.setImageResource(R.drawable.sizesmallactive);
                secondButton.setImageResource(R.drawable.sizem);
                thirdButton.setImageResource(R.drawable.sizel);
                int z1 = MainActivity.preferences.getInt("FS", 2);
                if (z1 != 0) {
                    MainActivity.currentPage = 0;
                    MainActivity.preferencesEditor.putInt("FS", 0);
                    AppFlags.layoutSize = 0;
                    MainActivity.preferencesEditor.putInt("LP", MainActivity.currentPage);
                    MainActivity.preferencesEditor.apply();
                    final Intent intent2 = new Intent(activity.hostActivity, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.hostActivity.finish();
                    activity.startActivity(intent2);
                }
                break;
            case 1:
                firstButton.setImageResource(R.drawable.sizes);
                secondButton.setImageResource(R.drawable.sizemactive);
                thirdButton.setImageResource(R.drawable.sizel);
                int z2 = MainActivity.preferences.getInt("FS", 2);
                if (z2 != 1) {
                    MainActivity.currentPage = 0;
                    MainActivity.preferencesEditor.putInt("FS", 1);
                    AppFlags.layoutSize = 1;
                    MainActivity.preferencesEditor.putInt("LP", MainActivity.currentPage);
                    MainActivity.preferencesEditor.apply();
                    final Intent intent2 = new Intent(activity.hostActivity, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.hostActivity.finish();
                    activity.startActivity(intent2);
                }
                break;
            default:
                MainActivity.currentPage = 0;
                firstButton.setImageResource(R.drawable.sizes);
                secondButton.setImageResource(R.drawable.sizem);
                thirdButton.setImageResource(R.drawable.sizelargeactive);
                int z3 = MainActivity.preferences.getInt("FS", 2);
                if (z3 != 2) {
                    MainActivity.currentPage = 0;
                    MainActivity.preferencesEditor.putInt("FS", 2);
                    AppFlags.layoutSize = 2;
                    MainActivity.preferencesEditor.putInt("LP", MainActivity.currentPage);
                    MainActivity.preferencesEditor.apply();
                    final Intent intent2 = new Intent(activity.hostActivity, MainActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activity.hostActivity.finish();
                    activity.startActivity(intent2);
                }
                break;
        }
    }
}
