/* Stand-in for the host platform (kd.bos): this instance's cluster ("clusterName" in the host settings). */
package kd.bos.instance;

import standin.Host;

public class Instance {

    public static String getClusterName() {
        return Host.settings().getString("clusterName");
    }
}
