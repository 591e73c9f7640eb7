/* Stand-in for the host platform (kd.bos): an open form as its plug-ins see it; standin.View is the one implementation. */
package kd.bos.form;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    String getPageId();

    <T extends Control> T getControl(String key);

    AbstractFormDataModel getModel();

    IPageCache getPageCache();

    IFormView getMainView();

    IFormView getParentView();

    IFormView getViewNoPlugin(String pageId);

    void showForm(FormShowParameter parameter);

    void activate();

    void sendFormAction(IFormView view);

    void setVisible(Boolean visible, String... keys);

    void updateView(String key);

    void showSuccessNotification(String message);

    void openUrl(String url);

    void returnDataToParent(Object data);

    void close();
}
