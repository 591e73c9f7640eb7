/* Stand-in for the host platform (kd.bos): whether this is an education installation ("education" in the host settings). */
package kd.bos.login.utils;

import standin.Host;

public class ModeTypeUtils {

    public static boolean isEducation() {
        return Host.settings().getBooleanValue("education");
    }
}
