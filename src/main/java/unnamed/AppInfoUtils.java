/*
 * Reads facts about this app and the device: channel identifiers from stored JSON, preferences or
 * manifest meta-data, version name and code, labels, SDK level, other installed packages and
 * whether the system download provider is enabled. Each method queries PackageManager or storage
 * afresh, except the channel JSON, which is captured once. Most lookup failures turn into defaults
 * such as an empty string, null, false or version code 1 rather than exceptions.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.App;
import com.talrivex.magnifier.model.newmodel.local.Channel;
import com.talrivex.magnifier.R;

import java.util.List;

/**
 * 应用信息类
 */
public class AppInfoUtils {
    /**
     * Read from ConfigStore once, when the class initialises; later changes to "channel_new" are
     * not seen by getChannelNumber.
     */
    private static final String CHANNEL_JSON = ConfigStore.getInstance().getString("channel_new");

    /**
     * 获取子渠道号
     *
     * @param channelStr  渠道号
     * @return 子渠道号
     */
    public static String getChannelNumber(String channelStr) {
        if (TextUtils.isEmpty(CHANNEL_JSON) || TextUtils.isEmpty(channelStr)) {
            return "";
        }
        List<Channel> channelLists = null;
        Gson gson = new Gson();
        TypeToken<List<Channel>> token = new TypeToken<List<Channel>>() {  };
        // The JSON list is parsed again on every call; the first Channel whose channel string
        // equals channelStr supplies the result, and no match gives an empty string.
        channelLists = gson.fromJson(CHANNEL_JSON, token.getType());
        for (int i = 0; i < channelLists.size(); i++) {
            Channel channel = channelLists.get(i);
            if (channelStr.equals(channel.getChannelStr())) {
                return channel.getChannelNumber();
            }
        }
        return "";
    }


    public static String getUmengChannel(Context context) {
        String umengChannel = null;
        // A value saved under this preferences key takes precedence over the manifest; a manifest
        // value found is returned but not saved back.
        umengChannel = SharedPrefs.getString(context,"lt123456",null);
        if (umengChannel == null) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                umengChannel = appInfo.metaData.get("UMENG_CHANNEL").toString();
            } catch (PackageManager.NameNotFoundException e) {
                // A failed package lookup leaves the result null.
                e.printStackTrace();
            }
        }
        return umengChannel;
    }

    public static String getMetaData(Context context, String metaDataKey) {
        String metaDataVal = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaDataVal = appInfo.metaData.get(metaDataKey).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup leaves the empty-string default.
            e.printStackTrace();
        }
        return metaDataVal;
    }

    public static String getVersionName(Context context) {
        // Stays empty if any exception occurs, since the catch below swallows all of them.
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info;
            info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {

        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        // 1 is returned if the package lookup fails, so isVersionBelow then compares against 1.
        int versionCode = 1;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info;
            info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAppName() {
        // Takes the name from the app's string resource through the App singleton, whereas
        // getAppLabel reads the manifest label through the given Context.
        return App.getInstance().getString(R.string.app_name);
    }

    // 当前应用小于
    public static boolean isVersionLessThan(Context context, String less) {
        // The pattern matches a literal dot, so "1.10.2" splits into 1, 10 and 2; a segment that
        // is not an integer, including an empty version name, makes Integer.parseInt throw
        // NumberFormatException.
        String[] currentEdition_str = getVersionName(context).split("\\u002E");
        String[] nextEdition_str = less.split("\\u002E");
        int size = Math.max(currentEdition_str.length, nextEdition_str.length);
        boolean shall_upgrade = false;
        // Segments are compared numerically from the left, a missing one counting as 0, and the
        // first difference decides: 1.2 against 1.10 gives true since 2 < 10, 1.2 against 1.2.0
        // gives false, 2.0 against 1.9 stops at 2 > 1 with false.
        for (int i = 0; i < size; i++) {
            int current = i < currentEdition_str.length ? Integer.parseInt(currentEdition_str[i]) : 0;
            int compare = i < nextEdition_str.length ? Integer.parseInt(nextEdition_str[i]) : 0;
            if (current < compare) {
                shall_upgrade = true;
                break;
            } else if (current == compare) {
                continue;
            } else {
                break;
            }
        }
        return shall_upgrade;
    }

    /**
     * 判断当前已安装的版本号是否低于给定版本号
     */
    public static boolean isVersionBelow(Context context, int versionCode) {
        int version = getVersionCode(context);
        return version < versionCode;
    }

    /**
     * 判断系统 SDK 版本是否大于等于给定值
     */
    public static boolean isSdkAtLeast(int versionCode) {
        int sdk = Build.VERSION.SDK_INT;
        return sdk >= versionCode;
    }

    /**
     * 返回当前程序名称
     */
    public static String getAppLabel(Context context) {
        String label = "";
        PackageManager pm = context.getPackageManager();
        label = context.getApplicationInfo().loadLabel(pm).toString();
        return label;
    }


    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only the success of this lookup matters; the PackageInfo is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * False when the system download provider is switched off, so downloads go another way.
     */
    public static boolean canUseDownloadManager(Context context) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Enabled and default states both count as usable; any of the three disabled states
            // does not.
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            // Thrown when the downloads provider package does not exist on the device, which is
            // treated like a disabled provider.
            return false;
        }
    }
}
