package com.syvovio.fragments;

import androidx.fragment.app.Fragment;

/**
 * The remove-ads page that MainActivity.displayView names; its drawer position is skipped there, so
 * it has no content of its own.
 */
public class UpgradePremiumFragment extends Fragment {
}
