package unnamed;

import android.os.Build;
import android.provider.Settings;

import com.talrivex.magnifier.App;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * The device number sent with each request. Apps may no longer read the IMEI, so this is the
     * device's ANDROID_ID.
     */
    public static String getImei() {
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
