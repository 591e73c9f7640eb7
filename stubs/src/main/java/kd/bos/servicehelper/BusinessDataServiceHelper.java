/*
 * Stand-in for the host platform (kd.bos): new and loaded data entities over the stand-in's
 * in-memory store. A load returns whole rows, whatever fields it names.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(new DynamicObjectType(entityName));
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return load(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return load(entityName, selectFields, filters, orderBy, -1);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return Store.select(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    /**
     * Reads the store on every call, unlike the platform, which serves this from a cache; no row
     * with that id gives null.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
        return Store.select(entityName, new QFilter[]{new QFilter("id", "=", pk)}, null, 1).stream().findFirst().orElse(null);
    }
}
