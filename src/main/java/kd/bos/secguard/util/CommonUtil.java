/*
 * Converts untyped objects into typed collections by filtering rather than by unchecked casts, so
 * each result holds only elements of the requested types.
 */
package kd.bos.secguard.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonUtil {

    /**
     * 将一个类型为Object的对象类型 检查 转换为List<T> 对象类型
     *
     * @param obj   目标对象
     * @param clazz 目标对象条目类型
     * @param <T>   list<T> 泛型
     * @return list<T>
     */
    public static <T> List<T> toCheckedList(Object obj, Class<T> clazz) {
        // Input that is not a List yields an empty list, not null. Elements failing isInstance are
        // silently dropped, including null, since isInstance(null) is false. For example, [1, "a",
        // null] with String.class gives ["a"].
        List<T> checkedList = new ArrayList<>(10);
        if (obj instanceof List<?>) {
            List<?> list = (List<?>) obj;
            for (Object checkObj : list) {
                if (clazz.isInstance(checkObj)) {
                    checkedList.add(clazz.cast(checkObj));
                }
            }
        }
        return checkedList;
    }

    /**
     * 将一个类型为Object的对象类型 检查 转换为Map<K,V> 对象类型
     *
     * @param obj        目标对象
     * @param keyClazz   目标map Key条目类型
     * @param valueClazz 目标map value条目类型
     * @param <K>        map<K, V> key泛型
     * @param <V>        map<K, V> value泛型
     * @return map<K, V>
     */
    public static <K, V> Map<K, V> toCheckedMap(Object obj, Class<K> keyClazz, Class<V> valueClazz) {
        // An entry is kept only when both key and value match their classes, so null keys or
        // values are dropped, and input that is not a Map gives an empty map.
        Map<K, V> checkedMap = new HashMap<>(10);
        if (obj instanceof Map<?, ?>) {
            Map<?, ?> map = (Map<?, ?>) obj;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (keyClazz.isInstance(key) && valueClazz.isInstance(value)) {
                    checkedMap.put(keyClazz.cast(key), valueClazz.cast(value));
                }
            }
        }
        return checkedMap;
    }

}
