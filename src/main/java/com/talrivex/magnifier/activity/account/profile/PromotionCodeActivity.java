/*
 * Shows the user's promotion QR code: it posts the session token to the promoter URL endpoint and
 * encodes the returned string as a QR bitmap with the launcher icon. On a server failure or a
 * network error, the image switches to a refresh icon, and tapping it retries the request. A tap
 * once the code is loaded does nothing, and onDestroy recycles the bitmap.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.model.newmodel.Response;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.GsonRequest;
import unnamed.QrCodeEncoder;
import unnamed.RequestHelper;
import unnamed.ToastHelper;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class PromotionCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null until a code has been encoded; onClick uses null to decide whether a tap retries
     * the request.
     */
    private Bitmap qrBitmap = null;

    private ImageView qrImageView;

    private TextView hintView;

    private Resources resources;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qrcode);
        findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        this.qrImageView = (ImageView) findViewById(R.id.iv_qrcode);
        this.hintView = (TextView) findViewById(R.id.qr_code_hint);
        this.resources = getResources();
        qrImageView.setOnClickListener(this);
        loadQrCode();
    }

    private void loadQrCode() {
        final Map<String, Object> params = new HashMap<>();
        params.put("token", UserSession.getInstance().getToken());

        Type type = new TypeToken<Response<String>>() {
        }.getType();
        final String url = ApiUrls.getBaseUrl() + "/promote/getPromoterUrl";
        // Volley request tagged with this activity's request tag; the success and error listeners
        // update the same image and hint views.
        final GsonRequest<Response<String>> request = new GsonRequest<>(Request.Method.POST,
                url,
                params,
                type,
                new Callbacks.ResponseListener<Response<String>>() {

                    @Override
                    public void onResponse(Response<String> response) {
                        if (response.isSuccess()) {
                            try {
                                qrBitmap = QrCodeEncoder.encodeBitmap(response.getData(), BitmapFactory.decodeResource(resources, R.drawable.ic_launcher), BarcodeFormat.QR_CODE);
                                // The image and hint change only when encoding returns a bitmap; a
                                // WriterException leaves the views as they were.
                                if (qrBitmap != null) {
                                    qrImageView.setImageBitmap(qrBitmap);
                                    hintView.setText(R.string.promotion_code_hint);
                                }
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A server-side failure shows the refresh image and hint, so a tap can
                            // retry.
                            qrImageView.setImageResource(R.drawable.refresh);
                            hintView.setText(R.string.click_refresh);
                            ToastHelper.showGravityToast(response.getMsg());
                        }
                    }
                },
                new VolleyErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        qrImageView.setImageResource(R.drawable.refresh);
                        hintView.setText(R.string.click_refresh);
                    }
                });
        RequestHelper.addRequestWithTag(request, getRequestTag());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qrcode:
                // Once qrBitmap exists, taps are ignored, so the code is fetched again only after
                // a failure.
                if (qrBitmap == null) {
                    loadQrCode();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled and cleared after super.onDestroy, so no later use can reach a
        // recycled bitmap.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }
}
