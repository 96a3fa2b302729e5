/*
 * Displays the handwritten signature saved in the app's image directory and uploads it as a step
 * of account opening. On create it decodes the image at reduced size for display and keeps a File
 * for the same path. The next button starts a background upload that shows a progress dialog,
 * posts the file with the session token, and parses the reply on the main thread. Success closes
 * this screen and opens the main activity with ACC_OPEN_SUCCESS set; any other outcome shows a
 * toast. Back presses go through a non-cancelable exit dialog.
 */
package com.talrivex.magnifier.activity.account.accOpenNew;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import unnamed.ApiUrls;
import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.HttpUtil;
import unnamed.ToastHelper;
import unnamed.UserSession;

/**
 * 展示手写笔迹
 */
public class ShowHandWriteImageActivity extends BaseActivity {

    private ImageView imageView;
    /**
     * Points at the same path that is displayed, so the upload sends the image the user sees.
     */
    private File handWriteFile;
    private Button _12xia;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ShowHandWriteImageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_hand_write_image);

        imageView = (ImageView) findViewById(R.id.image1);
        _12xia = (Button) findViewById(R.id.bt_next_step);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // An inSampleSize of 2 halves both dimensions, so a 1200x800 image decodes as 600x400, a
        // quarter of the pixels, which is enough for the preview.
        options.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeFile(AppConfig.IMAGE_DIR + "0handwrite.jpg", options);

        handWriteFile = new File(AppConfig.IMAGE_DIR + "0handwrite.jpg");
        imageView.setImageBitmap(bitmap);

        _12xia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSignature();
            }
        });
    }

    private void uploadSignature() {
        // Each upload runs on a cached thread pool; onPreExecute and onPostExecute run on the main
        // thread, around the network call in doInBackground.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected String doInBackground(Void... params) {
                return requestUpload(params);
            }

            @Override
            protected void onPostExecute(String s) {
                onUploadResult(s);
            }

            // Sends step 4 with the token, the signature file and the device model; a timeout or
            // any other IOException is printed and becomes a null result.
            protected String requestUpload(Void... params) {
                String httpUrl = "/lt-interface/fileUploadapi/user/userActiveAccount";

                Map<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("step", "4");
                paramsMap.put("token", UserSession.getInstance().getToken());
                paramsMap.put("signPic", handWriteFile);
                paramsMap.put("deviceModel", DeviceInfo.getDeviceModel());
                try {
                    return HttpUtil.postRequest(ApiUrls.buildUrl(httpUrl), paramsMap);
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            // The progress dialog is dismissed before the reply is examined. super.onPostExecute
            // here refers to AsyncTask's own method, not to this task's override.
            protected void onUploadResult(String s) {
                super.onPostExecute(s);
                dismissProgressDialog();
                Gson gson = new Gson();
                // Gson returns null for a null string, so a failed request ends at the generic
                // failure toast below; a parsed reply that is not successful shows the server's
                // message instead.
                Response response = gson.fromJson(s, new TypeToken<Response<Object>>() {
                }.getType());
                if (response != null) {
                    if (response.isSuccess()) {
                        finishWithSuccess();
                    } else {
                        ToastHelper.showGravityToast(response.getMsg());
                    }
                } else {
                    ToastHelper.showGravityToast("提交失败！");
                }
            }

        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private void finishWithSuccess() {
        // The result code is set before finish, so a caller that started this screen for a result
        // receives RESULT_OK; MainActivity is then started with ACC_OPEN_SUCCESS set to true.
        setResult(RESULT_OK);
        finish();
        Intent intent=new Intent(this, MainActivity.class);
        intent.putExtra("ACC_OPEN_SUCCESS",true);
        startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * 确定要退出吗？
     */
    private void showExitDialog() {
        // Cancel and outside-touch dismissal are turned off, so the dialog closes only through one
        // of its two buttons.
        new AlertDialog.AlertDialogBuilder(this)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setMessage("就快完成开户了，确定要退出吗？")
                .setPositiveButtonRes(R.string.back_open_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        NewAccOpenActivity.start(ShowHandWriteImageActivity.this);
                    }
                })
                .setNegativeButtonRes(R.string.continue_open_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
