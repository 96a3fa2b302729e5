/*
 * Prefixes a relative path through ApiUrls.buildUrl, adding a missing leading slash: "m/fund"
 * becomes buildUrl("/m/fund"). A null or empty url, or one containing "://", is returned as given.
 */
package unnamed;

import android.text.TextUtils;

/**
 * 网页地址: 完整地址原样打开, 站内路径 ("/m/...") 加上当前环境的域名.
 */
public class UrlResolver {

    public static String resolve(String url) {
        if (TextUtils.isEmpty(url) || url.contains("://")) {
            return url;
        }
        return ApiUrls.buildUrl(url.startsWith("/") ? url : "/" + url);
    }
}
