/*
 * Stand-in for the host platform (kd.bos): opens an app's home page (metadata app.<appId>.home) as
 * a tab of the main view with page id appId + the main page id, or brings it forward when open.
 */
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import standin.Metadata;

public class OpenPageUtils {

    public static void openApp(String appId, String menuId, Map<String, Object> params, IFormView view) {
        IFormView mainView = view.getMainView();
        IFormView open = mainView.getViewNoPlugin(appId + mainView.getPageId());
        if (open != null) {
            open.activate();
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(Metadata.get("app." + appId + ".home"));
        parameter.setAppId(appId);
        parameter.setPageId(appId + mainView.getPageId());
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        mainView.showForm(parameter);
    }
}
