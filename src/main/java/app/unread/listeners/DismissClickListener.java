package app.unread.listeners;

import android.content.DialogInterface;

import near.app.unread.MainActivity;
import near.app.unread.SubActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
    public final int action;

    public DismissClickListener(final int action)
    {
        this.action = action;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (action)
        {
            case 0:
            {
                R0.c premium = MainActivity.premium;
                break;
            }
            case 1:
            {
                R0.c premium = MainActivity.premium;
                break;
            }
            case 2:
            {
                R0.c premium = MainActivity.premium;
                break;
            }
            case 3:
            {
                R0.c premium = MainActivity.premium;
                break;
            }
            case 4:
            {
                R0.c premium = MainActivity.premium;
                break;
            }
            case 5:
            {
                R0.c premium = MainActivity.premium;
                break;
            }
            case 6:
            {
                R0.c premium = MainActivity.premium;
                break;
            }
            case 8:
            {
                boolean enabled = SubActivity.enabled;
                break;
            }
            case 9:
            {
                boolean enabled = SubActivity.enabled;
                break;
            }
            case 10:
            {
                boolean enabled = SubActivity.enabled;
                break;
            }
            case 11:
            {
                boolean enabled = SubActivity.enabled;
                break;
            }
            case 12:
            {
                boolean enabled = SubActivity.enabled;
                break;
            }
            case 13:
            {
                boolean enabled = SubActivity.enabled;
                break;
            }
        }
        dialog.dismiss();
    }
}
