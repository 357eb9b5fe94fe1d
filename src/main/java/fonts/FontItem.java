/*
 * Holds one row of the font list: fixed catalogue data (name, font file, banner, product id,
 * analytics name) plus cached purchased and selected flags. The purchase state lives in shared
 * preferences under "purchased_" plus the product id. refresh clears the selection and reloads
 * that state, and setPurchased writes both the field and the preference. isUnlocked reads only the
 * cached field, so it reflects the preferences only after refresh or setPurchased. The nested
 * subclasses fix the catalogue entries, and the system entry alone matches an empty font setting.
 */
package fonts;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ixletia.SettingsHelper;
import com.monotype.android.font.fontchangerforemoji.R;

import drawables.DrawableResolver;

/**
 * A font of the list. This one is built into the app, so it is always installed; it is unlocked
 * when it is free (no product id) or its product was purchased.
 */
public class FontItem {

    protected String name;
    protected String fontFile;
    protected int banner;
    /**
     * Null means the font is free.
     */
    protected String productId;
    protected String analyticsName;
    /**
     * Left null by this class.
     */
    protected String packageName;
    /**
     * 0 the system font, 1 a font, 2 a promoted app.
     */
    protected int type = 1;
    /**
     * Cached copy of the stored purchase flag, read by isUnlocked.
     */
    protected boolean purchased;
    protected boolean selected;

    /**
     * Package-private, so only this package builds items directly.
     */
    FontItem(String name, String fontFile, int banner, String productId, String analyticsName) {
        this.name = name;
        this.fontFile = fontFile;
        this.banner = banner;
        this.productId = productId;
        this.analyticsName = analyticsName;
    }

    public String getName() {
        return name;
    }

    public String getFontFile() {
        return fontFile;
    }

    public String getProductId() {
        return productId;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isBuiltIn() {
        return true;
    }

    public boolean isInstalled() {
        return true;
    }

    public boolean isUnlocked() {
        // Default has no product id, so it is always unlocked; Emoji has "emoji", so it unlocks
        // only once purchased is true.
        return productId == null || purchased;
    }

    public boolean isPurchased(Context context) {
        // Reads the preference on every call, with no cache; an item with no product id always
        // gives false.
        return productId != null && SettingsHelper.getBoolean(context, "purchased_" + productId, false);
    }

    public void setPurchased(Context context, boolean purchased) {
        this.purchased = purchased;
        SettingsHelper.putBoolean(context, "purchased_" + productId, purchased);
    }

    /**
     * Clears the selection and reloads the purchase state.
     */
    public void refresh(Context context, PackageInfo packageInfo) {
        selected = false;
        // The base class ignores packageInfo; subclasses use it.
        purchased = isPurchased(context);
    }

    public void reload(Context context, String packageName) throws IllegalAccessException {
        // The base class ignores packageName and never throws.
        refresh(context, null);
    }

    public Drawable getBanner(Context context) {
        // The banner's resource id is resolved with the context's theme.
        return DrawableResolver.getDrawable(context.getResources(), banner, context.getTheme());
    }

    /**
     * True when the device's current font, the text of its font-setting file, names this font.
     */
    public boolean matchesFont(String currentFont) {
        // A substring test: "/data/fonts/DefaultEmoji.ttf" contains "DefaultEmoji.ttf", so Default
        // matches. An item with no font file never matches.
        return fontFile != null && currentFont.contains(fontFile);
    }

    public static class SystemFontItem extends FontItem {
        public SystemFontItem() {
            super("System", null, R.drawable.banner_system, null, "system");
            type = 0;
        }

        @Override
        public boolean matchesFont(String currentFont) {
            // getCurrentFont gives "" when the file can't be read, so an unreadable or empty
            // setting counts as the system font.
            return TextUtils.isEmpty(currentFont);
        }
    }

    public static class DefaultFontItem extends FontItem {
        public DefaultFontItem() {
            super("Default", "DefaultEmoji.ttf", R.drawable.banner_default, null, "default");
        }
    }

    /**
     * The only catalogue entry with a product id, and so the only one that needs buying.
     */
    public static class EmojiFontItem extends FontItem {
        public EmojiFontItem() {
            super("Emoji", "ColorEmoji.ttf", R.drawable.banner_emoji, "emoji", "emoji");
        }
    }

    public static class TwitterFontItem extends FontItem {
        public TwitterFontItem() {
            super("Twitter", "TwitterEmoji.ttf", R.drawable.banner_twitter, null, "twitter");
        }
    }

    public static class EmojiOneFontItem extends FontItem {
        public EmojiOneFontItem() {
            super("EmojiOne", "EmojiOne.ttf", R.drawable.banner_emojione, null, "emojione");
        }
    }

    public static class HtcFontItem extends FontItem {
        public HtcFontItem() {
            super("HTC", "HtcEmoji.ttf", R.drawable.banner_htc, null, "htc");
        }
    }

    public static class LgFontItem extends FontItem {
        public LgFontItem() {
            super("LG", "LgEmoji.ttf", R.drawable.banner_lg, null, "lg");
        }
    }

    public static class WasFontItem extends FontItem {
        public WasFontItem() {
            super("Was", "WasEmoji.ttf", R.drawable.banner_was, null, "was");
        }
    }
}
