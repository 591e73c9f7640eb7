/* Stand-in for the host platform (kd.bos): the rows a list shows: its entity's stored rows, in store order. */
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Store;

public class ListDataProvider {

    private String entityId;

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(entityId));
        Store.select(entityId, null, null, -1).stream().skip(start).limit(limit).forEach(rows::add);
        return rows;
    }
}
