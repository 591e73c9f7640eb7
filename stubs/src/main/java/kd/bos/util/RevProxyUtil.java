/* Stand-in for the host platform (kd.bos): URL helpers. */
package kd.bos.util;

public class RevProxyUtil {

    public static String addSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
