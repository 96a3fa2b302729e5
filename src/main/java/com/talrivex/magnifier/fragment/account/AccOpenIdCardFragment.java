/*
 * First account-opening screen: it takes the user's real name and an ID number and submits them as
 * step 1 of the account-activation request. Watchers on both fields enable confirm only when the
 * name is non-empty and the ID text is exactly 18 characters. The ID watcher also shows a copy of
 * the input, passed through TextHelper.formatBankCard, in a tip view. Confirm runs
 * TextHelper.isValidIdCard and only then hides the keyboard and sends the request. Success
 * finishes this screen and opens the ID-photo screen with the trimmed name, failure toasts the
 * server message.
 */
package com.talrivex.magnifier.fragment.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenIdCardPhotoActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.HashMap;

import unnamed.Callbacks;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;
import unnamed.InputViewUtil;
import unnamed.DeviceInfo;
import unnamed.TextHelper;
import unnamed.ToastHelper;

public class AccOpenIdCardFragment extends BaseFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private EditText realNameInput;
    private EditText idCardInput;
    private Button confirmButton;
    private TextView tipsText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acc_open_idcard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View v) {
        realNameInput = (EditText) v.findViewById(R.id.real_nme);
        idCardInput = (EditText) v.findViewById(R.id.id_card);
        confirmButton = (Button) v.findViewById(R.id.confirm);
        tipsText = (TextView) v.findViewById(R.id.tips_show);
        // The tip starts hidden and is shown only while the ID field has text.
        tipsText.setVisibility(View.GONE);
        realNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher also checks the other field, so typing order does not matter: with
                // a name entered, the 17th ID character leaves confirm disabled and the 18th
                // enables it.
                if (s.toString().length() > 0 && idCardInput.getText().toString().length() == 18) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        idCardInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    tipsText.setVisibility(View.GONE);
                } else {
                    tipsText.setVisibility(View.VISIBLE);
                }
                tipsText.setText(TextHelper.formatBankCard(s.toString()));
                // Length counts raw characters, spaces included, while submitIdCard sends the
                // trimmed value.
                if (s.toString().length() == 18 && realNameInput.getText().toString().length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ID that fails this check does nothing: no message, no request.
                if (TextHelper.isValidIdCard(idCardInput.getText().toString())) {
                    InputViewUtil.hideSoftInput(getActivity(), v.getWindowToken());
                    submitIdCard();
                }
            }
        });
        TitleBar titleBar = (TitleBar) v.findViewById(R.id.titleBar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View view) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                InputViewUtil.hideSoftInput(getActivity(), view.getWindowToken());
                getActivity().finish();
            }
        });
    }

    private void openIdCardPhoto() {
        // Ends the hosting activity, then starts the photo step from it, passing the trimmed name.
        getActivity().finish();
        AccOpenIdCardPhotoActivity.launch(getActivity(), realNameInput.getText().toString().trim());
    }

    private void submitIdCard() {
        HashMap<String, Object> params = new HashMap<>();
        // Step "1" on the shared activation endpoint; the bank-card fragment uses step "3" on the
        // same URL.
        params.put("step", "1");
        params.put("token", UserSession.getInstance().getToken());
        params.put("userName", realNameInput.getText().toString().trim());
        params.put("idCardNum", idCardInput.getText().toString().trim());
        params.put("deviceModel", DeviceInfo.getDeviceModel());
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccountV1"))
                .params(params)
                .type(new TypeToken<Response>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> openSignWrap) {
                        // Only success moves on; on failure the user stays here with the inputs
                        // intact and sees the server message.
                        if (openSignWrap.isSuccess()) {
                            openIdCardPhoto();
                        } else {
                            ToastHelper.showGravityToast(openSignWrap.getMsg());
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(true))
                .build()
                .send(getSimpleName());
    }
}
