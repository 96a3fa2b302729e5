package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.model.newmodel.ProductMarketStatus;

/**
 * Tells the user, in a dialog, why a product cannot be traded now: a holiday, a closed or a
 * resting market (ProductMarketStatus.shouldShowDialog). An open market shows nothing.
 */
public class MarketStatusChecker {

    private final Activity activity;

    public MarketStatusChecker(Activity activity) {
        this.activity = activity;
    }

    public void show(ProductMarketStatus status) {
        if (status == null || !status.shouldShowDialog() || activity == null || activity.isFinishing()) {
            return;
        }
        String message = status.getRemark();
        if (TextUtils.isEmpty(message)) {
            message = activity.getString(status.isRest() ? R.string.market_already_rest : R.string.market_already_close);
        }
        new SimpleAlertDialog.SimpleAlertDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButtonRes(R.string.confirm, null)
                .create()
                .show();
    }
}
