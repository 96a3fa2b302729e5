/*
 * Wraps android.util.Log behind one switch. When debugEnabled is false every call is skipped and
 * returns -1; otherwise it returns what Log returns. One-argument forms use the fixed TAG, and
 * most tagged forms also skip when the tag is empty.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
	private static final String TAG = "com.yy.qihuo";
	/**
	 * It is public and mutable, so it can be flipped at runtime; it starts from AppConfig.isDebug.
	 */
	public static boolean debugEnabled = AppConfig.isDebug;

	public static int verbose(String msg) {
		return debugEnabled ? Log.v(TAG, msg) : -1;
	}

	public static int verbose(String tag, String msg) {
		return debugEnabled && !TextUtils.isEmpty(tag) ? Log.v(tag, msg) : -1;
	}

	public static int debug(String msg) {
		return debugEnabled ? Log.d(TAG, msg) : -1;
	}

	public static int debug(String tag, String msg) {
		return debugEnabled && !TextUtils.isEmpty(tag) ? Log.d(tag, msg) : -1;
	}

	public static int info(String msg) {
		return debugEnabled ? Log.i(TAG, msg) : -1;
	}

	public static int info(String tag, String msg) {
		return debugEnabled && !TextUtils.isEmpty(tag) ? Log.i(tag, msg) : -1;
	}
	
	public static int info(String tag, Object msg) {
		return debugEnabled && !TextUtils.isEmpty(tag) ? Log.i(tag, msg == null ? "null"
				: msg.toString()) : -1;
	}

	public static int warn(String msg) {
		return debugEnabled ? Log.w(TAG, msg) : -1;
	}

	public static int warn(String tag, String msg) {
		return debugEnabled && !TextUtils.isEmpty(tag) ? Log.w(tag, msg) : -1;
	}

	public static int error(String msg) {
		return debugEnabled ? Log.e(TAG, msg) : -1;
	}

	public static int error(String tag, String msg) {
		// Here the emptiness check is on msg, not on tag.
		return debugEnabled && !TextUtils.isEmpty(msg) ? Log.e(tag, msg) : -1;
	}

	public static int error(String tag, String msg, Throwable tr) {
		return debugEnabled && !TextUtils.isEmpty(tag) ? Log.e(tag, msg, tr) : -1;
	}

	public static int error(String msg, Throwable tr) {
		// Skips when msg is empty, even when a throwable is given.
		return debugEnabled && !TextUtils.isEmpty(msg) ? Log.e(TAG, msg, tr) : -1;
	}

	public static int error(Throwable tr) {
		// Always goes through the tagged form with TAG, which is non-empty, so only debugEnabled
		// can skip it.
		return error(TAG, "Exception Log", tr);
	}
	
	public static int error(String tag,Object msg) {
		// There is no tag check here, and a null msg is logged as the text null.
		return debugEnabled? Log.e(tag,msg == null ? "null"
				: msg.toString()) : -1;
	}

	public static int debug(String tag, Object msg) {
		return debug(tag, msg == null ? "null" : msg.toString());
	}
}
