package com.talrivex.magnifier.fragment.account;

import android.support.v4.app.Fragment;

/**
 * Bottom page of the account-opening wizard: the step fragments are added over it, hiding it, and
 * back returns to it.
 */
public class AccOpenMainFragment extends Fragment {
}
