package com.talrivex.magnifier.fragment.account;

import android.support.v4.app.Fragment;

/**
 * ID card photo step of account opening (step 2), hosted by AccOpenIdCardPhotoActivity.
 */
public class AccOpenIdCardPhotoFragment extends Fragment {
}
