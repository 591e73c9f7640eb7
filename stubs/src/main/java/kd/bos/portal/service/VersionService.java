/* Stand-in for the host platform (kd.bos): the installed products ("versions" in the host settings). */
package kd.bos.portal.service;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.portal.service.bo.Version;
import standin.Host;

public class VersionService {

    public static List<Version> getVersionInfos() {
        return Host.list("versions").stream().map(JSONObject.class::cast)
                .map(v -> new Version(v.getString("productNumber"), v.getString("version"))).collect(Collectors.toList());
    }
}
