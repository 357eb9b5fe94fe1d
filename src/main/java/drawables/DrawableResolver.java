/*
 * Loads a drawable with the theme through a helper on API 21 and newer, and without the theme
 * through the older Resources call below that.
 */
package drawables;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class DrawableResolver {

    public static Drawable getDrawable(Resources r, int id,
                                       Resources.Theme t) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return DrawableResolverApi21.getDrawable(r, id, t);
        } else {
            return r.getDrawable(id);
        }
    }
}
