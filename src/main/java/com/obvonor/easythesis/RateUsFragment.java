package com.obvonor.easythesis;

import androidx.fragment.app.Fragment;

/**
 * Rating screen. MainActivity creates it into its fragments array, but no screen shows it yet.
 */
public class RateUsFragment extends Fragment {
}
