/* Stand-in for the host platform (kd.bos): one service instance of the cluster with the app ids it serves. */
package kd.bos.mservice.monitor;

public class ServiceInfo {

    private final String clusterName;
    private final String instanceId;
    private final String[] appIds;

    public ServiceInfo(String clusterName, String instanceId, String[] appIds) {
        this.clusterName = clusterName;
        this.instanceId = instanceId;
        this.appIds = appIds;
    }

    public String getClusterName() {
        return clusterName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String[] getAppIds() {
        return appIds;
    }
}
