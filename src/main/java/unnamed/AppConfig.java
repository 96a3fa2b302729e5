package unnamed;

/**
 * 应用配置
 */
public class AppConfig {

    public static boolean isDebug = BuildConfig.DEBUG;

    /** Where pictures the app makes (the hand-written signature) are saved; ends with a slash. */
    public static final String IMAGE_DIR = android.os.Environment.getExternalStorageDirectory().getPath() + "/magnifier/image/";

    /** Keys of the identity SDK (authreal): ID recognition version and face check key. */
    public static final String AUTH_VERSION = "4.0";
    public static final String FACE_AUTH_KEY = "YOUR_APP_KEY";

    /** Product lists show the product code under the name unless this is set. */
    public static boolean hideProductCode = false;
}
