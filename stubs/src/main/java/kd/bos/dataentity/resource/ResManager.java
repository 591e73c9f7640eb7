/* Stand-in for the host platform (kd.bos): resource texts; it has no translations, so it returns the text given. */
package kd.bos.dataentity.resource;

import kd.bos.lang.Lang;

public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        return description;
    }

    public static String loadKDString(Lang lang, String description, String resourceId, String systemType, Object... args) {
        return description;
    }
}
