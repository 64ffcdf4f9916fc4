/*
 * Robolectric tests that drive the app through the Phone helper: they launch activities, tap views
 * by their text, step pending work and read the intents sent to other apps from phone.external.
 * One test follows the first-run path from splash through welcome to main and checks that a later
 * start skips the welcome. Others check that drawer items and the no-ads button set the toolbar
 * title or finish the activity, and how billing results set APP_PURCHASED and which toast appears.
 * The last covers the extras page's share, rate and more-apps intents and when its banner is
 * hidden.
 */
package com.syvovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.syvovio.activity.MainActivity;
import com.syvovio.activity.SplashActivity;
import com.syvovio.activity.WelcomeActivity;
import com.syvovio.preferences.Preferences;
import com.syvovio.services.AppElements;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit builds a new test instance for each method, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();

    private String title() {
        // Throws if the top activity is not an AppCompatActivity or has no support action bar.
        return ((AppCompatActivity) phone.top()).getSupportActionBar().getTitle().toString();
    }

    @Test
    public void splashOpensWelcomeOnFirstRunAndMainAfterwards() {
        Activity splash = phone.launch(SplashActivity.class);
        // The splash moves on by itself, so the test waits until another activity is on top rather
        // than stepping a fixed number of times.
        phone.waitFor(() -> phone.top() != splash);
        assertTrue(phone.top() instanceof WelcomeActivity);

        phone.tap("Get started");
        assertTrue(phone.top() instanceof MainActivity);
        // The default passed is true, so the assertion holds only if false was really stored.
        assertFalse(Preferences.getSharedPreferencesBoolean(phone.app, AppElements.IS_FIRST, true));

        // A second launch in the same test sees the stored flag and goes straight to MainActivity.
        Activity again = phone.launch(SplashActivity.class);
        phone.waitFor(() -> phone.top() != again);
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("Books", title());
    }

    @Test
    public void drawerAndNoAdsButtonFollowDisplayView() {
        phone.launch(MainActivity.class);
        ListView drawer = phone.top().findViewById(R.id.fragment_navigation_drawer);
        // A null view drives the list's item-click listener directly; position 1 is the drawer's
        // second label.
        drawer.performItemClick(null, 1, 1);
        phone.step();
        assertEquals("Extras", title());

        drawer.performItemClick(null, 0, 0);
        phone.step();
        assertEquals("Books", title());
        phone.tap("No ads");
        assertEquals("Remove ads", title());
        // Opening the remove-ads page also hides the no-ads button that led to it.
        assertEquals(View.GONE, phone.top().findViewById(R.id.btnNoAds).getVisibility());

        drawer.performItemClick(null, 2, 2);
        // Asserted with no step in between, so the third drawer item finishes the activity within
        // the click itself.
        assertTrue(phone.top().isFinishing());
    }

    @Test
    public void purchaseResultsSetThePurchasedFlag() {
        MainActivity main = (MainActivity) phone.launch(MainActivity.class);
        // Each default passed below is the opposite of the expected value, so every assertion
        // proves what was written rather than reading back the default.
        assertFalse(Preferences.getSharedPreferencesBoolean(main, AppElements.APP_PURCHASED, true));

        main.onPurchasesUpdated(BillingClient.BillingResponse.USER_CANCELED, null);
        assertFalse(Preferences.getSharedPreferencesBoolean(main, AppElements.APP_PURCHASED, true));
        assertEquals(main.getString(R.string.purchased_failed), ShadowToast.getTextOfLatestToast());

        // OK with a null purchase list is not treated as a purchase.
        main.onPurchasesUpdated(BillingClient.BillingResponse.OK, null);
        assertFalse(Preferences.getSharedPreferencesBoolean(main, AppElements.APP_PURCHASED, true));

        // OK with an empty, non-null list counts as success; the app then returns to Books and
        // hides the no-ads button.
        main.onPurchasesUpdated(BillingClient.BillingResponse.OK, new ArrayList<>());
        phone.step();
        assertTrue(Preferences.getSharedPreferencesBoolean(main, AppElements.APP_PURCHASED, false));
        assertEquals(main.getString(R.string.purchased_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Books", title());
        assertEquals(View.GONE, main.findViewById(R.id.btnNoAds).getVisibility());

        // Only the toast is checked for an item already owned; the flag is left untested here.
        main.onPurchasesUpdated(BillingClient.BillingResponse.ITEM_ALREADY_OWNED, null);
        assertEquals(main.getString(R.string.already_purchased), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extrasShareRateMoreAppsAndBanner() {
        phone.launch(MainActivity.class);
        ListView drawer = phone.top().findViewById(R.id.fragment_navigation_drawer);
        drawer.performItemClick(null, 1, 1);
        phone.step();
        // Online and not purchased, the banner is shown.
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.ad_view).getVisibility());

        phone.tap(phone.app.getString(R.string.share));
        // Share sends a chooser whose wrapped intent sits in EXTRA_INTENT; its text is the store
        // page of this package.
        Intent share = phone.external.get(phone.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.syvovio", share.getStringExtra(Intent.EXTRA_TEXT));
        phone.tap(phone.app.getString(R.string.rate));
        // Rate opens the market-scheme URI directly rather than through a chooser.
        assertEquals("market://details?id=com.syvovio", phone.external.get(phone.external.size() - 1).getDataString());
        phone.tap(phone.app.getString(R.string.more_apps));
        assertEquals(phone.app.getString(R.string.account_link), phone.external.get(phone.external.size() - 1).getDataString());

        // Offline, or once purchased, the banner is hidden.
        Preferences.putSharedPreferencesBoolean(phone.app, AppElements.APP_PURCHASED, true);
        // The page is opened again after each change, because the banner's visibility is checked
        // here when the page is shown.
        drawer.performItemClick(null, 1, 1);
        phone.step();
        assertEquals(View.GONE, phone.top().findViewById(R.id.ad_view).getVisibility());
        // Purchase is reset so that the hidden banner below comes only from being offline.
        Preferences.putSharedPreferencesBoolean(phone.app, AppElements.APP_PURCHASED, false);
        // Leaves no active network, so the app sees itself as offline.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        drawer.performItemClick(null, 1, 1);
        phone.step();
        assertEquals(View.GONE, phone.top().findViewById(R.id.ad_view).getVisibility());
    }
}
