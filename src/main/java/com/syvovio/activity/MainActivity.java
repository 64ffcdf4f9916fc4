/*
 * Hosts the app's main screens and swaps them in one container according to navigation drawer
 * picks and the toolbar's no-ads button. displayView maps a position to the dashboard, the upgrade
 * screen or the extras screen, or closes the app. It records the position in fragmentPosition,
 * which onCreateOptionsMenu reads to show the sort group only on the dashboard. The sort items
 * write the IS_OLDEST preference and ask the dashboard to reload. Billing results write the
 * APP_PURCHASED preference; displayView reads that preference to decide whether to show the no-ads
 * button.
 */
package com.syvovio.activity;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.syvovio.R;
import com.syvovio.drawer.FragmentDrawer;
import com.syvovio.fragments.DashboardFragment;
import com.syvovio.fragments.ExtrasFragment;
import com.syvovio.fragments.UpgradePremiumFragment;
import com.syvovio.preferences.Preferences;
import com.syvovio.services.AppElements;
import com.syvovio.utils.Helper;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.FirebaseApp;

import java.util.List;

public class MainActivity extends AppCompatActivity implements FragmentDrawer.FragmentDrawerListener, View.OnClickListener,PurchasesUpdatedListener {
    private Toolbar mToolbar;
    private FragmentDrawer drawerFragment;
    private Context mContext;
    private Button mToolbarBtnNoAds;
    /**
     * Never changed in the shown code, so the upgrade screen is always offered.
     */
    private Boolean isInAppBillingSupported = true;
    /**
     * Last position passed to displayView, set even when no fragment is shown for it.
     */
    private int fragmentPosition;
    private boolean isFirstTime = true;
    private Boolean isAppPurchased=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FirebaseApp.initializeApp(MainActivity.this);
        // Resets the purchased flag to false on every launch, so the read just below always yields
        // false at startup.
        Preferences.putSharedPreferencesBoolean(MainActivity.this, AppElements.APP_PURCHASED, false);
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                100);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mContext = MainActivity.this;
        isAppPurchased = Preferences.getSharedPreferencesBoolean(mContext, AppElements.APP_PURCHASED, false);

        mToolbarBtnNoAds = (Button) mToolbar.findViewById(R.id.btnNoAds);
        // Assumes the layout declares the drawer fragment statically; setUp binds it to the drawer
        // layout and toolbar.
        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), mToolbar);
        drawerFragment.setDrawerListener(this);
        mToolbarBtnNoAds.setOnClickListener(this);

        // display the first navigation drawer view on app launch
        displayView(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);


        // The sort group is visible only while the dashboard (position 0) is shown, with the check
        // mark restored from the stored preference.
        if (fragmentPosition == 0) {
            showOverflowMenu(true);
            if (Preferences.getSharedPreferencesBoolean(MainActivity.this, AppElements.IS_OLDEST, false)) {

                menu.findItem(R.id.oldest).setChecked(true);
            } else {

                menu.findItem(R.id.newest).setChecked(true);
            }

        } else {

            showOverflowMenu(false);
        }

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Looked up by the class-name tag that addFragmentToContainer assigns, so this is null on
        // any other screen and the sort items are ignored.
        DashboardFragment dashboardFragment = (DashboardFragment) getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getSimpleName());
        if (dashboardFragment != null) {
            switch (item.getItemId()) {
                case R.id.newest:
                    item.setChecked(true);
                    // Stored before reloading so the dashboard reads the new order; false means
                    // newest first.
                    Preferences.putSharedPreferencesBoolean(MainActivity.this, AppElements.IS_OLDEST, false);

                    if (dashboardFragment.isAdded()) {

                        dashboardFragment.refreshItems(false);
                    }
                    break;

                case R.id.oldest:
                    item.setChecked(true);
                    // true means oldest first; the add-books screen reads the same flag.
                    Preferences.putSharedPreferencesBoolean(MainActivity.this, AppElements.IS_OLDEST, true);

                    if (dashboardFragment.isAdded()) {

                        dashboardFragment.refreshItems(false);
                    }
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        // The drawer has no remove-ads item, so its positions from 1 on skip the upgrade screen.
        if (position == 1 || position > 1)
            position = position + 1;
        // Drawer position 1 becomes 2 (extras) and 2 becomes 3 (exit); 0 stays the dashboard.
        displayView(position);
    }

    private void displayView(int position) {

        Fragment fragment = null;
        String title = getString(R.string.app_name);
        String tag = "";
        fragmentPosition = position;
        // The no-ads button is hidden on the upgrade screen itself and on every screen once a
        // purchase is recorded.
        if (position == 1) {
            mToolbarBtnNoAds.setVisibility(View.GONE);
        } else {
            if (!Preferences.getSharedPreferencesBoolean(mContext, AppElements.APP_PURCHASED, false)) {
                mToolbarBtnNoAds.setVisibility(View.VISIBLE);
            } else {
                mToolbarBtnNoAds.setVisibility(View.GONE);
            }

        }

        switch (position) {
            case 0:
                fragment = new DashboardFragment();
                title = getString(R.string.title_dashboard);
                tag = DashboardFragment.class.getSimpleName();

                break;

            case 1:
                if (isInAppBillingSupported) {
                    fragment = new UpgradePremiumFragment();
                    title = getString(R.string.title_remove_ads);
                    tag = UpgradePremiumFragment.class.getSimpleName();
                } else {

                    // With no fragment chosen, addFragmentToContainer does nothing and the current
                    // screen and title stay.
                    Helper.showToast(mContext, getString(R.string.problem_in_app_billing));
                }

                break;


            case 2:
                fragment = new ExtrasFragment();
                title = getString(R.string.title_extras);
                tag = ExtrasFragment.class.getSimpleName();
                break;

            case 3:
                // Position 3 closes the activity; fragment stays null, so no transaction follows.
                finish();
                break;

            default:
                break;
        }

        addFragmentToContainer(title, fragment, tag);
    }

    /**
     * A null fragment, from an unsupported billing case, the exit position or an unknown position,
     * is skipped.
     */
    private void addFragmentToContainer(String title, Fragment fragment, String tag) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.container_body, fragment, tag);
            // Allowing state loss lets the swap happen even after the activity state has been
            // saved, for example when a billing callback arrives late.
            fragmentTransaction.commitAllowingStateLoss();
            // Relies on the action bar set from the toolbar in onCreate being present.
            getSupportActionBar().setTitle(title);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNoAds: {
                // Opens the upgrade screen directly, without the drawer's position shift.
                displayView(1);

            }
            break;

        }
    }

    private AdListener mAdListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClosed() {

            super.onAdClosed();
            // Marks that an interstitial has been closed at least once before another is
            // requested.
            isFirstTime = false;
            requestNewInterstitial();
        }
    };

    private void initializeInterstitialAd() {
    }

    private void requestNewInterstitial() {
    }

    private void showInterstitial() {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();



    }



    /*
     * Shows or hides the sort menu group.
     */
    public void showOverflowMenu(boolean visible) {
        // Nothing is hidden if the toolbar has no menu yet.
        if (mToolbar.getMenu() == null) {
            return;
        }
        mToolbar.getMenu().setGroupVisible(R.id.group_sort, visible);

    }

    /**
     * Success and already-owned both record the purchase, let the drawer refresh its items, and
     * return to the dashboard, where displayView now hides the no-ads button.
     */
    private void dealWithSuccessfulPurchase() {
        Helper.showToast(mContext, getString(R.string.purchased_successfully));
        isAppPurchased = true;
        Preferences.putSharedPreferencesBoolean(mContext, AppElements.APP_PURCHASED, true);
        drawerFragment.refresh();
        displayView(0);
    }

    private void dealWithAlreadyPurchased() {
        Helper.showToast(mContext, getString(R.string.already_purchased));
        isAppPurchased = true;
        Preferences.putSharedPreferencesBoolean(mContext, AppElements.APP_PURCHASED, true);
        drawerFragment.refresh();
        displayView(0);
    }

    /**
     * Records no purchase and stays on the current screen.
     */
    private void dealWithFailedPurchase() {
        Helper.showToast(mContext, getString(R.string.purchased_failed));
        isAppPurchased = false;
        Preferences.putSharedPreferencesBoolean(mContext, AppElements.APP_PURCHASED, false);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // An OK code with a null purchase list, and any code other than these three, is ignored.
        if (responseCode == BillingClient.BillingResponse.OK
                && purchases != null) {
            handlePurchase(null);
        } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            dealWithAlreadyPurchased();
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            dealWithFailedPurchase();
        }
    }

    /**
     * The argument is not read; any call counts as a successful purchase.
     */
    private void handlePurchase(Purchase purchase) {
        dealWithSuccessfulPurchase();
    }






}
