package unnamed;

/**
 * 应用配置
 */
public class AppConfig {

    public static boolean isDebug = BuildConfig.DEBUG;
}
