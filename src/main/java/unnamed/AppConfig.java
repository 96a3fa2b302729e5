package unnamed;

/**
 * 应用配置
 */
public class AppConfig {

    public static boolean isDebug = BuildConfig.DEBUG;

    /** Product lists show the product code under the name unless this is set. */
    public static boolean hideProductCode = false;
}
