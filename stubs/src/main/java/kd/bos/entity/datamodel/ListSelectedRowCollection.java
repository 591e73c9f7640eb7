/* Stand-in for the host platform (kd.bos): the primary keys of list rows. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<Object> {
}
