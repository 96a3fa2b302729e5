/*
 * Shows the user's bound bank card, or a form to bind or update one, chosen by the status string
 * in the launching intent. onCreate reads that status, binds the views, attaches the card-number
 * watcher and only then fills the page, so prefilled text already passes through the watcher. A
 * user-info request then refreshes the name and ID lines from the server. The bank to submit comes
 * only from BankChooseActivity through onActivityResult. The add button posts the number and that
 * bank to a bind or update endpoint, stores the reply in UserSession, and then opens withdraw or
 * recharge or closes.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;

import unnamed.ApiUrls;
import unnamed.AppConstants;
import unnamed.Callbacks;
import unnamed.GsonHelper;
import unnamed.LogUtil;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 银行卡管理界面
 */
public class BankCardManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Value 0 is both the withdraw action stored in the intent and the request code used to launch
     * the withdraw or recharge screen, so onActivityResult closes this screen when either one
     * returns.
     */
    protected static final int ACTION_WITHDRAW = 0;
    /**
     * Status held as a string: "1" shows the bound-card view, "2" opens the add form prefilled for
     * an update, and any other non-null value opens an empty add form; null finishes the activity.
     */
    String bankStatus;
    /**
     * Extra holding the status; start writes it as a string, so int 2 becomes "2".
     */
    public static final String BANK_STATU_EXTRA = "EXTRA_BANK_STATU";
    private LinearLayout layoutManagerBankcard, layoutAddBankcard;
    private TextView tvCardName, tvCardInfo, tvTitle;//银行名，卡号描述，标题
    private EditText editTextBankcardNumber;
    private Spinner spinnerBanks;
    /**
     * True while textViewPreview is attached to layoutTip; it keeps the watcher from adding the
     * same view twice, which Android rejects for a view that already has a parent.
     */
    private boolean tipShown = false;
    private LinearLayout layoutTip;
    private TextView textViewRealname, textViewId;// 用户真实姓名 ，身份证号
    private Button btnAdd;

    /**
     * Tapped to open BankChooseActivity; after a choice it shows the chosen bank name.
     */
    private TextView mTvBank;

    /**
     * 以指定的方式(充值或提现)操作银行卡
     */
    public static void start(Context context, int action, int bankStatus) {
        // The action is stored as an int and read back with getIntExtra in submitBankCard, while
        // the status is concatenated into a string so refreshPage and fillAddForm can compare it
        // with "1" and "2".
        Intent intent = new Intent(context, BankCardManagerActivity.class);
        intent.putExtra("EXTRA_USER_ACTION", action);
        intent.putExtra(BANK_STATU_EXTRA, bankStatus + "");
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before refreshPage and fillAddForm, which both depend on it.
        bankStatus = getIntent().getStringExtra(BANK_STATU_EXTRA);
        setContentView(R.layout.activity_bankcard_manager);
        bindViews();
        // Attached before refreshPage so that the account text fillAddForm puts in for status "2"
        // already shows the grouped preview and enables the add button.
        bindCardNumberWatcher();
        refreshPage();
        // Its reply calls fillAddForm again; for status "2" that resets the card field to the
        // session account, replacing anything typed before the reply arrives.
        loadUserInfo();
    }

    private void bindViews() {
        mTvBank = (TextView) findViewById(R.id.tv_bank);
        tvTitle = (TextView) findViewById(R.id.textview_title);
        tvCardInfo = (TextView) findViewById(R.id.tv_card_descript);
        tvCardName = (TextView) findViewById(R.id.tv_bank_name);
        textViewRealname = (TextView) findViewById(R.id.textview_realname);
        textViewId = (TextView) findViewById(R.id.textview_id);
        editTextBankcardNumber = (EditText) findViewById(R.id.edittext_bankcard);
        imageViewBankLogo = (ImageView) findViewById(R.id.imageview_bank_logo);
        imageviewBankcardClear = (ImageView) findViewById(R.id.imageview_bankcard_clear);
        layoutManagerBankcard = (LinearLayout) findViewById(R.id.layout_manager_bankcard);
        layoutAddBankcard = (LinearLayout) findViewById(R.id.layout_add_bankcard);
        layoutTip = (LinearLayout) findViewById(R.id.layout_bankcard_tip);
        spinnerBanks = (Spinner) findViewById(R.id.spin_bank);
        btnAdd = (Button) findViewById(R.id.btn_add);
        // 只有输入不为空时才显示
        imageviewBankcardClear.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        imageviewBankcardClear.setVisibility(View.INVISIBLE);
        // 在layoutTip中显示
        textViewPreview = new TextView(this);
        // The large red preview is built in code rather than in the layout and is attached to
        // layoutTip only while the card field has text; setTextSize(30) is in scaled pixels and
        // the padding in raw pixels.
        textViewPreview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textViewPreview.setTextColor(getResources().getColor(R.color.red_bright));
        textViewPreview.setPadding(0, 15, 0, 15);
        textViewPreview.setTextSize(30);
        textViewPreview.setSingleLine(true);
        textViewPreview.setEllipsize(TextUtils.TruncateAt.END);

        // 初始化spinner
        adapterBank = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, AppConstants.BANK_NAMES_SHORT);
        // The spinner's entries follow BANK_NAMES_SHORT in order, so a spinner position equals an
        // index into that array, which indexOfItem relies on.
        adapterBank.setDropDownViewResource(R.layout.spinner_item_style_normal);
        spinnerBanks.setAdapter(adapterBank);

        // 选择银行
        mTvBank.setOnClickListener(this);
    }

    private void refreshPage() {
        // A missing status extra closes the screen, since both layouts depend on it.
        if (bankStatus == null) {
            finish();
        } else {
            // Only the exact string "1" selects the bound-card view.
            if (bankStatus.equals("1")) {
                layoutManagerBankcard.setVisibility(View.VISIBLE);
                layoutAddBankcard.setVisibility(View.INVISIBLE);
                tvTitle.setText(R.string.manager_bankcard);
                // The name shown here, and used to pick the logo, comes from the session's
                // getBankName().
                String bankName = UserSession.getInstance().getBankName();
                tvCardName.setText(bankName);
                // The card line is the tail_num string, two spaces, then the session bank account
                // as stored.
                tvCardInfo.setText(getResources().getString(R.string.tail_num) + "  " + UserSession.getInstance().getBankAccount());
                // The icon resource is looked up by the same bank name, so the logo matches the
                // displayed name.
                imageViewBankLogo.setImageResource(AppConstants.getBankIconRes(bankName));
            } else {
                layoutManagerBankcard.setVisibility(View.INVISIBLE);
                layoutAddBankcard.setVisibility(View.VISIBLE);
                tvTitle.setText(R.string.add_bankcard);
                // Reached for "2" and for every other non-null status.
                fillAddForm();
            }
        }
    }

    private void fillAddForm() {
        // The real-name line shows the session's birthday field, which loadUserInfo fills with the
        // server's user name.
        textViewRealname.setText(UserSession.getInstance().getBirthday());
        // When the ID card number is empty the ID line keeps its previous text.
        if (!TextUtils.isEmpty(UserSession.getInstance().getIdCard())) {
            // Only the first character of the ID number stays readable.
            textViewId.setText(TextHelper.maskAllButFirstChar(UserSession.getInstance().getIdCard()));
        }
        // For an update the field is prefilled and the cursor moved to its end; a bank name not
        // found in the list leaves the spinner on its first entry through indexOfItem.
        if (bankStatus.equals("2")) {
            editTextBankcardNumber.setText(UserSession.getInstance().getBankAccount());
            editTextBankcardNumber.setSelection(editTextBankcardNumber.getText().length());
            String bank = UserSession.getInstance().getBankName();
            spinnerBanks.setSelection(indexOfItem(bank, AppConstants.BANK_NAMES_SHORT));
        }

    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // Fetches the user's name and ID number with the session token; on success the values go
        // into UserSession before fillAddForm reads them back, and a failure only shows the server
        // message.
        new RequestBuilder()
                .url(ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.CHECK_USER_NAME_PATH))
                .param("token", UserSession.getInstance().getToken())
                .responseType(new TypeToken<Response<CheckUsername>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<CheckUsername>>() {
                    @Override
                    public void onResponse(Response<CheckUsername> response) {
                        // Both a success flag and non-null data are needed before the session is
                        // updated.
                        if (response.isSuccess() && (response.getData() != null)) {
                            CheckUsername user = response.getData();
                            UserSession.getInstance().setBirthday(user.getUserName());
                            UserSession.getInstance().setIdCard(user.getIdCardNum());
                            fillAddForm();
                        } else {
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                })
                .errorListener(new VolleyErrorListener())
                .build().send(getRequestTag());
    }

    /**
     * 身份证数字变星号
     */
    private String maskIdCard(String idCard) {

        LogUtil.error("getIdCardWithStar", idCard);
        // Keeps the first six and last four characters with ten stars between, so an 18-character
        // ID becomes 6 + 10 + 4 = 20 characters; the input needs at least six characters or
        // substring throws.
        StringBuilder builder = new StringBuilder();
        String prev = idCard.substring(0, 6);
        String post = idCard.substring(idCard.length() - 4, idCard.length());
        String stars = "**********";
        builder.append(prev);
        builder.append(stars);
        builder.append(post);
        return builder.toString();
    }

    /**
     * Returns the first index whose entry equals bank, or 0 when nothing matches, including a null
     * name; with the bank at position 3 it returns 3.
     */
    private int indexOfItem(String bank, String[] bankList) {
        int index = 0;
        for (int i = 0; i < bankList.length; i++) {
            if (bankList[i].equals(bank)) {
                return i;
            }
        }
        return index;
    }

    private TextView textViewPreview;

    private void bindCardNumberWatcher() {
        editTextBankcardNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Length counts every character in the field, so the 16-character threshold below
                // applies to the raw input.
                int length = s.toString().length();
                // Emptying the field hides the clear icon and detaches the preview, and resets
                // tipShown so the next character attaches it again.
                if (length == 0) {
                    imageviewBankcardClear.setVisibility(View.INVISIBLE);
                    layoutTip.removeView(textViewPreview);
                    tipShown = false;
                } else {
                    imageviewBankcardClear.setVisibility(View.VISIBLE);
                    if (!tipShown) {
                        layoutTip.addView(textViewPreview);
                        tipShown = true;
                    }
                    String mun = formatCardNumber(s.toString());
                    textViewPreview.setText(mun);
                }
                // Sixteen or more characters enable the add button: 15 digits keep it disabled and
                // the sixteenth enables it.
                if (length >= 16) {
                    btnAdd.setEnabled(true);
                } else {
                    btnAdd.setEnabled(false);
                }
            }
        });
    }

    /**
     * Groups the first twelve characters into blocks of four separated by single spaces and
     * appends the rest as one block: "123456" gives "1234 56", and the 19 digits
     * "6222021234567890123" give "6222 0212 3456 7890123".
     */
    private String formatCardNumber(String s) {
        int length = s.length();
        if (length <= 4) {
            return s;
        }
        if (length <= 8) {
            return s.substring(0, 4) + " " + s.substring(4);
        }
        if (length <= 12) {
            return s.substring(0, 4) + " " + s.substring(4, 8) + " " + s.substring(8);
        }
        return s.substring(0, 4) + " " + s.substring(4, 8) + " " + s.substring(8, 12) + " " + s.substring(12);
    }

    /**
     * Either of the two clear icons named here empties the card-number field and hides its clear
     * icon; the text watcher also reacts to the emptied field.
     */
    public void clearListener(View view) {
        if (view.getId() == R.id.imageview_realname_clear) {
            editTextBankcardNumber.setText("");
            imageviewBankcardClear.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.imageview_id_clear) {
            editTextBankcardNumber.setText("");
            imageviewBankcardClear.setVisibility(View.INVISIBLE);
        }
    }

    // 绑定银行卡
    private String bankName;

    private void submitBankCard() {
        // Does nothing until a bank is chosen in BankChooseActivity, since bankName is set only in
        // onActivityResult.
        if (!TextUtils.isEmpty(bankName)) {
            showProgressDialog();
            // Disabled for the duration of the request; the success and failure replies enable it
            // again.
            btnAdd.setEnabled(false);

            String url = null;
            // Status "2" posts to the update path, and any other status to the bind path.
            if (bankStatus.equals("2")) {
                url = ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.UPDATE_BANK_PATH);
            } else {
                url = ApiUrls.buildUrl(ApiUrls.LegacyApiPaths.BIND_BANK_PATH);
            }
            new RequestBuilder()
                    .url(url)
                    .param("token", UserSession.getInstance().getToken())
                    .param("bankNum", editTextBankcardNumber.getText().toString().trim())
                    .param("bankName", bankName)
                    .responseType(new TypeToken<Response<String>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<Response<String>>() {
                        @Override
                        public void onResponse(Response<String> response) {
                            // Everything below, including closing the progress dialog, runs only
                            // for a non-null reply.
                            if (response != null) {
                                dismissProgressDialog();
                                btnAdd.setEnabled(true);
                                if (response.isSuccess()) {
                                    String json = response.getData();
                                    // The data string is read as JSON, and its bankNum and
                                    // bankName fields become the stored values; this local
                                    // bankName hides the field of the same name.
                                    String bankNum = GsonHelper.extractField(json, "bankNum");
                                    String bankName = GsonHelper.extractField(json, "bankName");
                                    UserSession.getInstance().setBankAccount(bankNum);
                                    UserSession.getInstance().setBankName(bankName);
                                    // Reuses the session's card object or creates one, so any
                                    // other fields it already holds are kept.
                                    CheckBankCard bankCard = UserSession.getInstance().getCheckBankCard();
                                    if (bankCard == null) {
                                        bankCard = new CheckBankCard();
                                    }
                                    bankCard.setBankName(bankName);
                                    bankCard.setBankNum(bankNum);
                                    UserSession.getInstance().setCheckBankCard(bankCard);

                                    // start always puts this extra, so the toast-and-finish branch
                                    // serves launches made without start. Action 0 opens withdraw
                                    // and 1 opens recharge, both with request code 0 so this
                                    // screen closes when they return, and any other value stays
                                    // here.
                                    if (getIntent() != null && getIntent().hasExtra("EXTRA_USER_ACTION")) {
                                        int action = getIntent().getIntExtra("EXTRA_USER_ACTION", -1);
                                        if (action == ACTION_WITHDRAW) {
                                            // 跳转到提现界面
                                            Intent intent = new Intent(BankCardManagerActivity.this, WithdrawActivity.class);
                                            startActivityForResult(intent, ACTION_WITHDRAW);
                                        } else if (action == 1) {
                                            // 跳转到充值界面
                                            Intent intent = new Intent(BankCardManagerActivity.this, RechargeActivity.class);
                                            startActivityForResult(intent, ACTION_WITHDRAW);// 跳转到充值页面
                                        }
                                    } else {
                                        ToastHelper.showGravityToast(response.getMsg());
                                        finish();
                                    }
                                } else {
                                    ToastHelper.showGravityToast(response.getMsg());
                                }
                            }
                        }

                    })
                    .errorListener(new VolleyErrorListener() {
                        // Only the progress dialog is dismissed here, after the superclass's
                        // shared error handling.
                        @Override
                        public void onError(VolleyError error) {
                            super.onError(error);
                            dismissProgressDialog();
                        }
                    })
                    .build().send(getRequestTag());
        }
    }

    private ImageView imageviewBankcardClear;
    private ImageView imageViewBankLogo;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The clear icon only empties the field; the watcher then hides the icon and the preview.
        if (id == R.id.imageview_bankcard_clear) {
            editTextBankcardNumber.setText("");
        } else if (id == R.id.btn_add) {
            submitBankCard();
        } else if (id == R.id.tv_bank) {
            startActivityForResult(new Intent(this, BankChooseActivity.class), REQUEST_CHOOSE_BANK);
        }
    }

    /**
     * Request code for BankChooseActivity, distinct from 0 so onActivityResult can tell the two
     * kinds of launch apart.
     */
    public static final int REQUEST_CHOOSE_BANK = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the withdraw or recharge screen; its result code is passed up and this
        // screen closes, whatever that result was.
        if (requestCode == 0) {
            setResult(resultCode);
            finish();
        }

        // Only a RESULT_OK from the chooser updates bankName and the label, so a cancelled chooser
        // keeps the previous choice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_BANK:
                    // This is the only assignment of bankName, the value that submitBankCard
                    // sends.
                    bankName = data.getStringExtra(BankChooseActivity.EXTRA_BANK_NAME);
                    mTvBank.setText(bankName);
                    mTvBank.setTextColor(getResources().getColor(R.color.pure_white));
                    break;
                default:
                    break;
            }
        }
    }


    private ArrayAdapter<String> adapterBank = null;
}
