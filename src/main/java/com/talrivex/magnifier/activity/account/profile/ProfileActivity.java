/*
 * Shows the signed-in user's profile and lets them change their avatar, open the nickname,
 * signature, password, bank-card and account screens, log out and, for staff, switch the server
 * area. The avatar flow runs takePhoto or the album picker, then cropImage, then onActivityResult,
 * which writes the cropped bitmap to a file. uploadTask then posts that file on a background
 * thread, and messageHandler reloads the avatar on the main thread. UserSession is the shared
 * state: its token, head picture URL and profile fields are read throughout, and saveAvatarUrl and
 * logout write to it. An area button saves a new Environment and then logs the user out.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.local.Environment;
import com.talrivex.magnifier.model.newmodel.local.OnlineEnvironment;
import com.talrivex.magnifier.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.AppInfoUtils;
import unnamed.TextHelper;
import com.talrivex.magnifier.activity.account.AccOpenActivity;
import android.support.v4.content.ContextCompat;
import unnamed.FileUtils;
import unnamed.HttpUtil;
import unnamed.LogUtil;
import unnamed.PasswordHasher;
import unnamed.PhotoSelectPopupWindow;
import unnamed.QrCodeDialog;
import unnamed.ToastHelper;
import unnamed.UserSession;

public class ProfileActivity extends BaseActivity implements FileUtils.FileCallback {

    /**
     * Intent extra key that startWithRefresh puts with a boolean value.
     */
    private static final String REFRESH_WEB_KEY = "refresh_web";

    /**
     * Request codes for the camera, the album picker and the crop screen; onActivityResult tells
     * the three results apart by them.
     */
    private static final int REQUEST_CAPTURE = 10000;

    private static final int REQUEST_PICK = 10001;

    private static final int REQUEST_CROP = 10002;

    /**
     * Local path of the last cropped avatar file, set in onActivityResult just before uploadTask
     * starts, which reads it to build the upload.
     */
    private String avatarPath;

    /**
     * The "URL" extra from startWithUrl; null or "empty" makes the open-account row go to
     * gotoLogin instead of the account home.
     */
    private String url;

    private Button shareTokenButton;

    /**
     * A URL value of "empty", or no URL as from startWithRefresh and startWithUpdate, sends the
     * open-account row to gotoLogin. Any other value opens the account home.
     */
    public static void startWithUrl(Activity activity, String url) {
        activity.startActivity(new Intent(activity, ProfileActivity.class)
                .putExtra("URL", url));
    }

    public static void startWithRefresh(Activity activity, boolean refresh) {
        Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra(REFRESH_WEB_KEY, refresh);
        activity.startActivity(intent);
    }

    /**
     * Wraps a bundle holding the caller's flag set to true under the "UPDATE" extra;
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing instance in the task come forward, with the
     * activities above it cleared.
     */
    public static void startWithUpdate(Context context, String flag) {
        Intent intent = new Intent(context, ProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(flag, true);
        intent.putExtra("UPDATE", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private Bitmap avatarBitmap;

    private CircleImageView avatarView;

    /**
     * Content URI given to the camera as EXTRA_OUTPUT; if the camera returns no data, the crop
     * step falls back to it.
     */
    private Uri photoUri;

    /**
     * Path and file of the last image created by takePhoto or by the crop step; both are
     * overwritten on each use.
     */
    private String photoPath;

    private File photoFile;

    private PhotoSelectPopupWindow photoPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // photoUri is restored here, so a capture result can still be cropped if the activity was
        // recreated while the camera app was open.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.activity_profile);
        this.url = getIntent().getStringExtra("URL");
        this.initViews();
        this.setupPhotoPopup();
    }

    /**
     * Saves photoUri, the one piece of the capture flow that must survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * photoPopup is created in initViews, so this must run after it or photoPopup is still null
     * here.
     */
    private void setupPhotoPopup() {
        photoPopup.setOnTakePhotoListener(new PhotoSelectPopupWindow.OnPhotoOptionListener() {
            @Override
            public void onClick() {
                takePhoto();
            }
        });
        photoPopup.setOnAlbumListener(new PhotoSelectPopupWindow.OnPhotoOptionListener() {
            @Override
            public void onClick() {
                // The picked image comes back as REQUEST_PICK, and its data URI goes straight to
                // cropImage.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                ProfileActivity.this.startActivityForResult(intent, REQUEST_PICK);
            }
        });
    }

    private void copyToken(String token) {
        TextHelper.copyToClipboard(this, token);
        Toast.makeText(this, "Token已经复制，请直接粘贴", Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the views, starts the avatar load and sets up the staff-only controls; the area
     * buttons are bound for every user even when their rows stay hidden.
     */
    private void initViews() {
        this.shareTokenButton = (Button) findViewById(R.id.share_token);

        avatarView = (CircleImageView) findViewById(R.id.iv_head_portrait);
        photoPopup = new PhotoSelectPopupWindow(this);
        photoPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        shareTokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToken(UserSession.getInstance().getToken());
            }
        });
        loadAvatar();

        // 员工显示当前区
        final LoginModel user = LoginModel.getUser();
        // Non-staff users lose the token button and the current-area row, so they have no way to
        // reach the area switch.
        if (!user.getUserInfo().isStaff()) {
            shareTokenButton.setVisibility(View.GONE);
            findViewById(R.id.current_status).setVisibility(View.GONE);
        } else {
            findViewById(R.id.current_status).setVisibility(View.VISIBLE);
            showCurrentArea();
            // Staff VIP users get the second button of each area row hidden; with the tags from
            // bindAreaButtons these are types 2 and 5.
            if (user.getUserInfo().isStaffVip()) {
                LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
                LinearLayout areaChoiceOther = (LinearLayout) findViewById(R.id.area_choice_other);
                areaChoice.getChildAt(1).setVisibility(View.GONE);
                areaChoiceOther.getChildAt(1).setVisibility(View.GONE);
            }
        }
        bindAreaButtons();
        // The long press shows the channel name, its channel number and the version code in a
        // toast.
        findViewById(R.id.head_portrait).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final String channel = AppInfoUtils.getUmengChannel(App.getInstance());
                ToastHelper.showOrderToast(channel + " / " + AppInfoUtils.getChannelNumber(channel) + " / " + AppInfoUtils.getVersionCode(ProfileActivity.this));
                // Returning false leaves the long press unconsumed, so the view's ordinary click
                // can still run on release.
                return false;
            }
        });
        showVersion();
    }

    private void showVersion() {
        TextView textView = (TextView) findViewById(R.id.tv_version);
        textView.setText("version 2.3.3");
    }

    /**
     * Re-reading the session on each resume lets values changed while away show up; an empty value
     * leaves the text already shown.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UserSession.getInstance().isLoggedIn()) {
            showNickname();
            showSignature();
        }
    }

    @Override
    protected void onDestroy() {
        // This bitmap is also handed to QrCodeDialog. After recycling it must not be drawn
        // again.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
        }
        super.onDestroy();
    }

    private void showNickname() {
        TextView textView = (TextView) findViewById(R.id.tv_nickname);

        String nickname = UserSession.getInstance().getNickName();

        if (!TextUtils.isEmpty(nickname)) {
            textView.setText(nickname);
        }
    }

    private void showSignature() {
        TextView textView = (TextView) findViewById(R.id.tv_signature);

        String signature = UserSession.getInstance().getPersonSign();

        if (!TextUtils.isEmpty(signature)) {
            textView.setText(signature);
        }
    }


    /**
     * Loads the session's head picture URL into avatarView, but only when a user is logged in and
     * the URL is non-empty; otherwise the view keeps its layout image.
     */
    private void loadAvatar() {
        final UserSession session = UserSession.getInstance();

        avatarView.setBorderColor(getResources().getColor(R.color.app_main_white));
        avatarView.setBorderWidth(5);
        if (session.isLoggedIn() && !TextUtils.isEmpty(session.getHeadPicture())) {
            // Both Glide caches are bypassed, so every call fetches the picture from the URL
            // rather than from a cached copy; this matters after an upload, when messageHandler
            // calls this again.
            Glide.with(this)
                    .load(UserSession.getInstance().getHeadPicture())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            setAvatarBitmap(resource, glideAnimation);
                        }

                        public void setAvatarBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            // Kept in a field so that onDestroy can recycle it and the promotion
                            // code can use it. It stays null until the first load finishes.
                            // A copy, because Glide takes its own bitmap back into its pool.
                            avatarBitmap = resource.copy(resource.getConfig(), false);
                            avatarView.setImageBitmap(avatarBitmap);
                        }
                    });
        }
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here do nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.nickname) {
            startActivity(new Intent(this, ChangeNicknameActivity.class));
        } else if (view.getId() == R.id.signature) {
            startActivity(new Intent(this, ChangeSignatureActivity.class));
        } else if (view.getId() == R.id.modify_password) {
            // Password change opens only when the session holds a non-empty telephone copy;
            // otherwise the tap is ignored.
            if (UserSession.getInstance().getTelephoneCopy() != null && UserSession.getInstance().getTelephoneCopy().length() > 0) {
                ChangePwdActivity.start(this);
            }
        } else if (view.getId() == R.id.promotion_code) {
            // avatarBitmap stays null until the first avatar load finishes, so the dialog may get
            // null here.
            new QrCodeDialog(this, avatarBitmap).show();
        } else if (view.getId() == R.id.head_portrait) {
            photoPopup.showAnimated(this.getWindow().getDecorView());
        } else if (view.getId() == R.id.bank_card) {
            // Users without a cash account go to account opening instead of the bank-card manager.
            if (UserSession.getInstance().hasCashAccount()) {
                WebActivity.openBnakCardManager(this);
            } else {
                gotoLogin();
            }
        } else if (view.getId() == R.id.btn_logout) {
            confirmLogout();
        } else if (view.getId() == R.id.current_status) {
            // Reached only by staff, since the current_status row is hidden for everyone else.
            toggleAreaChoice();
        } else if (view.getId() == R.id.open_account) {
            if (this.url == null || this.url.equals("empty")) {
                gotoLogin();
            } else {
                WebActivity.openAccountHome(this);
            }
        }
    }

    private void gotoLogin() {
        AccOpenActivity.start(this);
    }

    /**
     * Only RESULT_OK is handled; a cancelled camera, picker or crop leaves everything unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (2027 == requestCode) {
                setResult(requestCode, data);
                finish();
            }
            if (REQUEST_PICK == requestCode) {
                if (null != data && null != data.getData()) {
                    cropImage(data.getData());
                }
            } else if (REQUEST_CAPTURE == requestCode) {
                if (null != data && null != data.getData()) {
                    cropImage(data.getData());
                } else {
                    cropImage(photoUri);
                }
            } else if (REQUEST_CROP == requestCode && null != data && null != data.getParcelableExtra("data")) {
                try {
                    photoFile = FileUtils.createImageFile();
                    photoPath = photoFile.getAbsolutePath();
                    Bitmap photo = data.getParcelableExtra("data");
                    FileOutputStream fOut = new FileOutputStream(photoFile);
                    // The cropped bitmap is written as a JPEG at full quality into a new image
                    // file, and that file is what gets uploaded.
                    boolean success = photo.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    if (success) {
                        fOut.flush();
                        fOut.close();
                    }

                    // The bitmap is recycled once written, since only the file is used from here
                    // on.
                    if (!photo.isRecycled()) {
                        photo.recycle();
                    }

                    avatarPath = photoPath;
                    // The upload blocks on the network, so it runs on its own thread rather than
                    // the main thread.
                    new Thread(uploadTask).start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and can touch views; uploadTask only
     * sends it messages whose "value" is "ok".
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();

            if (data.getString("value").equals("ok")) {
                Log.e("handleMessage", "handleMessage: " + data.getString("url"));
                // Glide can't load into a destroyed screen; the saved URL shows on the next visit.
                if (!isDestroyed()) {
                    loadAvatar();
                }
                ToastHelper.showGravityToastRes(R.string.portraitsture);
                // Other screens can listen for this action to refresh the avatar they show.
                sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.update_portrait"));
            }
        }
    };

    /**
     * Posts the token, device model and avatar file to the upload endpoint, then reports the
     * result on the main thread.
     */
    Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            String postUrl = ApiUrls.buildUrl("/lt-interface/fileUploadapi/lt-interface/api/user/updateUserHeadPic");
            HashMap<String, Object> map = new HashMap<>();
            map.put("token", UserSession.getInstance().getToken());
            map.put("deviceModel", Build.MODEL);
            map.put("photoFile", new File(avatarPath));
            // Stays null when postRequest throws, which falls into the error toast below.
            String result = null;
            try {
                result = HttpUtil.postRequest(postUrl, map);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // An empty body or the literal text "null" counts as a failed upload.
            if (TextUtils.isEmpty(result) || "null".equalsIgnoreCase(result)) {
                ProfileActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.showGravityToastRes(R.string.portraitserror);
                    }
                });
            } else {
                Response<String> response;
                try {
                    response = new Gson().fromJson(result, new TypeToken<Response<String>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    // A body that is not JSON, such as an error page, is a failed upload too.
                    ProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showGravityToastRes(R.string.portraitserror);
                        }
                    });
                    return;
                }
                // On failure the server's message is shown as the toast.
                if (response.isSuccess()) {
                    LogUtil.error("uploadPhoto", "uploadPhoto: " + response + "上传图片的线程");
                    Message message = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("value", "ok");
                    data.putString("url", response.getData());
                    message.setData(data);

                    // The new URL is saved to the session before the message is sent, because
                    // loadAvatar reads the head picture from the session, not from the message.
                    saveAvatarUrl(response.getData());
                    messageHandler.sendMessage(message);
                } else {
                    ProfileActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onFileResult(String filePath) {

    }

    /**
     * Asks the system crop activity for a 1:1 crop scaled to 300 by 300 pixels, with the bitmap
     * returned in the result; a null URI does nothing.
     */
    private void cropImage(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        // Lets the crop app read the URI, which may be a content URI from shareableUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Creates an empty image file, wraps it in a shareable URI and starts the camera to write into
     * it; if the file can't be created, the camera is not started.
     */
    protected void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            photoFile = FileUtils.createImageFile();
            photoPath = photoFile.getAbsolutePath();
            photoUri = FileUtils.shareableUri(this, photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the uploaded picture URL into the session and saves the session, so later loads and
     * screens see it.
     */
    private void saveAvatarUrl(String photoUrl) {
        UserSession.getInstance().setHeadPicture(photoUrl);
        UserSession.getInstance().save();
    }

    /**
     * The positive button logs out and finishes this screen; the negative one only closes the
     * dialog.
     */
    private void confirmLogout() {
        showAlertDialog(R.string.quest_remove_login, R.string.positive, R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout(ProfileActivity.this, true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, false);
    }

    /**
     * Clears the session, opens login, broadcasts the logout action app-wide and, when isFinish is
     * true, finishes the given activity.
     */
    public void logout(Activity activity, boolean isFinish) {
        UserSession.getInstance().clearSession();
        LoginActivity.start(this);
        getApplication().sendBroadcast(new Intent("com.talrivex.magnifier.action.logout"));
        if (isFinish) {
            activity.finish();
        }
    }

    /**
     * A visible area-choice row is hidden right away, but showing it again always goes through the
     * password dialog.
     */
    private void toggleAreaChoice() {
        LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
        LinearLayout areaChoiceOther = (LinearLayout) findViewById(R.id.area_choice_other);
        if (areaChoice.getVisibility() == View.VISIBLE) {
            areaChoice.setVisibility(View.GONE);
            areaChoiceOther.setVisibility(View.GONE);
        } else {
            showPasswordDialog();
        }
    }

    /**
     * Builds a password-style text field inside a simple dialog; an empty entry shows a toast and
     * nothing else.
     */
    private void showPasswordDialog() {
        final EditText passwordEdit = new EditText(this);
        passwordEdit.setHint("验证密码");
        passwordEdit.setHintTextColor(ContextCompat.getColor(this, R.color.blue_main2));
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTextColor(Color.BLACK);
        new SimpleAlertDialog.SimpleAlertDialogBuilder(this).setCustomView(passwordEdit)
                .setPositiveButtonRes(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String password = passwordEdit.getText().toString();
                        if (!TextUtils.isEmpty(password)) {
                            verifyPassword(password);
                        } else {
                            ToastHelper.showGravityToastRes(R.string.pass_null);
                        }
                    }
                }).create().show();
    }

    /**
     * Shows the area rows only when the entered text equals the fixed literal below; any other
     * text does nothing.
     */
    private void verifyPassword(String password) {
        try {
            PasswordHasher.md5(password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // 密码正确时显示区域切换按钮
        if ("1771".equals(password)) {
            showAreaChoice();
        }
    }

    private void showAreaChoice() {
        LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
        LinearLayout areaChoiceOther = (LinearLayout) findViewById(R.id.area_choice_other);
        areaChoice.setVisibility(View.VISIBLE);
        areaChoiceOther.setVisibility(View.VISIBLE);
    }

    /**
     * Maps the saved environment type 1 to 6 to its area label; any other type leaves the text as
     * it is.
     */
    private void showCurrentArea() {
        Environment environment = Environment.getEnvironment();
        TextView textView = (TextView) findViewById(R.id.tv_status_area);
        if (environment.getType().equals(1)) {
            textView.setText(R.string.first_area);
        } else if (environment.getType().equals(2)) {
            textView.setText(R.string.second_area);
        } else if (environment.getType().equals(3)) {
            textView.setText(R.string.third_area);
        } else if (environment.getType().equals(4)) {
            textView.setText(R.string.four_area);
        } else if (environment.getType().equals(5)) {
            textView.setText(R.string.five_area);
        } else if (environment.getType().equals(6)) {
            textView.setText(R.string.six_area);
        }
    }

    /**
     * Tags each area button with its environment type, which the click handlers read back.
     */
    private void bindAreaButtons() {
        LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
        LinearLayout areaChoiceOther = (LinearLayout) findViewById(R.id.area_choice_other);
        for (int i = 0; i < areaChoice.getChildCount(); i++) {
            Button childAt = (Button) areaChoice.getChildAt(i);
            // First-row buttons get types from 1 up, by position: child 0 is type 1, child 2 is
            // type 3.
            childAt.setTag(i + 1);
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = (Integer) v.getTag();
                    // A tap on the area already in use is ignored.
                    if (Environment.getEnvironment().getType().intValue() != type) {
                        switchArea(type);
                    }
                }
            });
        }
        for (int i = 0; i < areaChoiceOther.getChildCount(); i++) {
            Button childAt = (Button) areaChoiceOther.getChildAt(i);
            // Second-row buttons start at 4, so child 0 is type 4; if the first row holds three
            // buttons, the two rows cover types 1 to 6, as showCurrentArea labels them.
            childAt.setTag(i + 4);
            childAt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = (Integer) v.getTag();
                    if (Environment.getEnvironment().getType().intValue() != type) {
                        switchArea(type);
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no online environment list is stored.
     */
    private void switchArea(int type) {
        OnlineEnvironment online = OnlineEnvironment.getOnlineEnvironment();
        if (online != null) {
            // The chosen environment is saved before logging out, so the next login uses the new
            // area.
            Environment.saveEnvironment(online.getEnvironment(type));
            showCurrentArea();

            // Logging out clears the session tied to the old area and finishes this screen.
            logout(this, true);

            LoginActivity.start(this);
        }
    }

}
