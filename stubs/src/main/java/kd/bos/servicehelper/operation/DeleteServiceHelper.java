/* Stand-in for the host platform (kd.bos): deletes the rows of an entity that pass the filters from the stand-in's store. */
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return Store.delete(entityName, filters);
    }
}
