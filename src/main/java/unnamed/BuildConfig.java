package unnamed;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.yy.qihuo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "appXiaomi";
    public static final int VERSION_CODE = 233;
    public static final String VERSION_NAME = "2.3.3";

    public static final String APP_MODULE = "app";
    public static final String CHANNEL = "xiaomi";
    public static final String CLIENT_ID = "000015";
    public static final boolean IS_TEST = false;
    public static final boolean IS_STAGING = false;
    public static final String URL_PREFIX = "/m";
}
