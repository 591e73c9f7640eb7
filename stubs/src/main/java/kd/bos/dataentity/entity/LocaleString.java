/*
 * Stand-in for the host platform (kd.bos): a text per language tag ("zh_CN", "en_US", ...). The
 * value shown is the request language's, else the zh_CN one, else any; as a map it keeps its
 * languages through JSON.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import standin.Host;

public class LocaleString extends HashMap<String, String> implements ILocaleString {

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString text = new LocaleString();
        text.putAll(map);
        return text;
    }

    @Override
    public String getLocaleValue() {
        String value = get(Host.lang().name());
        if (value == null) {
            value = get("zh_CN");
        }
        if (value == null && !isEmpty()) {
            value = values().iterator().next();
        }
        return value;
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
