/*
 * Builds an mqqwpa chat Uri with the given number appended as uin and starts it as a VIEW intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开 QQ 与客服号聊天; 没装 QQ 时提示.
 */
public class QqUtils {

    public static void startChat(Activity activity, String qq) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } catch (ActivityNotFoundException e) {
            // startActivity throws instead of returning when no installed app handles the mqqwpa
            // scheme, so the toast appears here.
            ToastHelper.showGravityToast("请先安装QQ");
        }
    }
}
