/*
 * Shows a screen with three buttons and a banner ad. One button shares the app's store link as
 * plain text through a chooser, one opens the app's store page, and one opens an account link. The
 * ad loads only when no purchase is recorded in preferences and the network is up; otherwise the
 * ad view is hidden. The ad view is resumed on attach and paused on detach, but only once it
 * exists.
 */
package com.syvovio.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.syvovio.R;
import com.syvovio.preferences.Preferences;
import com.syvovio.services.AppElements;
import com.syvovio.utils.Helper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ExtrasFragment extends Fragment {

    private Context mContext;
    private AdView mAdView;

    public ExtrasFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_extras, container, false);
        // The activity is kept as the context for the toast, the preference read and the network
        // check below.
        mContext = getActivity();

        // The view with id btnWatchAdsVideo acts as the share button. The shared text is the
        // app_link string with the package_name string appended.
        Button btnShare = (Button) view.findViewById(R.id.btnWatchAdsVideo);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Let me recommend you this application");
                String packageName = getActivity().getString(R.string.package_name);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getActivity().getString(R.string.app_link) + packageName);
                startActivity(Intent.createChooser(sendIntent, "Share link!"));
            }
        });

        // The btnPurchase view opens the store page through a market: URI. If no app can handle
        // it, the exception is caught and nothing is shown, unlike the next button, which shows a
        // toast.
        Button btnRate = (Button) view.findViewById(R.id.btnPurchase);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getActivity().getString(R.string.package_name);
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        Button btnMoreApps = (Button) view.findViewById(R.id.btnMoreApps);
        btnMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accountLink = getActivity().getString(R.string.account_link);
                Uri uri = Uri.parse(accountLink);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Helper.showToast(mContext, "Couldn't launch the market");
                }
            }
        });

        mAdView = (AdView) view.findViewById(R.id.ad_view);
        // The flag defaults to false when it was never stored, so ads show unless a purchase has
        // been saved.
        Boolean isAppPurchased = Preferences.getSharedPreferencesBoolean(mContext, AppElements.APP_PURCHASED, false);
        if (!isAppPurchased && Helper.isNetworkAvailable(mContext)) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onAttach(Context context) {

        // onAttach runs before onCreateView, so on the first attach the field is still null and
        // nothing is resumed.
        if (mAdView != null)
            mAdView.resume();
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // The null check covers a fragment that attached but never built its view.
        if (mAdView != null)
            mAdView.pause();
        super.onDetach();
    }
}
