/* Stand-in for the host platform (kd.bos): whether this is an OEM environment ("oem" in the host settings). */
package kd.bos.servicehelper.devportal;

import standin.Host;

public class DevVerifyServiceHelper {

    public static boolean isOEMEnv() {
        return Host.settings().getBooleanValue("oem");
    }
}
