/*
 * Opens the announcement detail form in a new main tab, passing the vulnerability code as the
 * custom parameter "vulCode" for that form to read.
 */
package kd.bos.secguard.util;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class AnnInfoUtil {

    public static void toAnnDetails(String vulCode, IFormView formView) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(ConUtil.ANN_DY_DETAIL_FORM_ID);
        parameter.setCustomParam("vulCode", vulCode);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formView.showForm(parameter);
    }

}
