package com.syvovio.fragments;

import androidx.fragment.app.Fragment;

/**
 * The remove-ads page that the toolbar's no-ads button opens through MainActivity.displayView; it
 * has no content of its own.
 */
public class UpgradePremiumFragment extends Fragment {
}
