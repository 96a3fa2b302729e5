package com.talrivex.magnifier.fragment.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenBankCardActivity;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenIdCardActivity;

/**
 * ID card photo step of account opening (steps 1 and 2), hosted by AccOpenIdCardPhotoActivity. The
 * opening API (userActiveAccountV1) takes no photos: the page goes on to the ID card step while
 * the host has no real name yet, else to the bank card step with it.
 */
public class AccOpenIdCardPhotoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_acc_open_idcard_photo, container, false);
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = getActivity().getIntent().getStringExtra("realName");
                if (TextUtils.isEmpty(realName)) {
                    AccOpenIdCardActivity.launch(getActivity());
                } else {
                    AccOpenBankCardActivity.launch(getActivity(), realName);
                }
                getActivity().finish();
            }
        });
        return view;
    }
}
