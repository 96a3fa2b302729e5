/*
 * Stands in for the launch of the Dinpay payment SDK (not served by Maven Central): no payment
 * screen exists here, so every payment answers unpaid and nothing is charged.
 */
package unnamed;

import android.app.Activity;

public class DinPayHelper {

    public void pay(Activity activity, String merchantId, String token, String redirectUrl) {
        ToastHelper.showGravityToast("支付未完成");
    }
}
