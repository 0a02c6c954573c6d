/*
 * Loads a drawable resource through the context, styled for its current theme.
 */
package icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class IconResolver {
    public static Drawable load(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
