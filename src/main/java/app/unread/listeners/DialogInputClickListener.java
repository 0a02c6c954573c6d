/*
 * Checks the text typed in a PIN dialog when its button is clicked and, if the text passes, stores
 * it in MainActivity.pinEntry and closes the dialog. The input must be exactly 6 characters. In
 * match mode it must also equal expected, ignoring case, and a match also sets AppFlags.accepted;
 * without match mode any non-empty text becomes the entry.
 */
package app.unread.listeners;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import near.app.unread.MainActivity;
import near.app.unread.R;

public final class DialogInputClickListener implements View.OnClickListener
{
    public final Context context;
    public final String expected;
    public final boolean checkMatch;
    public final EditText editText;
    public final Dialog dialog;
    public final int length;

    public DialogInputClickListener(EditText editText, boolean checkMatch, String expected, Dialog dialog, Context context)
    {
        this.editText = editText;
        this.length = 6;
        this.checkMatch = checkMatch;
        this.expected = expected;
        this.dialog = dialog;
        this.context = context;
    }
    @Override
    public final void onClick(View v)
    {
        EditText editText = this.editText;
        int value = editText.length();
        Context context = this.context;
        // With length 6, input of 5 or 7 characters stops here with the length message, and the
        // dialog stays open.
        if (value != this.length)
        {
            // A negative length only limits the input to its absolute value;
            // otherwise the input must have exactly that length
            if (this.length >= 0 || editText.length() > Math.abs(this.length))
            {
                MainActivity.showMessage(context, context.getResources().getString(R.string.preference_message_length));
                return;
            }
        }
            if (this.checkMatch)
            {
                Dialog dialog = this.dialog;
                // The comparison ignores case, so an expected value of abc123 also accepts ABC123.
                if (editText.getText().toString().equalsIgnoreCase(this.expected))
                {
                    MainActivity.pinEntry = editText.getText().toString();
                    AppFlags.accepted = true;
                    dialog.dismiss();
                    return;
                }
                // A mismatch clears the field, so the next attempt starts empty, and the dialog
                // stays open.
                editText.setText("");
                MainActivity.showMessage(context, context.getResources().getString(R.string.preference_message_match));
                return;
            }
            else if (!editText.getText().toString().isEmpty())
            {
                // The text is stored exactly as typed, and AppFlags.accepted is not changed on
                // this path.
                MainActivity.pinEntry = editText.getText().toString();
                this.dialog.dismiss();
            }
    }
}
