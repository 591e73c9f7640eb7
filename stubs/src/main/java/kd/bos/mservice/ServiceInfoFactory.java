/*
 * Stand-in for the host platform (kd.bos): the cluster's service instances, from the host
 * settings' "instances" ([{instanceId, appIds, classPath}]); they take the cluster's name.
 */
package kd.bos.mservice;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.mservice.monitor.ServiceInfo;
import standin.Host;

public class ServiceInfoFactory {

    private static final ServiceInfoFactory INSTANCE = new ServiceInfoFactory();

    public static ServiceInfoFactory get() {
        return INSTANCE;
    }

    public List<ServiceInfo> getServiceList() {
        return Host.list("instances").stream().map(JSONObject.class::cast)
                .map(instance -> new ServiceInfo(Host.settings().getString("clusterName"), instance.getString("instanceId"),
                        instance.getJSONArray("appIds") == null ? null : instance.getJSONArray("appIds").toJavaList(String.class).toArray(new String[0])))
                .collect(Collectors.toList());
    }
}
