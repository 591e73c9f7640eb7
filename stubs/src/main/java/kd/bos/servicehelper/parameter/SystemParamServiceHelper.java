/* Stand-in for the host platform (kd.bos): custom system parameters, from the host settings' "customParams". */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;
import standin.Host;

public class SystemParamServiceHelper {

    public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> values = new HashMap<>();
        for (String key : param.getSearchKeySet()) {
            values.put(key, Host.section("customParams").getString(key));
        }
        return values;
    }
}
