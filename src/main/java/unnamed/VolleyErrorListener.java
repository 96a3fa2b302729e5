/*
 * Volley error callback that logs each error and sorts it by type into an overridable hook; each
 * default hook shows a toast only if toasts were enabled at construction.
 */
package unnamed;

import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.volley.JsonParseError;
import com.yy.qihuo.R;

public class VolleyErrorListener implements Callbacks.ErrorListener {
	private boolean toastEnabled;

	public VolleyErrorListener(boolean shouldShowToast) {
		toastEnabled = shouldShowToast;
	}

	/**
	 * Toasts are off by default, so this form only logs.
	 */
	public VolleyErrorListener() {
		toastEnabled = false;
	}

	@Override
	public void onError(VolleyError error) {
		Log.d("RequestManager", "Error: " + error);

		// Checked in this order, so an error matching several types takes the first branch, e.g. a
		// JsonParseError that is also a ParseError goes to onParseError.
		if (error instanceof NoConnectionError) {
			onNoConnectionError(error);

		} else if (error instanceof TimeoutError) {
			onTimeoutError(error);

		} else if (error instanceof ParseError) {
			onParseError(error);

		} else if (error instanceof JsonParseError) {
			onJsonParseError(error);

		} else if (error instanceof ServerError) {
			onServerError(error);

		} else {
			onOtherError(error);
		}
	}

	/**
	 * Takes a string resource id; with toasts disabled the call has no effect.
	 */
	private void showToast(int messageRes) {
		if (toastEnabled) {
			ToastHelper.showGravityToastRes(messageRes);
		}
	}

	protected void onNoConnectionError(VolleyError error) {
		showToast(R.string.network_error);
	}

	protected void onTimeoutError(VolleyError error) {
		showToast(R.string.network_time_out);
	}

	protected void onParseError(VolleyError error) {
		showToast(R.string.json_parse_error);
	}

	protected void onJsonParseError(VolleyError error) {
		showToast(R.string.json_parse_error);
	}

	protected void onServerError(VolleyError error) {
		showToast(R.string.network_error);
	}

	protected void onOtherError(VolleyError error) {
		showToast(R.string.network_error);
	}
}
