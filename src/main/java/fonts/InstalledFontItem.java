package fonts;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ixletia.SettingsHelper;
import com.monotype.android.font.fontchangerforemoji.R;

/**
 * A font that comes in a package of its own, usable only while that package is installed.
 */
public class InstalledFontItem extends FontItem {

    private boolean builtIn = true;
    private boolean installed;

    /**
     * A catalogue font served by the given package; it stays listed when the package goes.
     */
    public InstalledFontItem(FontItem item, String packageName) {
        super(item.name, item.fontFile, item.banner, item.productId, item.analyticsName);
        this.packageName = packageName;
    }

    /**
     * A font package found on the device, named by the package's label.
     */
    public InstalledFontItem(Context context, String packageName) throws IllegalAccessException {
        super(null, packageName, R.drawable.banner_found, null, packageName);
        this.packageName = packageName;
        builtIn = false;
        PackageInfo packageInfo = find(context, packageName);
        name = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        refresh(context, packageInfo);
    }

    @Override
    public boolean isBuiltIn() {
        return builtIn;
    }

    @Override
    public boolean isInstalled() {
        return installed;
    }

    /**
     * Looks the package up when no PackageInfo is given.
     */
    @Override
    public void refresh(Context context, PackageInfo packageInfo) {
        if (packageInfo == null) {
            packageInfo = SettingsHelper.getInstalledPackage(context, packageName);
        }
        installed = packageInfo != null;
        super.refresh(context, packageInfo);
    }

    @Override
    public void reload(Context context, String packageName) throws IllegalAccessException {
        refresh(context, find(context, packageName));
    }

    private static PackageInfo find(Context context, String packageName) throws IllegalAccessException {
        PackageInfo packageInfo = SettingsHelper.getInstalledPackage(context, packageName);
        if (packageInfo == null) {
            throw new IllegalAccessException(packageName + " is not installed");
        }
        return packageInfo;
    }
}
