/*
 * Drives the identity-confirmation step of account opening: it shows the name and ID number read
 * from the ID card, lets the user correct the name, asks the server whether this ID number already
 * has a verified record, runs a face check through the AuthBuilder SDK, and submits the activation
 * request with the card photos and the face photo. The steps run in a fixed chain: the next-step
 * button calls checkIdCardVerified, its success calls startFaceAuth, a passing face result calls
 * activeAccount, and that request's success opens the bank-card screen. Failure dialogs cannot be
 * cancelled, and their button returns to the account-opening wizard screen.
 */
package com.talrivex.magnifier.activity.account.accOpenNew;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.account.IdCardModel;
import com.talrivex.magnifier.model.account.IdFaceModel;
import com.talrivex.magnifier.model.account.IdVerifiedModel;
import com.talrivex.magnifier.model.newmodel.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.AppConfig;
import unnamed.Callbacks;
import unnamed.DeviceInfo;
import unnamed.GsonHelper;
import unnamed.RequestBuilder;
import unnamed.TextHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class IdInfoVerifyActivity extends BaseActivity {

    /**
     * Intent extra key under which launch stores the IdCardModel and readIntentData reads it back.
     */
    static final String KEY_ID_CARD_INFO = "id_card_info";
    static final String FACE_TYPE = "face";
    /**
     * Possible result_auth values of the face check; only RESULT_PASS lets the flow continue, and
     * any other value is handled as a failure.
     */
    static final String RESULT_PASS = "T";
    static final String RESULT_FAIL = "F";
    static final String RESULT_PARTIAL = "C";

    /**
     * 成功的返回码
     */
    private static final String SUCCESS_CODE = "000000";
    private static final int DEFAULT_FLAG = 0;
    private TextView nextStepView;

    private String userName;
    /**
     * Filled from the card model's start_card value and shown in timeView; startFaceAuth and
     * activeAccount both require it to be non-null.
     */
    private String bankCardNo;
    private String idCardNo;
    private ImageView backView;
    private TextView changeNameView;
    /**
     * Addresses of the two card photos, sent unchanged as picPositive and PicReverse in the
     * activation request.
     */
    private String frontCardUrl;
    private String backCardUrl;
    private EditText nameEdit;
    private TextView timeView;
    private TextView idCardView;

    /**
     * readIntentData reads this extra back with getSerializableExtra, so the model travels as a
     * Serializable.
     */
    public static void launch(Context context, IdCardModel idCardModel) {
        Intent intent = new Intent(context, IdInfoVerifyActivity.class);
        intent.putExtra(KEY_ID_CARD_INFO, idCardModel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_info_verify);
        // Intent data is read first because initViews2 fills the views from the fields it sets.
        readIntentData();
        initViews2();

    }

    private void readIntentData() {
        Intent intent = getIntent();
        IdCardModel idCardModel = (IdCardModel) intent.getSerializableExtra(KEY_ID_CARD_INFO);
        // A missing model only shows a toast; the screen stays open with every field null, and
        // initViews2 then leaves the views empty.
        if (idCardModel == null) {
            ToastHelper.showGravityToast("验证出错，请重新开户");
        } else {
            this.userName = idCardModel.getId_name();
            this.bankCardNo = idCardModel.getStart_card();
            this.idCardNo = idCardModel.getId_no();
            this.backCardUrl = idCardModel.getUrl_backcard();
            this.frontCardUrl = idCardModel.getUrl_frontcard();
        }
    }

    private void initViews2() {
        backView = (ImageView) findViewById(R.id.iv_back);
        timeView = (TextView) findViewById(R.id.tv_time);
        idCardView = (TextView) findViewById(R.id.tv_id_card);
        nextStepView = (TextView) findViewById(R.id.tv_next_step);
        nameEdit = (EditText) findViewById(R.id.et_name);
        changeNameView = (TextView) findViewById(R.id.tv_change_name);
        // The views are filled when at least one of the three values was read; the ID number
        // passes through TextHelper.maskIdCardMiddle for display while the full idCardNo stays in
        // the field for the requests.
        if(userName != null || bankCardNo != null || idCardNo != null){
            nameEdit.setText(userName);
            timeView.setText(bankCardNo);
            idCardView.setText(TextHelper.maskIdCardMiddle(idCardNo));
        }
        changeNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The change-name link makes the name field focusable and, when a name was loaded,
                // puts the cursor after its last character so editing starts at the end.
                nameEdit.setFocusable(true);
                if(userName != null){
                    nameEdit.setSelection(nameEdit.getText().length());
                }
            }
        });
        nextStepView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server check always runs first; the face check is reached only from its
                // success branch.
                checkIdCardVerified();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon goes straight to the wizard screen, whereas the system back key
                // asks for confirmation first.
                NewAccOpenActivity.start(IdInfoVerifyActivity.this);
            }
        });
    }

    /**
     * 人脸识别开始
     */
    private void startFaceAuth() {
        // The bank card value and ID number must both be present; otherwise the failure dialog is
        // shown and the SDK is never started.
        if(nameEdit.getText().toString()  ==null || bankCardNo == null || idCardNo == null){
            showFaceFailDialog();
            return;
        }
        // Built as "face" + a ten-digit MMddHHmmss stamp + the user's phone number, so the id
        // changes once per second for the same user.
        final String outOrderId = buildFaceOrderNo();
        final String APPID = "YOUR_APP_ID";
        String APP_KEY = AppConfig.FACE_AUTH_KEY;

        // The result listener is handed over when the builder is created; identity is then set on
        // the builder before faceAuthSimple starts the check, and the outcome arrives later in
        // onResult.
        AuthBuilder authBuilder = new AuthBuilder(outOrderId, APPID, APP_KEY, new OnResultListener() {
            @Override
            public void onResult(String result) {
                // A null result from the SDK counts as a failed check.
                if (result == null) {
                    showFaceFailDialog();
                } else {
                    // The JSON result is parsed into IdFaceModel; only ret_code equal to
                    // SUCCESS_CODE together with result_auth equal to RESULT_PASS proceeds,
                    // handing the live photo URL on to activation.
                    IdFaceModel idFaceModel = (IdFaceModel) GsonHelper.getInstance().parseJson(result.toString(), IdFaceModel.class);
                    if (idFaceModel.getRet_code().equals(SUCCESS_CODE)) {
                        if(idFaceModel.getResult_auth().equals(RESULT_PASS)){
                            activeAccount(idFaceModel.getUrl_photoliving());
                        }else{
                            showFaceFailDialog();
                        }
                    } else {
                        showFaceFailDialog();
                    }
                }
            }
        });
        // 设置身份信息
        authBuilder.setIDCard(nameEdit.getText().toString(), idCardNo);
        // 开始认证
        authBuilder.faceAuthSimple(this);
    }

    /**
     * 验证身份证是否已经认证过
     */
    private void checkIdCardVerified() {
        // Asks the server how many verified records exist for this ID number. A success with
        // sucCount 0 starts the face check, code US01124 shows the server's own message, and every
        // other outcome, including a success with a non-zero count, shows the already-verified
        // dialog.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("idCardNum", idCardNo);
        params.put("deviceModel", DeviceInfo.getDeviceModel());
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/getUserBaseInfoCountByIdCardNum"))
                .setParams(params)
                .setType(new TypeToken<Response<IdVerifiedModel>>() {
                }.getType())
                .setListener(new Callbacks.ResponseListener<Response<IdVerifiedModel>>() {
                    @Override
                    public void onResponse(Response<IdVerifiedModel> response) {
                        // The && short-circuits, so getData() is read only when isSuccess is true.
                        if (response.isSuccess() && response.getData().sucCount == 0) {
                            startFaceAuth();
                        }else if(response.getCode().equals("US01124")){
                            showErrorDialog(response.getMsg());
                        }else {
                            showAlreadyVerifiedDialog();
                        }
                    }
                })
                .setErrorListener(new VolleyErrorListener(true) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                    }
                })
                .build()
                .send(getRequestTag());
    }

    private String buildFaceOrderNo() {
        Date date = new Date();
        // MMddHHmmss yields month, day, hour, minute and second as ten digits with no year.
        SimpleDateFormat df = new SimpleDateFormat("MMddHHmmss");
        String orderNo = FACE_TYPE + df.format(date)
                + UserSession.getInstance().getTelephone();
        return orderNo;
    }

    /**
     * 激活账户
     */
    private void activeAccount(String faceUrl) {
        if(nameEdit.getText().toString()  ==null || bankCardNo == null || idCardNo == null){
            ToastHelper.showGravityToast("验证出错，请重新开户");
            return;
        }
        // The name is re-read from the edit field at submit time, so a corrected name replaces the
        // one from the card and is also the name handed to the bank-card screen.
        userName = nameEdit.getText().toString();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());
        params.put("deviceModel", DeviceInfo.getDeviceModel());
        // Activation step 1 with operateType 1 carries the name, ID number, both card photos and
        // the face photo taken from the SDK result.
        params.put("step", "1");
        params.put("userName", userName);
        params.put("idCardNum", idCardNo);
        params.put("operateType", 1);
        params.put("picPositive", frontCardUrl);
        params.put("PicReverse", backCardUrl);
        params.put("facePic", faceUrl);
        // The progress dialog is dismissed on both the response path and the error path, so it
        // closes whichever way the request ends.
        showProgressDialog();
        new RequestBuilder()
                .setUrl(ApiUrls.buildUrl("/lt-interface/api/user/userActiveAccount"))
                .setParams(params)
                .setType(new TypeToken<Response>() {
                }.getType())
                .setListener(new Callbacks.ResponseListener<Response>() {
                    @Override
                    public void onResponse(Response response) {
                        // On a non-success response the progress dialog closes and the user stays
                        // on this screen with no message from this code.
                        if (response.isSuccess()) {
                            //银行卡认证页面
                            NewAccOpenBankCardActivity.start(IdInfoVerifyActivity.this, userName);
                        }
                        dismissProgressDialog();
                    }
                })
                .setErrorListener(new VolleyErrorListener(true) {
                    @Override
                    public void onError(VolleyError error) {
                        super.onError(error);
                        dismissProgressDialog();
                    }
                })
                .build()
                .send(getRequestTag());
    }


    @Override
    public void onBackPressed() {
        // Back opens a confirmation dialog instead of closing; only its positive button leaves, by
        // starting the wizard screen.
        showExitDialog();
    }

    private void showExitDialog() {
        // The dialog cannot be cancelled or closed by an outside touch, so one of the two buttons
        // must be pressed.
        new AlertDialog.AlertDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("就快完成开户了，确定要退出吗？")
                .setPositiveButtonRes(R.string.back_open_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //退出开户向导页面
                        NewAccOpenActivity.start(IdInfoVerifyActivity.this);
                    }
                })
                .setNegativeButtonRes(R.string.continue_open_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * 人脸识别未通过提示
     */
    private void showFaceFailDialog() {
        // The single button is wired as the negative button and goes to the wizard screen, so
        // after a failed face check the user goes back to the wizard screen instead of retrying
        // from here.
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(
                this);
        builder.setCancelable(false).setCanceledOnTouchOutside(false)
                .setTitle("人脸识别失败")
                .setMessage("    1.请检查填写的姓名是否与身份证上一致\n2.请确保识别人与身份证上的为同一人")
                .setNegativeButtonRes(R.string.positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                NewAccOpenActivity.start(IdInfoVerifyActivity.this);
                            }
                        }).create().show();
    }

    /**
     * 已有认证通过的记录提示
     */
    private void showAlreadyVerifiedDialog() {
        // Shown when the server reports the ID number as already verified; its button also leads
        // back to the wizard screen.
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(
                this);
        builder.setCancelable(false).setCanceledOnTouchOutside(false)
                .setTitle("认证结果")
                .setMessage("已存在认证通过的记录，请勿重复认证")
                .setNegativeButtonRes(R.string.positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                NewAccOpenActivity.start(IdInfoVerifyActivity.this);
                            }
                        }).create().show();
    }

    /**
     * 错误提示
     */
    private void showErrorDialog(String errorMsg) {
        // Displays the server's message unchanged for code US01124 and then returns to the wizard
        // screen.
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(
                this);
        builder.setCancelable(false).setCanceledOnTouchOutside(false)
                .setMessage(errorMsg)
                .setNegativeButtonRes(R.string.positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                NewAccOpenActivity.start(IdInfoVerifyActivity.this);
                            }
                        }).create().show();
    }
}
