/*
 * Stand-in for the host platform (kd.bos): a data entity as named properties. An entry is a
 * DynamicObjectCollection under its key; a reference field holds the id of a row of the entity the
 * app's metadata names for it, and a path such as "user.name" reads through that row.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Host;
import standin.Metadata;
import standin.Store;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    /** The live property map, for the stand-in's store and printing. */
    public Map<String, Object> values() {
        return values;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (values.containsKey(name) || dot < 0) {
            return values.get(name);
        }
        String head = name.substring(0, dot);
        String rest = name.substring(dot + 1);
        Object ref = values.get(head);
        if (ref instanceof DynamicObject) {
            return ((DynamicObject) ref).get(rest);
        }
        if (ref == null || "id".equals(rest)) {
            return ref;
        }
        String refEntity = Metadata.refEntity(type.getName(), head);
        DynamicObject row = refEntity == null ? null : Store.find(refEntity, ref);
        return row == null ? null : row.get(rest);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = Store.norm(get(name));
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public Date getDate(String name) {
        return Host.toDate(get(name));
    }

    @SuppressWarnings("unchecked")
    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        if (value instanceof Map) {
            return LocaleString.fromMap((Map<String, String>) value);
        }
        LocaleString text = new LocaleString();
        text.put(Host.lang().name(), value.toString());
        return text;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) values.computeIfAbsent(name,
                key -> new DynamicObjectCollection(new DynamicObjectType(key)));
    }
}
