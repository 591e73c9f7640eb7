/*
 * Fills an HTML control with the detail text of one vulnerability announcement. The vulCode custom
 * parameter selects the sva_announce_bill record by code. The detail row whose lang matches the
 * request language is then written into the control.
 */
package kd.bos.secguard.plugin.home;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HomeAnnDetailDyFormPlugin extends AbstractFormPlugin {

    private static final String ANN_DETAIL_HTML_KEY = "htmlap";

    @Override
    public void afterCreateNewData(EventObject event) {
        String vulCode = (String)getView().getFormShowParameter().getCustomParam("vulCode");
        QFilter qFilter = new QFilter("code", "=", vulCode);
        // The language is compared in its toString form against each row's lang value, so stored
        // values must use the same spelling.
        String defaultLang = RequestContext.get().getLang().toString();

        DynamicObject[] entityObjAry = BusinessDataServiceHelper.load("sva_announce_bill",
                "entitydetaillang.lang, entitydetaillang.detaillang,", new QFilter[] { qFilter });
        // Only the first loaded record is used. With no record, or no row in the request language,
        // the control is left unchanged and no other language is tried.
        if (entityObjAry.length > 0) {
            DynamicObject entityObj = entityObjAry[0];
            DynamicObjectCollection entityObjCol = entityObj.getDynamicObjectCollection("entitydetaillang");
            for (DynamicObject dyObj : entityObjCol) {
                if (defaultLang.equals(dyObj.getString("lang"))) {
                    Html html = this.getView().getControl(ANN_DETAIL_HTML_KEY);
                    html.setConent(dyObj.getString("detaillang"));
                    return;
                }
            }
        }
    }
}
