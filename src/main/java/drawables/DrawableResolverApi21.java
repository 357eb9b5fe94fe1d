package drawables;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

@TargetApi(21)
final class DrawableResolverApi21 {

    static Drawable getDrawable(Resources r, int id, Resources.Theme t) {
        return r.getDrawable(id, t);
    }
}
