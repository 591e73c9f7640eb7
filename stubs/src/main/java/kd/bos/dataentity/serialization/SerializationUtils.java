/*
 * Stand-in for the host platform (kd.bos): JSON handed on to fastjson. Objects are read field by
 * field, so fields that have a getter and no setter (as in VulInfoDTO) come back too.
 */
package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONReader;

public class SerializationUtils {

    public static String toJsonString(Object object) {
        return com.alibaba.fastjson.JSON.toJSONString(object);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type, JSONReader.Feature.FieldBased);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> type) {
        return JSON.parseArray(json, type, JSONReader.Feature.FieldBased);
    }
}
