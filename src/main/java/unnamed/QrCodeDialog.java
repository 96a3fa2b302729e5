/*
 * Full-screen dialog that, each time it is shown, fetches the user's promotion link with the
 * session token and draws it as a QR code with the avatar or the app icon in the middle. The
 * constructor inflates the layout and picks the logo once. show() sends the request, and its
 * listener fills the image and the hint text from the answer.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.yy.qihuo.R;

/**
 * 我的推广二维码: 取推广链接, 以头像 (没有时用图标) 为中间图案生成二维码, 全屏显示.
 */
public class QrCodeDialog extends AlertDialog {

    private final Bitmap logo;
    private final ImageView qrImageView;
    private final TextView hintView;

    public QrCodeDialog(Activity activity, Bitmap avatar) {
        super(activity, R.style.Dialog_Fullscreen);
        // A recycled bitmap can't be drawn, so a null or recycled avatar falls back to the decoded
        // launcher icon.
        this.logo = avatar != null && !avatar.isRecycled() ? avatar
                : BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
        View content = activity.getLayoutInflater().inflate(R.layout.layout_qrcode, null);
        qrImageView = (ImageView) content.findViewById(R.id.iv_qrcode);
        hintView = (TextView) content.findViewById(R.id.qr_code_hint);
        setContentView(content);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        // build().send() hands the request straight to RequestHelper, so RequestBuilder's queue
        // and duplicate check are skipped.
        new RequestBuilder<Response<String>>()
                .url(ApiUrls.buildUrl("/promote/getPromoterUrl"))
                .param("token", UserSession.getInstance().getToken())
                .type(new TypeToken<Response<String>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<Response<String>>() {
                    @Override
                    public void onResponse(Response<String> response) {
                        // A failed or empty answer shows the server's message and leaves the image
                        // blank.
                        if (!response.isSuccess() || !response.hasData()) {
                            hintView.setText(response.getMsg());
                            return;
                        }
                        try {
                            qrImageView.setImageBitmap(QrCodeEncoder.encodeBitmap(response.getData(), logo, BarcodeFormat.QR_CODE));
                            hintView.setText(R.string.promotion_code_hint);
                        } catch (WriterException e) {
                            // An encoding failure shows the exception's message in place of the
                            // hint.
                            hintView.setText(e.getMessage());
                        }
                    }
                })
                .errorListener(new VolleyErrorListener())
                .build()
                .send();
    }
}
