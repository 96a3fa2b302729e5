/*
 * Lets a logged-in user attach three pictures, held in the reverse, positive and bankcard slots,
 * and pass them to UploadService. It also shows the account name, ID number and bank card number
 * fetched from the server. The Status extra (1 pending, 2 approved, 3 rejected) decides in
 * refreshViewsByStatus which controls are usable, and every call there also requests the pictures
 * uploaded earlier. Those pictures are shown from their URLs, then a background thread replaces
 * each URL with a local cache path. New pictures come from a camera or album dialog through
 * onActivityResult, which stores a local path per slot, and upload progress comes back as local
 * broadcasts that are registered when confirm is pressed and unregistered in onDestroy.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseRequestActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Bankcard;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.model.newmodel.account.AuthImageInfo;
import com.talrivex.magnifier.service.UploadService;
import com.talrivex.magnifier.widget.TitleBar;

import java.io.File;
import java.util.concurrent.ExecutionException;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.FileUtils;
import unnamed.InputViewUtil;
import unnamed.LogUtil;
import unnamed.RequestBuilder;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

/**
 * 身份照片认证 上传
 */
public class AuthIdentityActivity extends BaseRequestActivity<Response<AuthIdentityInfo>>
        implements View.OnClickListener, FileUtils.PhotoCallback {

    /**
     * 上传状态
     */
    private TextView uploadStatusText;
    /**
     * 上传进度条
     */
    private ProgressBar progressBar;
    /**
     * Row holding the upload status text and progress bar; it is hidden again whenever a picture
     * is picked or the form is reset, and shown when the service reports TOTAL_LENGTH.
     */
    private LinearLayout uploadBar;
    /**
     * 身份证反面图片
     */
    private ImageView reversePicView;
    /**
     * 身份证正面图片
     */
    private ImageView positivePicView;
    /**
     * 银行卡正面图片
     */
    private ImageView bankcardPicView;
    /**
     * 身份证反面删除按钮
     */
    private ImageView reverseDropView;
    /**
     * 身份证正面删除按钮
     */
    private ImageView positiveDropView;
    /**
     * 银行卡正面删除按钮
     */
    private ImageView bankcardDropView;
    /**
     * 姓名
     */
    private TextView nameText;
    /**
     * 身份证号码
     */
    private TextView idNumberText;
    /**
     * 银行卡号码
     */
    private TextView bankCardNumberText;
    /**
     * 确认按钮
     */
    private Button confirmButton;
    /**
     * 提示信息
     */
    private TextView tipsText;
    /**
     * 相机拍照保存的图片路径
     */
    private String photoPath;
    /**
     * Per-slot picture location: null when the slot is empty, a server URL set by showAuthImages,
     * a cache file path after DownloadImagesThread, or the local path from loadPickedImage; these
     * three values drive allImagesSelected, hasAnyImage and the upload call.
     */
    private String reversePicPath;
    private String positivePicPath;
    private String bankcardPicPath;
    /**
     * 上传状态
     */
    private String uploadState;
    /**
     * 广播接收器
     *
     * @see #registerUploadReceiver()
     * @see #unregisterUploadReceiver()
     */
    private BroadcastReceiver uploadReceiver;
    /**
     * 当前的认证状态,1已上传等待审核,2审核通过,3审核不通过需重新上传
     */
    private int status;

    /**
     * The screen opens only for a logged-in session, passing the review status that parserIntent
     * reads back; otherwise only a toast is shown.
     */
    public static void start(Context context, int status) {
        if (UserSession.getInstance().isLoggedIn()) {
            Intent intent = new Intent(context, AuthIdentityActivity.class);
            intent.putExtra("Status", status);
            context.startActivity(intent);
        } else {
            ToastHelper.showGravityToast("\u672a\u767b\u5f55");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // photoPath is restored because the activity can be recreated while the camera runs, and
        // loadPickedImage decodes the file at this path when the camera result arrives.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        // Status is parsed before initViews, because initViews ends in refreshViewsByStatus, which
        // branches on it.
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_auth_identity);
        loadBankInfo();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        status = intent.getIntExtra("Status", 0);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View v) {
                // The exit dialog appears only when some slot holds a picture and the last STATE
                // broadcast was "200"; in every other case back finishes at once.
                if (hasAnyImage() && "200".equals(uploadState)) {
                    showExitConfirmDialog();
                } else {
                    finish();
                }
            }
        });
        // 上传状态信息
        uploadStatusText = (TextView) findViewById(R.id.upload_status);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        InputViewUtil.tintProgressBar(progressBar, Color.GREEN);
        uploadBar = (LinearLayout) findViewById(R.id.upload_bar);

        reversePicView = (ImageView) findViewById(R.id.image1);
        positivePicView = (ImageView) findViewById(R.id.image2);
        bankcardPicView = (ImageView) findViewById(R.id.image3);
        reversePicView.setOnClickListener(this);
        positivePicView.setOnClickListener(this);
        bankcardPicView.setOnClickListener(this);

        reverseDropView = (ImageView) findViewById(R.id.drop1);
        positiveDropView = (ImageView) findViewById(R.id.drop2);
        bankcardDropView = (ImageView) findViewById(R.id.drop3);
        reverseDropView.setOnClickListener(this);
        positiveDropView.setOnClickListener(this);
        bankcardDropView.setOnClickListener(this);

        nameText = (TextView) findViewById(R.id.text1);
        idNumberText = (TextView) findViewById(R.id.text2);
        bankCardNumberText = (TextView) findViewById(R.id.text3);

        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        tipsText = (TextView) findViewById(R.id.tv_tips);

        // This also starts loadIdBankPics, so pictures uploaded earlier are requested each time
        // the views are set up.
        refreshViewsByStatus();

    }

    /**
     * 填充用户信息
     */
    private void fillBankInfo(Bankcard bankcard) {
        nameText.setText(bankcard.getUserName());
        idNumberText.setText(bankcard.getIdCardNum());
        bankCardNumberText.setText(bankcard.getBankCardNum());
    }

    /**
     * 加载用户信息
     */
    private void loadBankInfo() {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/getWithdrawBankInfo"))
                .put("token", (Object) UserSession.getInstance().getToken())
                .type(new TypeToken<Response<Bankcard>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<Bankcard>>() {
                    @Override
                    public void onResponse(Response response) {
                        // A body and a success flag are both required; otherwise the three text
                        // views keep whatever the layout gave them.
                        if (response.getData() != null && response.isSuccess()) {
                            Bankcard bankcard = (Bankcard) response.getData();
                            fillBankInfo(bankcard);
                        }
                    }
                })
                .errorListener(new VolleyErrorListener() {
                    @Override
                    public void onError(VolleyError volleyError) {
                        super.onError(volleyError);
                        ToastHelper.showGravityToast("\u7528\u6237\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
                    }
                })
                .build()
                .send(getRequestTag());
    }

    /**
     * 加载身份证,银行卡图片信息
     */
    private void loadIdBankPics() {
        new RequestBuilder()
                .url(ApiUrls.buildUrl("/lt-interface/api/user/qryUserIdBankPic"))
                .put("token", (Object) UserSession.getInstance().getToken())
                .type(new TypeToken<Response<AuthImageInfo>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<Bankcard>>() {
                    @Override
                    public void onResponse(Response response) {
                        if (response.getData() != null && response.isSuccess()) {
                            AuthImageInfo authImageInfo = (AuthImageInfo) response.getData();
                            showAuthImages(authImageInfo);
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
                .send(getRequestTag());
    }

    /**
     * 下载图片到缓存,并返回缓存路径
     */
    private String downloadToCache(String picUrl) {
        // The FutureTarget's get() blocks until Glide has written the file, so this runs only from
        // DownloadImagesThread and not on the main thread.
        FutureTarget<File> futureTarget = Glide.with(this)
                .load(picUrl)
                .downloadOnly(100, 100);
        try {
            File cacheFile = futureTarget.get();
            return cacheFile.getAbsolutePath();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached after an interruption or a failed download, so the caller's slot becomes null
        // and counts as empty.
        return null;
    }

    /**
     * 加载图片
     */
    private void showAuthImages(AuthImageInfo authImageInfo) {
        // A slot is filled only when the server sent its URL. The URL goes straight into the path
        // field, so allImagesSelected can be true before anything is picked locally, and the
        // slot's delete button becomes visible.
        if (authImageInfo.getIdPicReverse() != null) {
            reversePicPath = authImageInfo.getIdPicReverse();
            reverseDropView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(reversePicPath)
                    .error(R.drawable.id_card_front_side)
                    .into(reversePicView);
        }
        if (authImageInfo.getIdPicPositive() != null) {
            positivePicPath = authImageInfo.getIdPicPositive();
            positiveDropView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(positivePicPath)
                    .error(R.drawable.id_card_behind_side)
                    .into(positivePicView);
        }
        if (authImageInfo.getBankcardPic() != null) {
            bankcardPicPath = authImageInfo.getBankcardPic();
            bankcardDropView.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(bankcardPicPath)
                    .error(R.drawable.bank_card_front_side)
                    .into(bankcardPicView);
        }
        // Started after all URLs are stored, so the thread sees every slot that was filled above.
        new DownloadImagesThread().start();

    }

    /**
     * Applies the review status to the views; any other value, such as the default 0, leaves the
     * layout as inflated. Status 1 locks the picture slots and confirm, status 3 keeps confirm
     * enabled so a tap can reset the form, and status 2 replaces the form with a success view.
     */
    private void refreshViewsByStatus() {
        loadIdBankPics();
        if (1 == status) {
            confirmButton.setText(R.string.pending_approval);
            confirmButton.setEnabled(false);
            tipsText.setText(R.string.identity_already_upload_tip);
            // The tips are centred for the pending and rejected states; resetForReupload sets them
            // back to left.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tipsText.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            tipsText.setLayoutParams(layoutParams);

            reversePicView.setClickable(false);
            positivePicView.setClickable(false);
            bankcardPicView.setClickable(false);
        } else if (3 == status) {
            confirmButton.setText(R.string.identity_re_upload_tip);
            confirmButton.setEnabled(true);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tipsText.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            tipsText.setLayoutParams(layoutParams);
            findViewById(R.id.auth_fail).setVisibility(View.VISIBLE);
        } else if (2 == status) {
            findViewById(R.id.tv_auth_identity_success).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        showProgressDialog();
    }

    /**
     * After a request run by the base class succeeds, the status views and the picture request are
     * refreshed again; status itself is not changed here.
     */
    @Override
    public void onRequestSuccess(Response<AuthIdentityInfo> response) {
        super.onRequestSuccess(response);
        dismissProgressDialog();
        //修改状态
        refreshViewsByStatus();
    }

    @Override
    public void onRequestError(VolleyError volleyError) {
        super.onRequestError(volleyError);
        dismissProgressDialog();
    }

    /**
     * 注册广播接收器
     *
     * @see #uploadReceiver
     * @see #unregisterUploadReceiver()
     */
    private void registerUploadReceiver() {
        // Registers at most once per instance, so later confirm taps reuse the same receiver.
        if (null == uploadReceiver) {
            IntentFilter filter = new IntentFilter(
                    "com.magnifier.talrivex.action.relport_progress");
            uploadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The total length makes the upload bar visible and becomes the progress bar's
                    // maximum, cast to int.
                    if (intent.hasExtra("TOTAL_LENGTH")) {
                        long length = intent.getLongExtra("TOTAL_LENGTH", 0l);
                        if (uploadBar != null) {
                            uploadBar.setVisibility(View.VISIBLE);
                        }
                        if (progressBar != null) {
                            progressBar.setMax((int) length);
                        }
                    }

                    if (intent.hasExtra("PROGRESS")) {
                        uploadStatusText.setText("\u4e0a\u4f20\u6210\u529f");
                        showUploadCompleteDialog();
                    }

                    // The state is kept for the back handler; "200" ends in the completion dialog,
                    // and any other value shows the service's MESSAGE in the status text.
                    if (intent.hasExtra("STATE")) {
                        uploadState = intent.getStringExtra("STATE");
                        if ("200".equals(uploadState)) {
                            showUploadCompleteDialog();
                        } else {
                            if (uploadStatusText != null) {
                                uploadStatusText.setText(intent
                                        .getStringExtra("MESSAGE"));
                            }
                        }
                    }
                }
            };
            // The receiver uses LocalBroadcastManager, so it only receives broadcasts sent inside
            // this app's process.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    uploadReceiver, filter);
        }
    }

    /**
     * Pressing the positive button both closes the dialog and finishes the activity.
     */
    private void showUploadCompleteDialog() {
        new AlertDialog.AlertDialogBuilder(this)
                .setMessageRes(R.string.upload_complete_message)
                .setPositiveButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * The negative button leaves the screen; the positive button only dismisses the dialog and
     * keeps the user here.
     */
    private void showExitConfirmDialog() {
        new AlertDialog.AlertDialogBuilder(this)
                .setMessageRes(R.string.identity_auth_not_complete)
                .setNegativeButtonRes(R.string.negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButtonRes(R.string.go_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 广播接收器取消注册
     */
    private void unregisterUploadReceiver() {
        // The null check covers a screen where confirm never started an upload, so no receiver was
        // registered.
        if (uploadReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                    uploadReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1100, 1200 and 1300 are the ones onClick passes to showPickImageDialog, and they
        // map back to the reverse, positive and bankcard slots; cancelled results and other codes
        // are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1100:
                    loadPickedImage(data, reversePicView);
                    break;
                case 1200:
                    loadPickedImage(data, positivePicView);
                    break;
                case 1300:
                    loadPickedImage(data, bankcardPicView);
                    break;
            }
        }
    }

    /**
     * 图片充满ImageView
     */
    private void fitImageXY(ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * 图片按比例大小不裁减居中显示
     */
    private void fitImageCenter(ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * 加载选取或拍照得到的图片
     *
     * @param data      数据
     * @param imageView 图片载体
     */
    private void loadPickedImage(Intent data, ImageView imageView) {
        Bitmap bitmap;
        String picPath = null;
        // The slot's current size is passed as the decode target, so the bitmap is scaled for the
        // view that shows it.
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();

        // Three sources: a result with a Uri (album); the file at photoPath that the camera wrote,
        // set earlier by onPhotoPath, whether the camera returns an Intent without a Uri or none;
        // and, with no such file, the bitmap in the Intent, whose path is not known.
        if (null != data && (null != data.getData() || null == photoPath)) {
            if (null != data.getData()) {
                bitmap = FileUtils.decodeBitmap(this, data.getData(), viewWidth, viewHeight);
                picPath = FileUtils.getPath(this, data.getData());
            } else {
                bitmap = FileUtils.getBitmap(data);
            }
        } else {
            bitmap = FileUtils.decodeBitmap(this.photoPath, viewWidth, viewHeight);
            picPath = FileUtils.resolvePath(this, photoPath);
        }
        // When no bitmap decodes, the slot, its path and confirm stay as they were. A bitmap taken
        // from the Intent leaves picPath null, so for example a picked image with no known path
        // shows in the slot but keeps confirm disabled.
        if (null != bitmap) {
            findViewById(R.id.auth_fail).setVisibility(View.GONE);
            uploadBar.setVisibility(View.INVISIBLE);
            fitImageXY(imageView);
            imageView.setImageBitmap(bitmap);
            switch (imageView.getId()) {
                case R.id.image1:
                    reversePicPath = picPath;
                    reverseDropView.setVisibility(View.VISIBLE);
                    break;
                case R.id.image2:
                    positivePicPath = picPath;
                    positiveDropView.setVisibility(View.VISIBLE);
                    break;
                case R.id.image3:
                    bankcardPicPath = picPath;
                    bankcardDropView.setVisibility(View.VISIBLE);
                    break;
            }
            updateConfirmEnabled();
        }
    }

    /**
     * This runs after every pick and clear, so confirm follows allImagesSelected.
     */
    private void updateConfirmEnabled() {
        confirmButton.setEnabled(allImagesSelected());
    }

    /**
     * A server URL that DownloadImagesThread has not yet replaced also counts as selected.
     */
    private boolean allImagesSelected() {
        return null != reversePicPath &&
                null != positivePicPath &&
                null != bankcardPicPath;
    }

    /**
     * 认证失败要求重新上传时,重置各个控件的状态
     */
    private void resetForReupload() {
        // The path fields are emptied with the views, so only pictures picked after this are
        // sent, and updateConfirmEnabled below disables confirm until all three are set again.
        reversePicPath = null;
        positivePicPath = null;
        bankcardPicPath = null;
        uploadBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);

        reverseDropView.setVisibility(View.GONE);
        positiveDropView.setVisibility(View.GONE);
        bankcardDropView.setVisibility(View.GONE);

        fitImageCenter(reversePicView);
        fitImageCenter(positivePicView);
        fitImageCenter(bankcardPicView);

        reversePicView.setImageResource(R.drawable.id_card_front_side);
        positivePicView.setImageResource(R.drawable.id_card_behind_side);
        bankcardPicView.setImageResource(R.drawable.bank_card_front_side);

        confirmButton.setText(R.string.commit_certificate);
        updateConfirmEnabled();

        tipsText.setText(R.string.auth_identity_tip);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tipsText.getLayoutParams();
        // Left gravity undoes the centring that refreshViewsByStatus applies for statuses 1 and 3.
        layoutParams.gravity = Gravity.LEFT;
        tipsText.setLayoutParams(layoutParams);
    }

    /**
     * True when at least one slot is non-null; only the back handler uses it.
     */
    private boolean hasAnyImage() {
        return null != reversePicPath ||
                null != positivePicPath ||
                null != bankcardPicPath;
    }

    /**
     * A picture slot opens the camera or album chooser with its request code, a drop button clears
     * one slot, and confirm uploads, resets a rejected form, or asks for pictures.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image1:
                showPickImageDialog(1100, this);
                break;
            case R.id.image2:
                showPickImageDialog(1200, this);
                break;
            case R.id.image3:
                showPickImageDialog(1300, this);
                break;
            case R.id.drop1:
                clearReversePic();
                break;
            case R.id.drop2:
                clearPositivePic();
                break;
            case R.id.drop3:
                clearBankcardPic();
                break;
            case R.id.confirm:
                LogUtil.error("------->\u8bf7\u9009\u62e9\u7167\u7247");
                // The receiver is registered before UploadService starts, so the service's
                // broadcasts have a listener. If status is 3 and some slot is still empty, for
                // example right after a rejection, the first tap resets the form instead.
                if (allImagesSelected()) {
                    reverseDropView.setVisibility(View.INVISIBLE);
                    positiveDropView.setVisibility(View.INVISIBLE);
                    bankcardDropView.setVisibility(View.INVISIBLE);
                    registerUploadReceiver();
                    // 上传图片
                    UploadService.start(this, reversePicPath,
                            positivePicPath, bankcardPicPath);
                } else if (3 == status) {
                    resetForReupload();
                } else {
                    ToastHelper.showGravityToast("\u8bf7\u9009\u62e9\u7167\u7247");
                }
                break;
        }
    }

    /**
     * A clear restores the slot's placeholder with FIT_CENTER, hides its delete button and the
     * failure notice, empties the path and re-checks confirm.
     */
    private void clearReversePic() {
        fitImageCenter(reversePicView);
        reversePicView.setImageResource(R.drawable.id_card_front_side);
        reverseDropView.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        reversePicPath = null;
        updateConfirmEnabled();
    }

    /**
     * These are the same steps as clearReversePic, applied to the positive slot.
     */
    private void clearPositivePic() {
        fitImageCenter(positivePicView);
        positivePicView.setImageResource(R.drawable.id_card_behind_side);
        positiveDropView.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        positivePicPath = null;
        updateConfirmEnabled();
    }

    /**
     * These are the same steps again, applied to the bankcard slot.
     */
    private void clearBankcardPic() {
        fitImageCenter(bankcardPicView);
        bankcardPicView.setImageResource(R.drawable.bank_card_front_side);
        bankcardDropView.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        bankcardPicPath = null;
        updateConfirmEnabled();
    }

    /**
     * Only the camera choice receives the PhotoCallback, through which FileUtils reports in
     * onPhotoPath where the photo will be written; the album result is read from its Uri in
     * loadPickedImage.
     */
    private void showPickImageDialog(final int requestCode, final FileUtils.PhotoCallback listener) {
        new AlertDialog.AlertDialogBuilder(this)
                .setMessage("\u62cd\u7167\u6216\u4ece\u76f8\u518c\u9009\u53d6?")
                .setNegativeButton("\u62cd\u7167", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        FileUtils.takePhoto(AuthIdentityActivity.this, requestCode, listener);
                    }
                })
                .setPositiveButton("\u76f8\u518c", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        FileUtils.pickFromAlbum(AuthIdentityActivity.this, requestCode);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onPhotoPath(String photoPath) {
        // This is set before the camera result arrives and is saved in onSaveInstanceState, and
        // loadPickedImage decodes this file when the result has no Uri.
        this.photoPath = photoPath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here keeps the receiver from outliving the activity.
        unregisterUploadReceiver();
    }

    /**
     * 下载图片线程
     */
    public class DownloadImagesThread extends Thread {

        /**
         * Log前缀
         */
        private static final String LOG_TAG = "My Thread ===> ";

        /**
         * Each non-null slot is replaced in turn by its cached file path, or by null when the
         * download fails.
         */
        @Override
        public void run() {
            if (reversePicPath != null) {
                reversePicPath = downloadToCache(reversePicPath);
            }

            if (positivePicPath != null) {
                positivePicPath = downloadToCache(positivePicPath);
            }

            if (bankcardPicPath != null) {
                bankcardPicPath = downloadToCache(bankcardPicPath);
            }
        }
    }
}
