/*
 * Serves a WebView's file input through the system picker for both callback styles, the Uri[] one
 * and the single-Uri one. showChooser answers any callback still waiting with null, stores the new
 * one and starts an ACTION_GET_CONTENT chooser. The host activity must pass its activity results
 * to onResult, which answers and clears whichever callback is set.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 网页里的文件选择 (input type=file): 打开系统的文件选择, 把选中的文件交回网页; 取消时交回空.
 */
public class WebFileUploader {

    /**
     * onResult takes only results with this request code.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x0F11;

    private final Activity activity;
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;

    public WebFileUploader(Activity activity) {
        this.activity = activity;
    }

    public boolean showChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        cancelPending();
        filePathCallback = callback;
        String[] types = params == null ? null : params.getAcceptTypes();
        open(types != null && types.length > 0 ? types[0] : null);
        // True tells the WebView that the callback will be answered.
        return true;
    }

    public void showChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        showChooser(callback, acceptType);
    }

    public void showChooser(ValueCallback<Uri> callback, String acceptType) {
        cancelPending();
        uploadMessage = callback;
        open(acceptType);
    }

    public void onResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_FILE_CHOOSER) {
            return;
        }
        // A cancel, or a result without data, gives null; the Uri[] callback then gets null rather
        // than an empty array.
        Uri result = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    private void open(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.isEmpty() ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
    }

    /**
     * 网页一次只等一个选择; 上一个没有答复的先答空, 否则网页不再响应.
     */
    private void cancelPending() {
        onResult(REQUEST_FILE_CHOOSER, Activity.RESULT_CANCELED, null);
    }
}
