package app.unread.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import near.app.unread.MainActivity;
import near.app.unread.R;

public final class LanguageClickListener implements View.OnClickListener {

    public final int adapterPosition;
    public final MainActivity.SettingsFragment activity;
    public final ImageButton englishButton;
    public final ImageButton thaiButton;

    public LanguageClickListener(MainActivity.SettingsFragment activity, ImageButton englishButton, ImageButton thaiButton, int adapterPosition) {
        this.adapterPosition = adapterPosition;
        this.activity = activity;
        this.englishButton = englishButton;
        this.thaiButton = thaiButton;
    }

    @Override
    public void onClick(View v) {
        switch (adapterPosition) {
            case 0:
                final Intent intent;
                MainActivity.currentPage = 0;
                englishButton.setImageResource(R.drawable.icenglishactive);
                thaiButton.setImageResource(R.drawable.icthai);
                MainActivity.preferencesEditor.putString("Lang", "en");
                MainActivity.preferencesEditor.putInt("LP", MainActivity.currentPage);
                MainActivity.preferencesEditor.apply();
                intent = new Intent(activity.hostActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.hostActivity.finish();
                activity.startActivity(intent);
                break;
            default:
                MainActivity.currentPage = 0;
                englishButton.setImageResource(R.drawable.icen);
                thaiButton.setImageResource(R.drawable.icthaiactive);
                MainActivity.preferencesEditor.putString("Lang", "th");
                MainActivity.preferencesEditor.putInt("LP", MainActivity.currentPage);
                MainActivity.preferencesEditor.apply();
                final Intent intent2 = new Intent(activity.hostActivity, MainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.hostActivity.finish();
                activity.startActivity(intent2);
                break;
        }
    }
}
