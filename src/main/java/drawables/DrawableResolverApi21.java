/*
 * Wraps the theme-aware Resources.getDrawable overload, which exists only from API 21, for callers
 * that check the level first.
 */
package drawables;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
final class DrawableResolverApi21 {

    static Drawable getDrawable(Resources r, int id, Resources.Theme t) {
        return r.getDrawable(id, t);
    }
}
