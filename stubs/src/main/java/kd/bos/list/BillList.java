/*
 * Stand-in for the host platform (kd.bos): a list control over an entity's rows, as its data
 * provider gives them. Expanding a row opens the list's expand form beside it with the row's pkId;
 * a hyperlink click makes its row the focus row.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.field.events.ListExpandListener;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Host;

public class BillList extends Control {

    private final List<ListExpandListener> expandListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private String entityId;
    private String expandFormId;
    private String[] columns;
    private ListDataProvider provider;
    private DynamicObjectCollection rows;
    private Object focusRowPkId;

    /** Sets the list up: its entity, data provider, expand form and the columns it shows (null: all). */
    public void bind(String entityId, ListDataProvider provider, String expandFormId, String columns) {
        this.entityId = entityId;
        this.provider = provider;
        this.expandFormId = expandFormId;
        this.columns = columns == null ? null : columns.split(",");
        provider.setEntityId(entityId);
    }

    public void addListExpandListener(ListExpandListener listener) {
        expandListeners.add(listener);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        hyperLinkListeners.add(listener);
    }

    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    public boolean isLoaded() {
        return rows != null;
    }

    public void refresh() {
        rows = provider.getData(0, Integer.MAX_VALUE);
        if (rows.isEmpty()) {
            show("no rows");
        }
        for (int index = 0; index < rows.size(); index++) {
            DynamicObject row = rows.get(index);
            Stream<String> shown = columns == null ? row.values().keySet().stream() : Stream.of(columns);
            show("row " + index + ": " + shown.map(column -> column + "=" + Host.text(row.get(column))).collect(Collectors.joining(", ")));
        }
    }

    public ListSelectedRowCollection getCurrentListAllRowCollection() {
        ListSelectedRowCollection selected = new ListSelectedRowCollection();
        rows.forEach(row -> selected.add(row.getPkValue()));
        return selected;
    }

    public QueryResult queryDataBySelectedRows(ListSelectedRowCollection selected) {
        DynamicObjectCollection data = new DynamicObjectCollection(new DynamicObjectType(entityId));
        selected.forEach(pk -> data.add(BusinessDataServiceHelper.loadSingleFromCache(pk, entityId, "")));
        return new QueryResult(data);
    }

    public void expand(int row) {
        new ArrayList<>(expandListeners).forEach(listener -> listener.expandClick(new ListExpandEvent(this, row)));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(expandFormId);
        parameter.setCustomParam("pkId", String.valueOf(rows.get(row).getPkValue()));
        getView().showForm(parameter);
    }

    public void hyperLinkClick(int row, String fieldName) {
        focusRowPkId = rows.get(row).getPkValue();
        new ArrayList<>(hyperLinkListeners).forEach(listener -> listener.hyperLinkClick(new HyperLinkClickEvent(this, fieldName)));
    }
}
