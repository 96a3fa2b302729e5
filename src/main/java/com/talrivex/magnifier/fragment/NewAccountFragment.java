/*
 * Shows the signed-in user's account page: nickname, signature, avatar, account balances, an
 * unread-feedback dot, and entry points to account, fund, password, chat and logout screens. Views
 * are filled from the UserSession singleton and from token-bearing RequestBuilder calls, which run
 * on resume and when the tab whose code is 3 is selected; responses write their results back into
 * UserSession as well as into the views. One ButterKnife click handler routes every tap and checks
 * the cash-account flag before money actions. Changing the avatar chains camera or gallery, a crop
 * activity, a JPEG temp file and a worker-thread upload, whose result comes back through
 * uploadHandler to save the new URL and reload the picture.
 */
package com.talrivex.magnifier.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MsgCenterActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.profile.ChangeNicknameActivity;
import com.talrivex.magnifier.activity.account.profile.ChangePwdActivity;
import com.talrivex.magnifier.activity.account.profile.ChangeSignatureActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.RechargeConfig;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.view.CircleImageView;
import com.meiqia.meiqiasdk.util.MQConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AccountStatusFlow;
import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.TextHelper;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import unnamed.CollectionUtil;
import unnamed.FileUtils;
import unnamed.HolidayPrefs;
import unnamed.HttpUtil;
import unnamed.LogUtil;
import org.jetbrains.annotations.NotNull;
import unnamed.PhotoSelectPopupWindow;
import unnamed.PriceFormatter;
import unnamed.QqUtils;
import unnamed.QrCodeDialog;
import unnamed.RequestBuilder;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class NewAccountFragment extends BaseMainFragment {

    @BindView(R.id.token_share)
    Button shareToken;

    public static final int REQUEST_NEW_ACCOUNT = 901;
    private static final int REQUEST_STORAGE_PERMISSION = 153; // 客服的权限Code

    /**
     * Tab code for this page, used both by the switchTab call in onCreate and as the filter in
     * onTabSelected; it is static and not final, so changing it affects every instance.
     */
    private static int initialLoadCode = 3;

    /**
     * View组件
     */
    @BindView(R.id.tv_simulated_practice)
    TextView mTvUserSignature;

    @BindView(R.id.qr_code)
    ImageView qrCode;
    @BindView(R.id.nickname)
    LinearLayout nickname;
    @BindView(R.id.signature)
    LinearLayout signature;
    @BindView(R.id.open_account)
    LinearLayout open_account;
    @BindView(R.id.bank_card)
    LinearLayout bank_card;
    @BindView(R.id.rl_about_us)
    RelativeLayout rlAboutUs;
    @BindView(R.id.capital_detail)
    LinearLayout capital_detail;
    @BindView(R.id.modify_password)
    LinearLayout modify_password;
    @BindView(R.id.about_us)
    LinearLayout about_us;
    @BindView(R.id.iv_customer_service)
    ImageView iv_customer_service;
    @BindView(R.id.btn_logout)
    Button btn_logout;
    @BindView(R.id.iv_head_picture)
    CircleImageView mHeadPicture;
    @BindView(R.id.iv_head_picture_empty)
    CircleImageView mHeadPictureEmpty;
    @BindView(R.id.tv_account)
    TextView mTvAccount;
    @BindView(R.id.ll_account)
    RelativeLayout linearLayoutAccount;
    @BindView(R.id.symbol_account)
    TextView mSymbolAccount;
    @BindView(R.id.tv_simulation)
    TextView tvGotoSimulation;
    @BindView(R.id.tv_nickname)
    TextView mNickName;
    @BindView(R.id.tv_nickname_empty)
    TextView mNickNameEmpty;
    /**
     * Receives the session signature from updateUserInfo, cut to 15 characters plus an ellipsis
     * when it is long.
     */
    @BindView(R.id.tv_signature)
    TextView mUserSignature;
    @BindView(R.id.ll_account_acc_opened)
    LinearLayout linearLayoutAccountAccOpened;
    /**
     * Hidden and replaced by linearLayoutAccountAccOpened as soon as any account list arrives,
     * even one without a cash account.
     */
    @BindView(R.id.empty)
    View linearLayoutAccountUnOpenAcc;
    @BindView(R.id.btn_goto_open_acc)
    Button btnGotoOpenAcc;
    @BindView(R.id.rl_simulated_practice)
    RelativeLayout mSimulatedPractice;

    @BindView(R.id.rl_account)
    RelativeLayout mAccount;

    /**
     * Unread-feedback dot: shown only when the feedback request reports a replyNum above zero,
     * hidden on every other outcome including network errors.
     */
    @BindView(R.id.v_no_read)
    View mViewNoReadFeedback;

    /**
     * ll的布局
     */
    @BindView(R.id.ll_0)
    LinearLayout ll0;

    @BindView(R.id.ll_1)
    LinearLayout ll1;

    @BindView(R.id.ll_2)
    LinearLayout ll2;
    @BindView(R.id.rl_2)
    RelativeLayout rl2;
    @BindView(R.id.ll_3)
    LinearLayout ll3;
    @BindView(R.id.rl_3)
    RelativeLayout rl3;

    /**
     * 头像Bitmap，也用于二维码对话框
     */
    private Bitmap headBitmap;

    private Button actionButton;

    /**
     * 上传图片
     */
    private PhotoSelectPopupWindow avatarPopup;
    /**
     * The only photo state kept across recreation, through onSaveInstanceState and onCreate; the
     * camera result branch needs just this URI, while photoFile and photoPath are set again in the
     * crop step.
     */
    private Uri photoUri;
    private File photoFile;
    private String photoPath;
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int REQUEST_CAMERA = 10000;
    private static final int REQUEST_PICK_IMAGE = 10001;
    private static final int REQUEST_CROP_IMAGE = 10002;

    /**
     * Starts as the literal "empty" and is replaced by the URL of the last cash account seen in
     * showAccountList.
     */
    private String accountUrl = "empty";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output URI when the activity was recreated while the camera app was
        // in front, so the REQUEST_CAMERA result can still find the photo.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        switchTab(initialLoadCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    public void onTabSelected(int loadCode) {
        // Other tab codes are ignored; selecting this tab reloads profile text, account list,
        // finances and the feedback dot.
        if (loadCode == initialLoadCode) {
            updateUserInfo();
            loadAccountList();
            loadUserAmount();//获取财务流水
            loadFeedbackStatus();
            // 延迟300毫秒后订阅，回调中不做处理
            observable.delay(300L, TimeUnit.MILLISECONDS).subscribe(new Observer() {
                @Override
                public void onSubscribe(@NotNull Disposable disposable) {
                }

                @Override
                public void onNext(@NotNull Object o) {
                }

                @Override
                public void onError(@NotNull Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_account_new, container, false);
        ButterKnife.bind(this, v);
        // Needs the views bound by ButterKnife first, because it writes straight into mHeadPicture
        // and mHeadPictureEmpty.
        refreshHeadPicture();
        // Runs the click dispatcher once with the inflated root view; it acts only if the root's
        // id equals one of the case labels.
        onViewClick(v);

        // 创建相机选择选专框
        avatarPopup = new PhotoSelectPopupWindow(getActivity());
        avatarPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Listeners can only be attached after avatarPopup exists, so this call must stay after
        // its construction.
        setupPopupListeners();
        return v;
    }

    /**
     * 按钮事件
     */
    private void setupPopupListeners() {
        avatarPopup.setOnTakePhotoListener(new PhotoSelectPopupWindow.OnPhotoOptionListener() {
            @Override
            public void onClick() {
                // Taking a photo goes through onCloseAll, which launches the camera with a file to
                // write into.
                onCloseAll();
            }
        });
        avatarPopup.setOnAlbumListener(new PhotoSelectPopupWindow.OnPhotoOptionListener() {
            @Override
            public void onClick() {
                // Gallery pick: the result comes back as REQUEST_PICK_IMAGE with the chosen
                // image's URI in data.getData().
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*"); // 查看类型
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
    }

    /**
     * 打开相机
     */
    protected void onCloseAll() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // Makes a fresh temp file and a shareable URI for it; the camera writes the full image
            // there via EXTRA_OUTPUT, so its result intent may carry no data.
            photoFile = FileUtils.createTempImageFile();
            photoPath = photoFile.getAbsolutePath();
            photoUri = FileUtils.shareableUri(getActivity(), photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } catch (IOException e) {
            // If the temp file cannot be created, the stack trace is printed and no camera is
            // launched.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming refreshes profile text, accounts and the feedback dot, but not the finance
        // data, which is loaded only on tab selection.
        updateUserInfo();
        loadAccountList();
        loadFeedbackStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The annotation lists raw resource ids while the switch below compares against R.id
     * constants; a click acts only when its id equals a case label, and an unmatched id leaves the
     * switch without effect.
     */
    @OnClick({2131297057, 2131297041, 2131297052, 2131297040, 2131296819, 2131296687, 2131297528, 2131297606,
            2131296815, 2131296816, 2131297107, 2131296817, 2131296818, 2131296906, 2131297038, 2131297039, 2131296924,
            2131296406, 2131296330, 2131296882, 2131296269, 2131297377, 2131296375, 2131296785, 2131296995, 2131296369,
            2131296678, 2131297363})
    void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.layout_user_info:
            case R.id.iv_head_picture_empty:
                // The avatar picker popup is anchored to the activity's decor view, so it overlays
                // the whole window.
                avatarPopup.showAnimated(getActivity().getWindow().getDecorView());
                break;
            case R.id.nickname:
                startActivity(new Intent(getActivity(), ChangeNicknameActivity.class));
                break;
            case R.id.rl_account:
                // With a cash account this tap does nothing; without one it shows the activation
                // dialog.
                if (!UserSession.getInstance().hasCashAccount()) {
                    // 无资金账户开户
                    showActivateAccountDialog();
                }
                break;
            case R.id.btn_goto_open_acc:
                // 无资金账户开户
                AccOpenActivity.start(getActivity());
                break;
            case R.id.signature:
                startActivity(new Intent(getActivity(), ChangeSignatureActivity.class));
                break;
            case R.id.rl_msg:
                QqUtils.startChat(getActivity(), getString(R.string.service_qq));
                break;
            case R.id.qr_code:
                new QrCodeDialog(getActivity(), headBitmap).show();
                break;
            case R.id.open_account:
                WebActivity.openIdentification(getActivity());
                break;
            case R.id.rl_2:
            case R.id.ll_2:
                // Money-in page opens only for users with a cash account; others get the
                // activation dialog instead.
                if (UserSession.getInstance().hasCashAccount()) {
                    WebActivity.openMoneyIn(getActivity());
                } else {
                    showActivateAccountDialog();
                }
                break;
            case R.id.rl_3:
            case R.id.ll_3:
                if (UserSession.getInstance().hasCashAccount()) {
                    // Casts the host to BaseActivity, so this fragment must live in a BaseActivity
                    // or the tap throws ClassCastException.
                    new AccountStatusFlow((BaseActivity) getActivity()).start();
                } else {
                    showActivateAccountDialog();
                }
                break;
            case R.id.bank_card:
                // Without a cash account this goes straight to account opening rather than showing
                // the dialog used by the other money actions.
                if (UserSession.getInstance().hasCashAccount()) {
                    WebActivity.openBnakCardManager(getActivity());
                } else {
                    openAccountOpening();
                }
                break;
            case R.id.ll_0:
                WebActivity.openTaskCenter(getActivity());
                break;
            case R.id.rl_about_us:
                MsgCenterActivity.start(getContext());
                break;
            case R.id.ll_1:
                // checkLoggedIn tests the cash-account flag, not the login state, and shows the
                // activation dialog itself when it returns false.
                if (checkLoggedIn())
                    WebActivity.openPromote(getActivity());
                break;
            case R.id.capital_detail:
                WebActivity.openFundDetail(getActivity());
                break;
            case R.id.transaction_detail:
                WebActivity.openFundD(getActivity());
                break;
            case R.id.modify_password:
                // The password screen opens only when a non-empty telephone copy is in the
                // session; otherwise the tap does nothing.
                if (UserSession.getInstance().getTelephoneCopy() != null && UserSession.getInstance().getTelephoneCopy().length() > 0) {
                    ChangePwdActivity.start(getActivity());
                }
                break;
            case R.id.about_us:
                WebActivity.openAboutUs(getActivity());
                break;
            // 在线客服
            case R.id.iv_customer_service:
                openCustomerService();

                break;
            case R.id.token_share:
                // Puts the current session token on the clipboard and confirms with a toast.
                copyToken(UserSession.getInstance().getToken());
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
        }
    }

    private void copyToken(String token) {
        TextHelper.copyToClipboard(getActivity(), token);
        Toast.makeText(getActivity(), "Token已经复制，请直接粘贴", Toast.LENGTH_SHORT).show();
    }

    private void openAccountOpening() {
        AccOpenActivity.start(getActivity());
    }

    /**
     * 退出登陆
     */
    private void showLogoutDialog() {
        // Confirming passes false for isLaunchedBySessionExpired, so logout leaves the host
        // activity running; cancel only dismisses.
        showDialog(R.string.quest_remove_login, R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout(getActivity(), false);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, false);
    }

    /**
     * Clears the session before anything else, then opens login and broadcasts the logout action
     * through the application context; the given activity is finished only when the logout came
     * from an expired session.
     */
    public void logout(Activity activity, boolean isLaunchedBySessionExpired) {
        UserSession.getInstance().clearSession();
        LoginActivity.start(activity);
        activity.getApplication().sendBroadcast(new Intent("com.talrivex.magnifier.action.logout"));
        if (isLaunchedBySessionExpired) {
            activity.finish();
        }
    }

    /**
     * 打开客服界面
     */
    private void openCustomerService() {
        // 请求权限
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The permission request goes through the host activity, so its answer reaches the
            // activity's callback, not this fragment; this tap does not open the chat after a
            // grant.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        } else {
            startCustomerService();
        }

    }

    /**
     * 开启在线客服系统
     */
    private void startCustomerService() {
        MQConfig.f = true;
        // The chat screen receives the session nickname under the "name" key through the SDK's
        // MQIntentBuilder.
        HashMap<String, String> info = new HashMap<>();
        info.put("name", UserSession.getInstance().getNickName());
        MQIntentBuilder builder = new MQIntentBuilder(getActivity());
        Intent intent = builder.setParams(info).build();
        startActivity(intent);
    }

    /**
     * 检测是否已开通资金账户，未开通时提示开户
     *
     * @return
     */
    private boolean checkLoggedIn() {
        // Returns true when a cash account exists; otherwise shows the activation dialog and
        // returns false.
        if (UserSession.getInstance().hasCashAccount()) {
            return true;
        } else {
            showActivateAccountDialog();
            return false;
        }
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        UserSession session = UserSession.getInstance();
        mNickName.setText((session.getNickName()));
        mNickNameEmpty.setText((session.getNickName()));
        // An empty or null signature shows the edit-signature prompt instead.
        if (TextUtils.isEmpty(session.getPersonSign())) {
            mUserSignature.setText((R.string.edit_signature));
        } else {
            String userSignature = session.getPersonSign();
            // A signature of 15 characters or more is cut to its first 15 plus "...": a
            // 20-character one shows 15 characters and the ellipsis, and one of exactly 15 also
            // gains the ellipsis.
            if (userSignature.length() >= 15) {
                userSignature = userSignature.substring(0, 15) + "...";
            }
            mUserSignature.setText(userSignature);
        }
    }

    public void refreshHeadPicture() {
        // When logged out nothing changes, so both avatar views keep whatever image they already
        // had.
        if (isLoggedIn()) {
            if (!TextUtils.isEmpty(UserSession.getInstance().getHeadPicture())) {
                loadHeadPicture();
            } else {
                // No avatar URL: both views show the default head drawable with the border
                // removed.
                mHeadPicture.setImageResource(R.drawable.ic_head);
                mHeadPicture.setBorderWidth(0);
                mHeadPictureEmpty.setImageResource(R.drawable.ic_head);
                mHeadPictureEmpty.setBorderWidth(0);
            }
        }
    }

    /**
     * 加载头像
     */
    public void loadHeadPicture() {
        // Adds a 5-pixel white border to both views before the image arrives; the no-avatar branch
        // of refreshHeadPicture sets it back to zero.
        mHeadPictureEmpty.setBorderColor(getResources().getColor(R.color.app_main_white));
        mHeadPictureEmpty.setBorderWidth(5);
        mHeadPicture.setBorderColor(getResources().getColor(R.color.app_main_white));
        mHeadPicture.setBorderWidth(5);
        // Disk and memory caches are both bypassed, so each call fetches the URL again and a new
        // avatar stored at the same address is shown.
        Glide.with(this)
                .load(UserSession.getInstance().getHeadPicture())
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        setHeadBitmap(resource, glideAnimation);
                    }

                    public void setHeadBitmap(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // headBitmap stays null until the first load finishes, so the QR dialog
                        // can be handed null before that.
                        // A copy, because Glide takes its own bitmap back into its pool.
                        headBitmap = bitmap.copy(bitmap.getConfig(), false);
                        mHeadPicture.setImageBitmap(headBitmap);
                        mHeadPictureEmpty.setImageBitmap(headBitmap);
                    }
                });
    }

    /**
     * 从server上获取用户财务数据
     */
    private void loadUserAmount() {
        // Skipped when logged out, because the request needs the session token.
        if (isLoggedIn()) {
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserAmt"))
                    .param("token", UserSession.getInstance().getToken())
                    .responseType(new TypeToken<Response<UserFinances>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<Response<UserFinances>>() {
                        @Override
                        public void onResponse(Response<UserFinances> response) {
                            // Ignores responses that arrive after the fragment has been detached.
                            if (isAdded()) {
                                if (response.isSuccess() && response.getData() != null) {
                                    UserFinances userFinances = response.getData();
                                    // Finance data is only stored in the session here; this method
                                    // updates no view.
                                    UserSession.getInstance().setUserFinances(userFinances);
                                }
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener())
                    .build()
                    .tag(getSimpleName());
        }
    }

    private void loadAccountList() {
        if (isLoggedIn()) {
            new RequestBuilder()
                    .url(ApiUrls.buildUrl("/lt-interface/api/user/getUserHomePage"))
                    .param("token", UserSession.getInstance().getToken())
                    .responseType(new TypeToken<ListResponse<AccountInfoListModel>>() {
                    }.getType())
                    .listener(new Callbacks.ResponseListener<ListResponse<AccountInfoListModel>>() {
                        @Override
                        public void onResponse(ListResponse<AccountInfoListModel> response) {
                            // Failures and empty lists leave the views and the session account
                            // list as they were.
                            if (response.isSuccess() && response.hasData()) {

                                showAccountList(response.getData());
                            }
                        }
                    })
                    .errorListener(new VolleyErrorListener())
                    .build()
                    .tag(getSimpleName());
        }
    }

    private void showAccountList(List<AccountInfoListModel> data) {
        // The list is passed to addAccOpenItemNoCash before it is stored in the session and looped
        // over, so the loop sees whatever that call leaves in it.
        AccountInfoListModel.addAccOpenItemNoCash(data);
        UserSession.getInstance().setAccountList(data);
        // The opened-account layout is shown before the loop, so it appears even when no cash
        // account is in the list.
        linearLayoutAccountAccOpened.setVisibility(View.VISIBLE);
        linearLayoutAccountUnOpenAcc.setVisibility(View.GONE);

        // Each score account writes its amount to mTvUserSignature and each cash account writes to
        // mTvAccount and accountUrl, so with several of a kind the last one wins; e.g. a list of
        // score, cash, cash leaves the second cash account's amount and URL.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isScoreAcc()) {
                mTvUserSignature.setText(PriceFormatter.formatGroupedTruncated(data.get(i).getAmt()));
            } else if (data.get(i).isCashAcc()) {
                linearLayoutAccountAccOpened.setVisibility(View.VISIBLE);
                linearLayoutAccountUnOpenAcc.setVisibility(View.GONE);
                mTvAccount.setText(PriceFormatter.formatGroupedTruncated(data.get(i).getAmt()));
                accountUrl = data.get(i).getUrl();
            }
        }
    }

    /**
     * 获取反馈是否有未读消息
     */
    private void loadFeedbackStatus() {
        // Unlike the other loads this is neither gated on login nor given the token.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/feedback/replyYes"))
                .responseType(new TypeToken<Response<JsonObject>>() {
                }.getType())
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mViewNoReadFeedback.setVisibility(View.GONE);
                    }
                })
                .listener(new Callbacks.ResponseListener<Response<JsonObject>>() {
                    @Override
                    public void onResponse(Response<JsonObject> response) {
                        if (response.isSuccess() && response.hasData()) {
                            // Reads replyNum from the JSON data; any count above zero shows the
                            // dot, zero or less hides it.
                            int data = response.getData().get("replyNum").getAsInt();
                            if (data > 0) {
                                mViewNoReadFeedback.setVisibility(View.VISIBLE);
                            } else {
                                mViewNoReadFeedback.setVisibility(View.GONE);
                            }
                        } else {
                            mViewNoReadFeedback.setVisibility(View.GONE);
                        }
                    }
                })
                .build()
                .tag(getSimpleName());

    }

    /**
     * 加载冲值渠道
     */
    private void loadRechargeConfig() {
        // Keeps the tag URL of the first recharge config entry in HolidayPrefs, writing it only
        // when it differs from the stored value.
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/rechargeConfig"))
                .param("token", UserSession.getInstance().getToken())
                .responseType(new TypeToken<Response<RechargeConfig>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<RechargeConfig>>() {
                    @Override
                    public void onResponse(Response<RechargeConfig> response) {
                        if (response.isSuccess() && response.hasData()) {
                            if (CollectionUtil.isNotEmpty(response.getData().getConfigList())) {
                                LogUtil.error("RechargeConfig------------" + response.getData().getConfigList().get(0).getTagUrl());
                                // Only the first entry of the config list is read; an empty or
                                // missing list changes nothing.
                                if (!response.getData().getConfigList().get(0).getTagUrl().equals(HolidayPrefs.getInstance().getTagUrl())) {
                                    HolidayPrefs.getInstance().setTagUrl(response.getData().getConfigList().get(0).getTagUrl());
                                }
                            }
                        }
                    }
                })
                .errorListener(new VolleyErrorListener())
                .build()
                .tag(this.getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or crop, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (REQUEST_PICK_IMAGE == requestCode) {
                if (data != null && data.getData() != null) { // 非拍照照片时
                    cropImage(data.getData());
                }
            } else if (REQUEST_CAMERA == requestCode) {
                // When the camera wrote to EXTRA_OUTPUT the intent usually carries no URI, so the
                // saved photoUri is cropped instead.
                if (data == null || data.getData() == null) { // 拍照照片时
                    cropImage(photoUri);
                } else {
                    cropImage(data.getData());
                }
            } else if (REQUEST_CROP_IMAGE == requestCode) {
                if (data != null && data.getParcelableExtra("data") != null) {
                    try {
                        // A new temp file is created for the cropped image rather than reusing the
                        // camera file.
                        photoFile = FileUtils.createTempImageFile();
                        photoPath = photoFile.getAbsolutePath();
                        // Because cropImage sets "return-data", the cropped picture comes back as
                        // a Bitmap in the "data" extra rather than as a file; a crop app that
                        // sends none is ignored above.
                        Bitmap b = data.getParcelableExtra("data");
                        FileOutputStream out = new FileOutputStream(photoFile);
                        // JPEG at quality 100, so the 300 by 300 crop is stored with the least
                        // compression loss.
                        if (b.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                            out.flush();
                            out.close();
                        }
                        // The bitmap is no longer needed once written, since the upload reads the
                        // file.
                        if (!b.isRecycled()) {
                            b.recycle();
                        }
                        // Must be set before the thread starts, because uploadPhotoTask reads this
                        // field, not a parameter.
                        uploadPhotoPath = photoPath;
                        // 上传头像
                        new Thread(uploadPhotoTask).start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 裁剪图片
    private void cropImage(Uri uri) {
        // A null URI, for instance a camera result after photoUri was lost, starts no crop.
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // Asks the crop activity for a square 1:1 selection scaled to 300 by 300 pixels.
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", true);
            intent.putExtra("noFaceDetection", true);
            // Lets the crop activity read a content URI that this app owns, such as the camera
            // file's shareable URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CROP_IMAGE);
        }
    }

    // 修改头像
    private String uploadPhotoPath;
    /**
     * Runs on the thread started in onActivityResult and posts the file at uploadPhotoPath with
     * the token and device model to the avatar endpoint.
     */
    Runnable uploadPhotoTask = new Runnable() {
        @Override
        public void run() {
            String address = ApiUrls.buildUrl("/lt-interface/fileUploadapi/lt-interface/api/user/updateUserHeadPic");
            HashMap<String, Object> map = new HashMap<>();
            map.put("token", UserSession.getInstance().getToken());
            map.put("deviceModel", Build.MODEL);
            // This runs on a worker thread, so the upload blocks here and every toast is posted
            // back through uploadHandler, which needs no activity.
            map.put("photoFile", new File(uploadPhotoPath));
            // Stays null if the request throws IOException, which then falls to the generic error
            // toast below.
            String response = null;
            try {
                response = HttpUtil.postRequest(address, map);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An empty body or the literal text "null" counts as a failed upload.
            if (!TextUtils.isEmpty(response) && !("null".equalsIgnoreCase(response))) {
                Gson gson = new Gson();
                final Response response1;
                try {
                    response1 = gson.fromJson(response, new TypeToken<Response<String>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    // A body that is not JSON, such as an error page, is a failed upload too.
                    uploadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showGravityToastRes(R.string.portraitserror);
                        }
                    });
                    return;
                }
                // Any unsuccessful response shows the server's own message rather than the generic
                // error.
                if (response1.isSuccess()) {
                    LogUtil.error("uploadPhoto", "uploadPhoto: " + response1 + "上传图片的线程");
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();// 存放数据
                    b.putString("value", "ok");
                    b.putString("url", (String) response1.getData());
                    msg.setData(b);
                    // 保存新头像地址
                    updatePortraitUrl((String) response1.getData());
                    // Sent after updatePortraitUrl so that refreshHeadPicture, run by the handler,
                    // reads the new URL from the session.
                    uploadHandler.sendMessage(msg);
                } else {
                    uploadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showGravityToast(response1.getMsg());
                        }
                    });
                }
            } else {
                uploadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showGravityToastRes(R.string.portraitserror);
                    }
                });
            }
        }
    };


    /**
     * Created with the no-argument constructor, so it is tied to the looper of the thread that
     * builds the fragment, and both the posted toasts and handleMessage run there.
     */
    Handler uploadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();

            // Only messages whose "value" is "ok" are acted on, and only while the fragment is
            // attached; uploadPhotoTask sends no other kind.
            if (b.getString("value").equals("ok") && isAdded()) {
                Log.e("handleMessage", "handleMessage: " + b.getString("url"));
                // Reloads the avatar from the URL just saved in the session, which also replaces
                // headBitmap for the QR dialog.
                refreshHeadPicture();
                ToastHelper.showGravityToastRes(R.string.portraitsture);
                // Broadcasts the update_portrait action so receivers elsewhere in the app can
                // reload the avatar.
                getActivity().sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.update_portrait"));
            }
        }
    };

    private void updatePortraitUrl(final String url) {
        // Saving right after setting writes the new avatar URL through the session's save, not
        // only to memory.
        UserSession.getInstance().setHeadPicture(url);
        UserSession.getInstance().save();
    }

    @Override
    public void onDestroy() {
        // recycle bitmap
        if (headBitmap != null && !headBitmap.isRecycled()) {
            // headBitmap is this fragment's own copy, so recycling it leaves the bitmap Glide
            // pooled untouched.
            headBitmap.recycle();
        }
        super.onDestroy();
    }
}
