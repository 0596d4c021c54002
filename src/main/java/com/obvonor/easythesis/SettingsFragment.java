package com.obvonor.easythesis;

import androidx.fragment.app.Fragment;

/**
 * Settings screen. MainActivity creates it into its fragments array, but no screen shows it yet.
 */
public class SettingsFragment extends Fragment {
}
