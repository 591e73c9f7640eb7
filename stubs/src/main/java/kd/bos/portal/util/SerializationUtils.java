/* Stand-in for the host platform (kd.bos): JSON text of an object, handed on to fastjson. */
package kd.bos.portal.util;

public class SerializationUtils {

    public static String toJsonString(Object object) {
        return kd.bos.dataentity.serialization.SerializationUtils.toJsonString(object);
    }
}
