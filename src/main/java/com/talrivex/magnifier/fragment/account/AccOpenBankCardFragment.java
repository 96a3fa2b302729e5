/*
 * Second account-opening screen: the user picks a bank, enters a card number and confirms. The
 * bank list is fetched from the server when the view is created and handed to a dropdown popup
 * each time the popup is opened. The confirm button stays disabled until a bank name is shown and
 * the number has at least 16 characters; both the number watcher and the bank picker recheck this.
 * Confirm posts step 3 with the session token, bank code and number to the account-activation
 * endpoint. Success finishes this screen and opens the protocol screen, while failure shows a
 * shaking warning through the handler.
 */
package com.talrivex.magnifier.fragment.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.accOpen.AccOpenProtocolActivity;
import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.model.newmodel.Bank;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.BankPopupWindow;
import unnamed.Callbacks;
import unnamed.ApiUrls;
import unnamed.UserSession;
import unnamed.RequestBuilder;
import unnamed.VolleyErrorListener;
import unnamed.InputViewUtil;
import unnamed.DeviceInfo;
import unnamed.ToastHelper;

public class AccOpenBankCardFragment extends BaseFragment implements View.OnClickListener {
    public static final int REQUEST_CODE = 999;
    /**
     * Message code that links a failed submit in submitBankCard to the warning branch in the
     * handler.
     */
    private final int errorMessageWhat = 1;
    private TextView bankNameText;
    private EditText bankNumberInput;
    private Button confirmButton;
    private RelativeLayout selectBankLayout;
    private BankPopupWindow bankSelectPopup;
    private List<Bank> bankList;
    private LinearLayout bankErrorLayout;
    private TextView bankErrorText;
    /**
     * Set only when a bank is picked in the popup, so it stays null until then and
     * validateBankInfo refuses to submit.
     */
    private String bankCode;

    public AccOpenBankCardFragment() {

    }

    /**
     * The name is stored under "realName" and read back by both tip builders; a missing name is
     * treated as empty there.
     */
    public static AccOpenBankCardFragment newInstance(String realName) {
        AccOpenBankCardFragment fragment = new AccOpenBankCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("realName", realName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acc_open_bankcard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadBankList();
    }

    private void initViews(View v) {
        // Starts empty so the popup can be opened before loadBankList returns; a failed fetch
        // leaves it empty.
        bankList = new ArrayList<>();
        bankSelectPopup = new BankPopupWindow(getActivity());
        bankSelectPopup.setOutsideTouchable(false);
        bankNameText = (TextView) v.findViewById(R.id.bank_name);
        bankNumberInput = (EditText) v.findViewById(R.id.bank_number);
        confirmButton = (Button) v.findViewById(R.id.confirm);
        selectBankLayout = (RelativeLayout) v.findViewById(R.id.rl_select_bank);
        selectBankLayout.setOnClickListener(this);
        bankErrorLayout = (LinearLayout) v.findViewById(R.id.ll_bank_error_waring);
        bankErrorLayout.setVisibility(View.GONE);
        bankErrorText = (TextView) v.findViewById(R.id.tv_bank_error_waring);
        bankNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the warning left by a failed submit, so it clears as soon as the
                // user corrects the number.
                bankErrorLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Confirm is enabled only when the number has at least 16 characters and a bank
                // name is shown. This is checked when the number text changes or a bank is picked.
                if (s.toString().length() >= 16 && bankNameText.getText().toString().length() > 0) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
        confirmButton.setOnClickListener(this);
        initTopTip();
        initBankErrorTip();
        bankSelectPopup.setOnBankSelectListener(new BankPopupWindow.OnBankSelectListener() {
            @Override
            public void onClick(int index) {
                // The index points into bankList, the same list given to the popup in onClick, so
                // name and code always come from one entry.
                bankNameText.setText(bankList.get(index).getBankName());
                bankCode = bankList.get(index).getBankCode();
                confirmButton.setEnabled(bankNumberInput.getText().toString().length() >= 16
                        && bankNameText.getText().toString().length() > 0);
            }
        });
    }

    private void initTopTip() {
        // getArguments() is only populated when the fragment is built through newInstance.
        String realName = getArguments().getString("realName");
        if (realName == null) {
            realName = "";
        }
        String grayText = "添加您的充值银行卡信息\n请填写与  ";
        // The highlight starts right after the fixed lead text and ends after the name; with a
        // 2-character name the span covers positions lead length to lead length + 2, i.e. the name
        // only.
        int nameStartIndex = grayText.length();
        String redText = grayText + realName;
        int nameEndIndex = redText.length();

        String realRedText = redText + "  信息一致的储蓄卡";
        SpannableString topTipStringSpannable = new SpannableString(realRedText);
        // Both spans enlarge the name to 1.2 times the normal size and colour it, leaving the
        // fixed text unstyled.
        topTipStringSpannable.setSpan(new RelativeSizeSpan(1.2f), nameStartIndex, nameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        topTipStringSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.red_main1)), nameStartIndex, nameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // getView() is non-null here because this runs from onViewCreated, after onCreateView
        // returned the inflated layout.
        TextView tipTv = (TextView) getView().findViewById(R.id.bankTopTip);
        tipTv.setText(topTipStringSpannable);
    }
    private void initBankErrorTip() {
        String realName = getArguments().getString("realName");
        if (realName == null) {
            realName = "";
        }
        String temp = "请正确添加  ";
        int nameStartIndex = temp.length();
        String temp2 = temp + realName;
        int nameEndIndex = temp2.length();

        String realRedText = temp2 + "  名下的银行储蓄卡";
        SpannableString topTipStringSpannable = new SpannableString(realRedText);
        topTipStringSpannable.setSpan(new RelativeSizeSpan(1.2f), nameStartIndex, nameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // White instead of the red used in the top tip, since this text sits inside the error
        // warning layout.
        topTipStringSpannable.setSpan(new ForegroundColorSpan(Color.WHITE), nameStartIndex, nameEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bankErrorText.setText(topTipStringSpannable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // Hides the keyboard before validating so the result is not covered.
                InputViewUtil.hideSoftInput(getActivity(), v.getWindowToken());
                validateBankInfo();
                break;
            case R.id.rl_select_bank:
                // Tapping the row toggles the popup; each opening passes the current bankList, so
                // a list that arrived after an earlier opening is shown.
                if (bankSelectPopup != null && bankSelectPopup.isShowing()) {
                    bankSelectPopup.dismiss();
                } else {
                    bankSelectPopup.setBanks(bankList);
                    bankSelectPopup.showAsDropDown(selectBankLayout);
                }

            default:
                break;
        }
    }

    private void validateBankInfo() {
        // Only the bank is checked here; the 16-character minimum for the number relies on the
        // button being disabled until it is met.
        if (bankNameText.getText() == null || bankNameText.getText().length() <= 0 || TextUtils.isEmpty(bankCode)) {
            return;
        }
        submitBankCard();
    }

    private void openProtocolPage() {
        // Ends the hosting activity, then starts the protocol screen from it.
        getActivity().finish();
        AccOpenProtocolActivity.launch(getActivity());
    }

    private void submitBankCard() {
        // The progress shown here is hidden in the response listener, after the toast.
        showProgress();
        HashMap<String, Object> params = new HashMap<>();
        // Same endpoint as the ID-card step, which sends step "1"; step "3" marks this request as
        // the bank-card step.
        params.put("step", "3");
        params.put("token", UserSession.getInstance().getToken());
        params.put("bankCode", bankCode);
        // The number is trimmed here, while the enable check in the watcher counts untrimmed
        // characters.
        params.put("bankNum", bankNumberInput.getText().toString().trim());
        params.put("deviceModel", DeviceInfo.getDeviceModel());
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccountV1"))
                .params(params)
                .type(new TypeToken<Response>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<Object>>() {
                    @Override
                    public void onResponse(Response<Object> signIn) {
                        if (signIn.isSuccess()) {
                            openProtocolPage();
                        } else {
                            // A failure is posted to the handler, which shows the warning and
                            // starts the shake animation.
                            Message msg = Message.obtain();
                            msg.what = errorMessageWhat;
                            handler.sendMessage(msg);
                        }
                        // The server message is toasted on both success and failure.
                        ToastHelper.showGravityToast(signIn.getMsg());
                        hideProgress();
                    }
                })
                .errorListener(new VolleyErrorListener(true))
                .build()
                .send(getSimpleName());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the selectable banks once per view creation; no parameters are sent.
     */
    private void loadBankList() {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getBankInfo"))
                .type(new TypeToken<Response<List<Bank>>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<List<Bank>>>() {
                    @Override
                    public void onResponse(Response<List<Bank>> listResponse) {
                        if (listResponse.isSuccess()) {
                            // Only a successful response replaces the list; otherwise the previous
                            // list, empty at first, remains.
                            bankList = listResponse.getData();
                        }
                    }
                })
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onError(VolleyError volleyError) {
                        super.onError(volleyError);
                    }
                })
                .build()
                .send(getClass().getSimpleName());
    }

    // Shows the bank error warning and shakes its text.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only this code is handled; any other message is ignored.
                case errorMessageWhat:
                    bankErrorLayout.setVisibility(View.VISIBLE);
                    Animation shakeAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_textview);
                    bankErrorText.startAnimation(shakeAnim);
                    break;
            }
        }
    };
}
