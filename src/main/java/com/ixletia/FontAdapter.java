/*
 * Feeds a RecyclerView with a list of font entries and keeps that list in step with the packages
 * installed on the device. The constructor builds fixed entries and adds download entries for
 * missing apps. It then scans installed packages on a worker thread and posts each match back
 * through the handler to addOrRefreshPackage. A package broadcast receiver adds, refreshes or
 * drops entries as packages come and go. updateSelection re-reads settings and the current font to
 * mark the active entry, then redraws, while holders read the shared items list by position and
 * route clicks to download, purchase or applying the font.
 */
package com.ixletia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.monotype.android.font.fontchangerforemoji.R;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import fonts.DownloadableFontItem;
import fonts.FontItem;
import fonts.InstalledFontItem;

public class FontAdapter extends RecyclerView.Adapter {

    /**
     * Shared by the holders, the receiver and the selection logic; the first entry added is the
     * system item, and addOrRefreshPackage inserts new packages at index 1, just after it.
     */
    List<FontItem> items;
    private MainActivity activity;
    /**
     * Registers itself against the activity in its own constructor; FontListFragment unregisters
     * it through this field.
     */
    PackageManReceiver packageReceiver;


    public FontAdapter(Activity activity) {
        this.activity = (MainActivity) activity;
        items = new ArrayList<>();

        // Assigning systemItem inline makes the field refer to the same object as the first list
        // entry.
        items.add(systemItem = new FontItem.SystemFontItem());
        items.add(new FontItem.DefaultFontItem());
        items.add(new FontItem.EmojiFontItem());

        items.add(new InstalledFontItem(new FontItem.TwitterFontItem(), "com.monotype.android.font.myemojifont.twitter"));
        items.add(new InstalledFontItem(new FontItem.EmojiOneFontItem(),  "com.monotype.android.font.myemojifont.emojione"));

        items.add(new InstalledFontItem(new FontItem.HtcFontItem(),  "com.monotype.android.font.myemojifont.htc"));
        items.add(new InstalledFontItem(new FontItem.LgFontItem(),  "com.monotype.android.font.myemojifont.lg"));
        items.add(new InstalledFontItem(new FontItem.WasFontItem(),  "com.monotype.android.font.myemojifont.was"));

        // The two download entries are only listed when getInstalledPackage finds no such app;
        // once one is installed, the receiver removes the type 2 entry carrying that package.
        if (SettingsHelper.getInstalledPackage(activity, "com.aoemoji.keyboard") == null)
            items.add(new DownloadableFontItem(activity, "com.aoemoji.keyboard", R.drawable.app_kb, "iMoreKeyboard"));
        if (SettingsHelper.getInstalledPackage(activity, "com.aoemo.emojicontact") == null)
            items.add(new DownloadableFontItem(activity, "com.aoemo.emojicontact", R.drawable.app_contact, "Emoji Name"));


        // Runs before the package scan, so the first draw shows only the fixed entries; each
        // package the scan finds triggers another updateSelection through addOrRefreshPackage.
        updateSelection();

        packageReceiver = new PackageManReceiver(this.activity);
        // Scans installed packages off the calling thread; each font package is posted back
        // through handler to addOrRefreshPackage, so the list only changes on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PackageManager pm = FontAdapter.this.activity.getPackageManager();
                // Flag 0 requests basic package info only, which is enough because only
                // packageName is read.
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                for (final PackageInfo packageInfo : packages) {
                    if (isFontPackage(packageInfo.packageName)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                addOrRefreshPackage(packageInfo.packageName);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Listens for installs and removals anywhere on the device; these actions carry a package URI
     * as data, so the filter needs the package data scheme to match them.
     */
    public class PackageManReceiver extends BroadcastReceiver {

        public PackageManReceiver(Context context) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                    || intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // The data string has the form package:<name>, so dropping the first 8 characters,
                // the length of package:, leaves the name; package:com.example.app gives
                // com.example.app.
                String packageName = intent.getDataString().substring(8);
                // For packages that are not font packages only installs matter: the first type 2
                // entry with that package is removed, and removals are ignored.
                if (!isFontPackage(packageName)) {
                    if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                        for (int i = 0; i < items.size(); i++) {
                            FontItem item = items.get(i);
                            if (item.getType() == 2) {
                                if (TextUtils.equals(packageName, item.getPackageName())) {
                                    items.remove(i);
                                    notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                    return;
                }
                // On removal only the first item with the package is considered, and built-in
                // items stay listed even when their package goes away; updateSelection refreshes
                // their installed state.
                if (!intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    for (int i = 0; i < items.size(); i++) {
                        FontItem item = items.get(i);
                        if (TextUtils.equals(packageName, item.getPackageName())) {
                            if (!item.isBuiltIn()) {
                                items.remove(i);
                            }
                            break;
                        }
                    }
                    // Removal redraws through updateSelection, which also recomputes which entry
                    // is selected.
                    updateSelection();
                } else {
                    addOrRefreshPackage(packageName);
                }
            }
        }
    }

    /**
     * Accepts one exact package name or any name starting with the emoji-font prefix also used by
     * the fixed entries; a null or empty name is rejected, and the prefix followed by any suffix
     * passes.
     */
    private boolean isFontPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (TextUtils.equals(packageName, "com.monotype.android.font.foundation")) {
            return true;
        }
        if (packageName.startsWith("com.monotype.android.font.myemojifont.")) {
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The item type doubles as the view type, so createFontViewHolder gives type 0 the system
     * layout and every other type the shared layout.
     */
    @Override
    public int getItemViewType(int position) {
        FontItem item = items.get(position);
        return item.getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((FontViewHolder) holder, position);
    }

    public void bindViewHolder(FontViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * adapter; field initialisers run before the constructor body, so the scan thread can already
     * post to it.
     */
    Handler handler = new Handler();

    /**
     * Reloads every entry whose package matches, not just the first; if none matches, a new
     * installed entry goes in at index 1, so [system, default, ...] becomes [system, new, default,
     * ...]. An IllegalAccessException leaves the entry as it was or not added.
     */
    void addOrRefreshPackage(String packageName) {
        boolean hasSameItem = false;
        for (FontItem item : items) {
            if (TextUtils.equals(item.getPackageName(), packageName)) {
                try {
                    item.reload(activity, packageName);
                } catch (IllegalAccessException e) {
                }
                hasSameItem = true;
            }
        }

        if (!hasSameItem) {
            try {
                InstalledFontItem installed = new InstalledFontItem(activity, packageName);
                items.add(1, installed);
            } catch (IllegalAccessException e) {
            }
        }

        // Posted, so the selection refresh runs after the change; updateSelection notifies the
        // adapter.
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateSelection();
            }
        });
    }

    /**
     * Every entry with the given product id is marked purchased, logged, reported to the activity
     * and redrawn on its own; nothing happens when no entry matches.
     */
    public void markPurchased(String productId) {
        if (items == null || activity == null)
            return;
        for(int i = 0; i < items.size(); i++) {
            FontItem item = items.get(i);
            if (TextUtils.equals(item.getProductId(), productId)) {
                item.setPurchased(activity, true);
                Analytics.logEvent(activity, item.getAnalyticsName() + "_purchase_success");
                Analytics.logEventValue(activity, "total_purchase_success", item.getAnalyticsName());
                if (activity != null) {
                    activity.setProductPurchased(productId, true);
                }
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Type 0 gets the system layout, whose holder also fills a row of sample emoji; all other
     * types share one layout.
     */
    public  FontViewHolder createFontViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0)
            return new SystemFontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.font_item_system, parent, false));

        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.font_item_other, parent, false));
    }


    class SystemFontViewHolder extends FontViewHolder {

        public SystemFontViewHolder(View view) {
            super(view);

        }

        final String[] emojis = new String[]{"\uD83D\uDE1D", "\uD83D\uDE0D", "\uD83D\uDE02", "\uD83D\uDE18", "\uD83D\uDE0A"};

        @Override
        public void bind(int position) {
            super.bind(position);

            // Each sample view is looked up as emoji1 plus the index, which relies on the five
            // generated ids being consecutive.
            for (int i = 0; i < emojis.length; i++) {
                TextView tv = itemView.findViewById(R.id.emoji1 + i);
                String emoji = emojis[i];
                // On KitKat and older the first sample is replaced by a different emoji string.
                if (i == 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    emoji = "\uD83D\uDE1C";
                }
                tv.setText(emoji);
            }
        }
    }


    class FontViewHolder extends RecyclerView.ViewHolder {
        protected final TextView name;
        protected final ImageView banner;
        private final View selected;
        protected final ImageView state;
        /**
         * Set on each bind so the click listener, created once per holder, acts on the entry
         * currently shown.
         */
        int position = 0;

        public FontViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            banner = itemView.findViewById(R.id.banner);
            selected = itemView.findViewById(R.id.selected);
            state = itemView.findViewById(R.id.state);

            // Handles a click in three steps in order: an entry that is not installed opens a
            // download intent, an installed but locked entry starts a purchase, and only an
            // installed unlocked entry is applied.
            itemView.findViewById(R.id.cardview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FontItem item = items.get(position);
                    if (!item.isInstalled()) {

                        if (!TextUtils.isEmpty(item.getPackageName())) {
                            Intent intent = SettingsHelper.getDownloadIntent(activity, item.getPackageName());
                            if (intent != null && activity != null) {
                                activity.startActivity(intent);
                                Analytics.logEvent(activity, item.getAnalyticsName() + "_click_download");
                                Analytics.logEventValue(activity, "total_click_download", item.getPackageName());
                            }
                        }

                        return;
                    }
                    if (!item.isUnlocked()) {
                        activity.purchase(item.getProductId(), item.getAnalyticsName());
                        return;
                    }
                    SettingsHelper.applyFont(activity, item.getName(), item.getFontFile(), 0);
                    Analytics.logEvent(activity, item.getAnalyticsName() +"_click_setting");
                    // Only non-system entries record their name; updateSelection later compares
                    // this name with the active font to report one successful change.
                    if (item.getType() != 0) {
                        SettingsHelper.putString(activity, "KEY_SETTING_FONTNAME", item.getName());
                    }
                }
            });
        }

        /**
         * The selection mark is hidden and the state icon shown first because holders are reused
         * for other positions.
         */
        public void bind(int position) {
            this.position = position;
            FontItem item = items.get(position);
            name.setText(item.getName());

            banner.setImageDrawable(item.getBanner(activity));

            selected.setVisibility(View.GONE);
            state.setVisibility(View.VISIBLE);

            if (!item.isInstalled()) {
                state.setImageResource(R.drawable.state_need_download);
            } else if (!item.isUnlocked()) {
                state.setImageResource(R.drawable.state_need_buy);
            } else {
                state.setVisibility(View.INVISIBLE);
                if (item.isSelected()) {
                    selected.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    FontItem.SystemFontItem systemItem;

    /**
     * Re-derives the selection: each entry is refreshed and its purchases are pushed to the
     * activity. The first entry that matches the current font and is both unlocked and installed
     * is marked selected, and later matches are skipped. The adapter is redrawn at the end.
     */
    public void updateSelection() {
        // The success report is pending while this flag, which defaults to true, stays set; the
        // saved font name is only read in that case.
        boolean updateFontNameSettings = SettingsHelper.getBoolean(activity, "KEY_NEED_SUCCES_CHANGEFONT_DEVICES", true);
        String selectedFontNameSettings = "";
        if (updateFontNameSettings) {
            selectedFontNameSettings = SettingsHelper.getString(activity, "KEY_SETTING_FONTNAME", "");
        }
        String currentFont = SettingsHelper.getCurrentFont();

        synchronized (items) {
            boolean hasSelected = false;
            for (int i = 0; i < items.size(); i++) {
                FontItem item = items.get(i);

                item.refresh(activity, null);

                if (item.isPurchased(activity) && activity != null) {
                    activity.setProductPurchased(item.getProductId(), true);
                }

                if (item.matchesFont(currentFont)) {
                    if (!hasSelected && item.isUnlocked() && item.isInstalled()) {
                        item.setSelected(true);
                        hasSelected = true;
                    }

                    // Reports once that the font chosen last is now active on this device
                    if (updateFontNameSettings && item.getType() != 0 && TextUtils.equals(selectedFontNameSettings, item.getName())) {
                        Analytics.logEventValue(activity, "succes_changefont_devices",
                                Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
                        SettingsHelper.putString(activity, "KEY_SETTING_FONTNAME", "");
                        updateFontNameSettings = false;
                        SettingsHelper.putBoolean(activity, "KEY_NEED_SUCCES_CHANGEFONT_DEVICES", updateFontNameSettings);
                        selectedFontNameSettings = null;

                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike updateSelection, this only pushes purchase state to the activity and redraws; it does
     * not recompute selection or installed state.
     */
    public void refreshDownloadState() {
        synchronized (items) {
            for (FontItem item : items) {
                if (item.isPurchased(activity) && activity != null) {
                    activity.setProductPurchased(item.getProductId(), true);
                }
            }
        }
        notifyDataSetChanged();
    }
}
