package com.talrivex.magnifier.fragment.account;

import android.support.v4.app.Fragment;

/**
 * ID card photo step of account opening (step 2), hosted by AccOpenIdCardPhotoActivity. The
 * opening API (userActiveAccountV1) takes no photos, so the page holds no view of its own.
 */
public class AccOpenIdCardPhotoFragment extends Fragment {
}
