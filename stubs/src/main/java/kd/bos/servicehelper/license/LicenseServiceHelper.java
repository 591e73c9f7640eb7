/* Stand-in for the host platform (kd.bos): the public-tenant type and the licensed product, from the host settings. */
package kd.bos.servicehelper.license;

import java.util.HashMap;
import java.util.Map;

import standin.Host;

public class LicenseServiceHelper {

    public static String getPubTenantType() {
        return Host.settings().getString("pubTenantType");
    }

    public static Map<String, String> getProductInfo() {
        Map<String, String> info = new HashMap<>();
        Host.section("productInfo").forEach((key, value) -> info.put(key, String.valueOf(value)));
        return info;
    }
}
