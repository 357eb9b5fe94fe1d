/*
 * Robolectric tests that drive MainActivity through its font list and info page. start builds and
 * sets up a fresh activity, takes the list's adapter and idles the main looper. The helpers find
 * rows by name, tap cards, register fake packages and send package broadcasts, each idling the
 * looper so posted work runs before the asserts. Before every test, fontSettingFile is pointed
 * into a temporary folder, so the font setting is empty unless a test writes that file. Analytics
 * events are read back from ShadowLog under the Analytics tag.
 */
package com.ixletia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.monotype.android.font.fontchangerforemoji.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The tall-screen qualifier lets every catalogue row be laid out, so
 * findViewHolderForAdapterPosition finds a holder for each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainActivityTest {

    /**
     * A catalogue font served by its own package; the store-page test expects this id.
     */
    static final String TWITTER = "com.monotype.android.font.myemojifont.twitter";
    /**
     * A package that is not in the catalogue, listed only once it is found installed.
     */
    static final String FOUND = "com.monotype.android.font.myemojifont.cats";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Fake packages are registered with this context's package manager, and broadcasts are sent
     * through it.
     */
    Context context = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    FontAdapter adapter;

    @Before
    public void pointAtOwnFontSetting() {
        // The file is not created here, so getCurrentFont gives "" unless the test writes it.
        SettingsHelper.fontSettingFile = new File(folder.getRoot(), "sans.loc").getPath();
    }

    void start() {
        // setup runs create, start and resume, so onResume's refresh runs. A second call builds a
        // new activity that shares the same preferences and fake packages.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        adapter = (FontAdapter) ((RecyclerView) activity.findViewById(R.id.recycleview)).getAdapter();
        idle();
    }

    void idle() {
        // Runs everything queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(int position) {
        RecyclerView list = activity.findViewById(R.id.recycleview);
        // Throws NullPointerException when the position has no holder, for example for a row that
        // is not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    View row(String name) {
        // An absent name gives index -1, which has no holder.
        return row(names().indexOf(name));
    }

    /** The state icon's drawable, 0 when it is not shown. */
    int state(String name) {
        ImageView state = row(name).findViewById(R.id.state);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so the result
        // can be compared with R.drawable ids.
        return state.getVisibility() != View.VISIBLE ? 0 : shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    boolean inUse(String name) {
        return row(name).findViewById(R.id.selected).getVisibility() == View.VISIBLE;
    }

    void tap(String name) {
        row(name).findViewById(R.id.cardview).performClick();
        idle();
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's items in model order, not from the screen.
        for (int i = 0; i < adapter.items.size(); i++) names.add(adapter.items.get(i).getName());
        return names;
    }

    List<String> events() {
        List<String> events = new ArrayList<>();
        // logEventValue logs "event: value", so a value event is matched as one joined string.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) events.add(item.msg);
        return events;
    }

    void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns this label, so the package is listed as "Cats", for example.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    void broadcast(String action, String packageName) {
        // The data has the "package:" scheme that the system's package broadcasts carry.
        context.sendBroadcast(new Intent(action, Uri.parse("package:" + packageName)));
        idle();
    }

    @Test
    public void startShowsFontListAndInfoPage() {
        start();
        assertEquals("System", ((TextView) row(0).findViewById(R.id.name)).getText().toString());
        String device = ((TextView) activity.findViewById(R.id.device_info)).getText().toString();
        assertTrue(device, device.endsWith(Build.MODEL + " " + Build.VERSION.RELEASE));
        int[] top = new int[2];
        activity.findViewById(R.id.pager).getLocationOnScreen(top);
        // The pager's top edge must lie at or below the action bar's height.
        assertTrue("below the title bar", top[1] >= activity.getActionBar().getHeight());
    }

    @Test
    public void listsCatalogueWithStatesAndSystemInUse() {
        start();
        assertEquals(Arrays.asList("System", "Default", "Emoji", "Twitter", "EmojiOne", "HTC", "LG", "Was",
                "iMoreKeyboard", "Emoji Name"), names());
        // 0 means no state icon: a free, built-in font.
        assertEquals(0, state("Default"));
        assertEquals(R.drawable.state_need_buy, state("Emoji"));
        // A catalogue font whose package is not installed shows the download icon.
        assertEquals(R.drawable.state_need_download, state("Twitter"));
        assertEquals(R.drawable.state_need_download, state("iMoreKeyboard"));
        assertEquals("\uD83D\uDE0A", ((TextView) row(0).findViewById(R.id.emoji5)).getText().toString());
        assertTrue(inUse("System"));
        assertFalse(inUse("Default"));

        // A row reused for a font that needs download shows the icon again.
        RecyclerView list = activity.findViewById(R.id.recycleview);
        // Binds position 3, a font that needs download, into the holder of position 1, which had
        // no icon, to check that a reused row shows the icon again.
        adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(1), 3);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.state).getVisibility());

        // With this package installed, a fresh start drops its promoted row while the other one
        // stays.
        install("com.aoemoji.keyboard", "Keyboard");
        start();
        assertFalse(names().contains("iMoreKeyboard"));
        assertTrue(names().contains("Emoji Name"));
    }

    @Test
    public void tappingMissingFontOpensStorePage() {
        start();
        // The font's package is not installed, so the tap opens the store page and logs both a
        // per-font and a total download event.
        tap("Twitter");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + TWITTER, intent.getDataString());
        assertTrue(events().containsAll(Arrays.asList("twitter_click_download", "total_click_download: " + TWITTER)));
    }

    @Test
    public void buyingUnlocksOnlyWhenPaid() {
        start();
        // Billing answers unpaid, so there is a toast, the icon stays and nothing is stored.
        tap("Emoji");
        assertTrue(events().contains("emoji_click_purchase"));
        assertEquals(context.getString(R.string.not_purchased), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.state_need_buy, state("Emoji"));
        assertFalse(SettingsHelper.getBoolean(context, "purchased_emoji", false));

        // pay records the product, so the next purchase call answers paid.
        activity.billing.pay("emoji");
        tap("Emoji");
        assertEquals(0, state("Emoji"));
        assertTrue(events().contains("emoji_purchase_success"));

        // A new activity starts with an empty purchased set, so the unlock here must come from the
        // stored preference.
        start();
        assertEquals(0, state("Emoji"));
    }

    @Test
    public void resumeRecordsPurchaseMadeElsewhere() {
        start();
        // The preference is written behind the activity's back; after pause and resume the tap
        // must unlock the font with no toast, even though billing would still answer unpaid.
        SettingsHelper.putBoolean(context, "purchased_emoji", true);
        controller.pause().resume();
        idle();
        tap("Emoji");
        assertEquals(0, state("Emoji"));
        assertFalse(ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void applyingHandsFontToSettingsAndStoresName() {
        start();
        tap("System");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, intent.getAction());
        // The system entry stores an empty font name.
        assertEquals("", SettingsHelper.getString(context, "KEY_SETTING_FONTNAME", ""));

        tap("Default");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, intent.getAction());
        assertEquals("Default", intent.getStringExtra("name"));
        assertEquals("Default", SettingsHelper.getString(context, "KEY_SETTING_FONTNAME", ""));
    }

    @Test
    public void currentFontIsMarkedAndSuccessLoggedOnce() throws Exception {
        // The font-setting file names the Default font before the first start.
        FileWriter writer = new FileWriter(SettingsHelper.fontSettingFile);
        writer.write("/data/fonts/DefaultEmoji.ttf\n");
        writer.close();
        SettingsHelper.putString(context, "KEY_SETTING_FONTNAME", "Default");
        start();
        // Two starts check that only one row is marked, that the success event is logged once
        // across both and that the stored name is then cleared.
        start();
        assertTrue(inUse("Default"));
        assertFalse(inUse("System"));
        int marked = 0;
        for (int i = 0; i < adapter.items.size(); i++) if (adapter.items.get(i).isSelected()) marked++;
        assertEquals(1, marked);
        String device = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
        assertEquals(1, Collections.frequency(events(), "succes_changefont_devices: " + device));
        assertEquals("", SettingsHelper.getString(context, "KEY_SETTING_FONTNAME", null));
    }

    @Test
    public void scanFindsInstalledFontPackages() throws Exception {
        install(FOUND, "Cats");
        install(TWITTER, "Twitter font");
        // The scan hands what it finds to the main thread and leaves the list to it.
        adapter = new FontAdapter(Robolectric.buildActivity(MainActivity.class).create().get());
        idle();
        // Waits up to 100 × 50 ms = 5 s for the background scan to post work to the main looper.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(50);
        assertFalse(names().contains("Cats"));

        start();
        // Polls for up to 5 s, idling each round so posted scan results reach the list.
        for (int i = 0; i < 100 && !names().contains("Cats"); i++) {
            Thread.sleep(50);
            idle();
        }
        // A found package goes right after the system entry, at index 1.
        assertEquals("Cats", names().get(1));
        assertEquals(0, state("Cats"));
        // The catalogue package is now installed, so its row has no icon.
        assertEquals(0, state("Twitter"));
    }

    @Test
    public void packageChangesWhileRunningUpdateList() {
        start();
        install(FOUND, "Cats");
        broadcast(Intent.ACTION_PACKAGE_ADDED, FOUND);
        // An added package is inserted at index 1; once removed it leaves the list, whereas a
        // catalogue font stays and shows the download icon again.
        assertEquals("Cats", names().get(1));
        shadowOf(context.getPackageManager()).deletePackage(FOUND);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, FOUND);
        assertFalse(names().contains("Cats"));

        install(TWITTER, "Twitter font");
        broadcast(Intent.ACTION_PACKAGE_ADDED, TWITTER);
        assertEquals(0, state("Twitter"));
        shadowOf(context.getPackageManager()).deletePackage(TWITTER);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, TWITTER);
        assertEquals(R.drawable.state_need_download, state("Twitter"));

        // An unrelated package leaves the count unchanged, while installing the contacts package
        // drops the "Emoji Name" row.
        int count = names().size();
        install("com.example.notes", "Notes");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertEquals(count, names().size());
        install("com.aoemo.emojicontact", "Contacts");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.aoemo.emojicontact");
        assertFalse(names().contains("Emoji Name"));
    }

    @Test
    public void infoPageFlagsUnsupportedDevice() {
        // A lowercase manufacturer is expected capitalized at the start of the device info, with
        // the contact button leading to a mail whose subject is that text.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G930F S7");
        start();
        assertEquals("\u2755Your Device is not supported!",
                ((TextView) activity.findViewById(R.id.title1)).getText().toString());
        TextView device = activity.findViewById(R.id.device_info);
        assertTrue(device.getText().toString().startsWith("Samsung SM-G930F S7"));
        activity.findViewById(R.id.contact_us).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + context.getString(R.string.contact_email), intent.getDataString());
        assertEquals(device.getText().toString(), intent.getStringExtra(Intent.EXTRA_SUBJECT));

        // Another manufacturer gives the normal title and hides the contact button.
        ShadowBuild.setManufacturer("google");
        start();
        assertTrue(((TextView) activity.findViewById(R.id.title1)).getText().toString()
                .endsWith(context.getString(R.string.title1)));
        assertEquals(View.GONE, activity.findViewById(R.id.contact_us).getVisibility());
    }

    @Test
    public void widgetImageOpensLaunchActivity() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // Clicking the widget's image must start MainActivity.
        int id = shadowOf(manager).createWidget(IconWidget.class, R.layout.widget_icon);
        shadowOf(manager).getViewFor(id).findViewById(R.id.img).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
