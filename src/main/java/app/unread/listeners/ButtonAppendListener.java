/*
 * Appends one keypad symbol to an EditText on each click, with each listener bound to a single
 * symbol through its action number. Actions 0 to 8 map to the delta, phi, hash, gamma, pi, sigma,
 * xi, mu and omega string resources, and any other number maps to alpha. Every branch applies the
 * same length cap, so taps on a full field are ignored without any message.
 */
package app.unread.listeners;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import near.app.unread.R;

public final class ButtonAppendListener implements View.OnClickListener
{
    public final EditText editText;
    public final Context context;
    public final int maxLength;
    public final int action;

    public ButtonAppendListener(EditText editText, Context context, int action)
    {
        this.action = action;
        this.editText = editText;
        // The cap is 1 + 5 = 6 characters: with 5 characters present one more symbol fits, and
        // with 6 the tap does nothing.
        this.maxLength = 1 + 5;
        this.context = context;
    }
    @Override
    public final void onClick(View v)
    {
        Context context = this.context;
        int maxLength = this.maxLength;
        TextView editText = this.editText;
        switch (this.action)
        {
            case 0:
            {
                // The check runs before the append, so the cap controls when appending stops, not
                // the final length: at 5 characters a 2-character string still goes in and gives
                // 7.
                if (editText.length() < Math.abs(maxLength))
                    editText.append(context.getString(R.string.keypad_delta));
                return;
            }
            case 1:
            {
                if (editText.length() < Math.abs(maxLength))
                    editText.append(context.getString(R.string.keypad_phi));
                return;
            }
            case 2:
            {
                if (editText.length() < Math.abs(maxLength))
                    editText.append(context.getString(R.string.keypad_hash));
                return;
            }
            case 3:
            {
                if (editText.length() < Math.abs(maxLength))
                    editText.append(context.getString(R.string.keypad_gamma));
                return;
            }
            case 4:
            {
                if (editText.length() < Math.abs(maxLength))
                    editText.append(context.getString(R.string.keypad_pi));
                return;
            }
            case 5:
            {
                if (editText.length() < Math.abs(maxLength))
                    editText.append(context.getString(R.string.keypad_sigma));
                return;
            }
            case 6:
            {
                if (editText.length() < Math.abs(maxLength))
                    editText.append(context.getString(R.string.keypad_xi));
                return;
            }
            case 7:
            {
                if (editText.length() < Math.abs(maxLength))
                    editText.append(context.getString(R.string.keypad_mu));
                return;
            }
            case 8:
            {
                if (editText.length() < Math.abs(maxLength))
                    editText.append(context.getString(R.string.keypad_omega));
                return;
            }
            // Any unlisted action number, including a negative one, appends the alpha symbol.
            default:
            {
                if (editText.length() < Math.abs(maxLength))
                    editText.append(context.getString(R.string.keypad_alpha));
            }
        }
    }
}
