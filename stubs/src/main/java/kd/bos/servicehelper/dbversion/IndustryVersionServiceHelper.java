/*
 * Stand-in for the host platform (kd.bos): the industry versions of an ISV's industry, from the
 * host settings' "industryVersions" ({isv: {industry: [{version, captions: [...]}]}}).
 */
package kd.bos.servicehelper.dbversion;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dbversion.IndustryVersionInfo;
import kd.bos.dbversion.VersionCaptionInfo;
import standin.Host;

public class IndustryVersionServiceHelper {

    public static List<IndustryVersionInfo> getCaption(String isv, String industry) {
        JSONObject industries = Host.section("industryVersions").getJSONObject(isv);
        JSONArray versions = industries == null ? null : industries.getJSONArray(industry);
        return versions == null ? List.of() : versions.stream().map(JSONObject.class::cast)
                .map(v -> new IndustryVersionInfo(v.getString("version"), v.getJSONArray("captions").stream()
                        .map(caption -> new VersionCaptionInfo(caption.toString())).collect(Collectors.toList())))
                .collect(Collectors.toList());
    }
}
