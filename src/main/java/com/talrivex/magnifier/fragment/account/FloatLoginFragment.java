/*
 * Floating panel that offers login and registration before the user is signed in. One shared
 * listener dispatches by view id: the login button starts LoginActivity, the register button
 * starts RegisterActivity with a null argument, and any other id is ignored. Listeners are
 * attached in onActivityCreated, once the inflated layout is available.
 */
package com.talrivex.magnifier.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.fragment.BaseFragment;

/**
 * 登录注册前的全局悬浮
 */
public class FloatLoginFragment extends BaseFragment {

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_login:
                    LoginActivity.start(getActivity());
                    break;
                case R.id.btn_register:
                    RegisterActivity.startRegister(getActivity(), null);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_float_login, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView has already returned the inflated layout.
        View view = getView();

        view.findViewById(R.id.btn_register).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_login).setOnClickListener(clickListener);
    }
}
