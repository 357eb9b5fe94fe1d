package fonts;

import android.content.Context;

/**
 * A promoted app, listed while it is not installed; tapping it opens its store page.
 */
public class DownloadableFontItem extends InstalledFontItem {

    public DownloadableFontItem(Context context, String packageName, int banner, String name) {
        super(new FontItem(name, null, banner, null, packageName), packageName);
        type = 2;
    }
}
