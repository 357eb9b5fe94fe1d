/*
 * Hosts a two-page pager, with the font list at position 0 and the info page at position 1, and
 * routes purchases from the list. purchase logs a click event, then unlocks at once a product
 * recorded through setProductPurchased, and otherwise asks billing and marks the product on the
 * font list only when the answer is paid. fontList is caught in onAttachFragment and is null until
 * the list page attaches, so onResume checks for null but purchase needs the list to be attached.
 */
package com.ixletia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;
import android.widget.Toast;

import com.monotype.android.font.fontchangerforemoji.R;

import java.util.HashSet;
import java.util.Set;

import analytics.Analytics;
import billing.Billing;

/**
 * Shows two pages, the font list and the info page.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Package-private, so code in this package, such as the test, can call pay on it.
     */
    final Billing billing = new Billing();
    /**
     * Held only in memory, so the set starts empty again whenever the activity is recreated.
     */
    private final Set<String> purchasedProducts = new HashSet<>();
    private FontListFragment fontList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        // The fragment manager reuses a fragment it already holds for a position and calls getItem
        // only when it has none, which is why fontList is caught in onAttachFragment and not here.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new FontListFragment() : new InfoFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.page_fonts : R.string.page_info);
            }
        });
    }

    /**
     * Also called for the fragments restored after the activity is recreated.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof FontListFragment) {
            fontList = (FontListFragment) fragment;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fontList != null) {
            fontList.refreshFonts();
        }
    }

    /**
     * A product already recorded as purchased is unlocked without asking billing again.
     */
    public void purchase(final String productId, String analyticsName) {
        Analytics.logEvent(this, analyticsName + "_click_purchase");
        // A product already in the set skips billing and goes straight to the list.
        if (purchasedProducts.contains(productId)) {
            fontList.markPurchased(productId);
            return;
        }
        // On a paid answer the list marks the product; on any other answer a short toast says it
        // was not purchased.
        billing.purchase(this, productId, new Billing.Listener() {
            @Override
            public void onResult(boolean paid) {
                if (paid) {
                    fontList.markPurchased(productId);
                } else {
                    Toast.makeText(MainActivity.this, R.string.not_purchased, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A set, so adding the same id twice or removing an absent one changes nothing.
     */
    public void setProductPurchased(String productId, boolean purchased) {
        if (purchased) {
            purchasedProducts.add(productId);
        } else {
            purchasedProducts.remove(productId);
        }
    }

    public void contactUs() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.contact_email)));
        // The subject is the device-info text shown on the info page.
        intent.putExtra(Intent.EXTRA_SUBJECT, ((TextView) findViewById(R.id.device_info)).getText().toString());
        startActivity(intent);
    }
}
