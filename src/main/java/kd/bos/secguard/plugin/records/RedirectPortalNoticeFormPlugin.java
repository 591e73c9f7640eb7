/*
 * Decides whether the current user sees the security notice dialog. When its form is created, it
 * opens sva_securitynotice_page modally on the main page, but only outside a public tenant, for
 * admin users, and when unchecked vulnerabilities exist. A form opened with the title VulNotice
 * then closes itself. preOpenForm applies the same three checks to a form opened with that title,
 * cancelling the open if any check fails and otherwise sizing the form.
 */
package kd.bos.secguard.plugin.records;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.secguard.service.VulRecordService;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 重定向到漏洞检测弹窗表单插件
 * 
 */
public class RedirectPortalNoticeFormPlugin extends AbstractFormPlugin {

    private static final String VUL_NOTICE = "VulNotice";
    private static final String TITLE = "title";

    private VulRecordService service = new VulRecordService();

    @Override
    public void afterCreateNewData(EventObject e) {
        String pubTenantType = LicenseServiceHelper.getPubTenantType();
        // The tenant type text is parsed with Boolean.parseBoolean, so only a case-insensitive
        // "true" counts as public; null or any other value means not public.
        boolean isPublicEnv = Boolean.parseBoolean(pubTenantType);
        if (isPublicEnv) {
            return;
        }

        boolean isAdmin = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId());
        if (!isAdmin) {
            return;
        }

        List<DynamicObject> vulInfos = service.getUnCheckVulInfos();
        if (CollectionUtils.isEmpty(vulInfos)) {
            return;
        }

        IFormView mainView = this.getView().getMainView();
        if (mainView == null) {
            return;
        }

        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("sva_securitynotice_page");
        // Shown modally with no title and no close button.
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setShowTitle(false);
        fsp.setShowClose(false);

        mainView.showForm(fsp);
        // The modal is shown on the main view, and its action is sent through this view's
        // response.
        this.getView().sendFormAction(mainView);

        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        // Only a redirect form opened with the title VulNotice closes after handing off the
        // dialog; otherwise it stays open.
        if (VUL_NOTICE.equals(params.get(TITLE))) {
            this.getView().close();
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        FormShowParameter fsp = e.getFormShowParameter();
        Map<String, Object> params = fsp.getCustomParams();
        String title = (String)params.get(TITLE);

        if (VUL_NOTICE.equals(title)) {
            String pubTenantType = LicenseServiceHelper.getPubTenantType();
            boolean isPublicEnv = Boolean.parseBoolean(pubTenantType);
            if (isPublicEnv) {
                e.setCancel(true);
                return;
            }

            boolean isAdmin = PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId());
            if (!isAdmin) {
                e.setCancel(true);
                return;
            }

            List<DynamicObject> vulInfos = service.getUnCheckVulInfos();
            if (CollectionUtils.isEmpty(vulInfos)) {
                e.setCancel(true);
                return;
            }

            // A fixed inline size of 609 pixels high by 568 pixels wide is applied only when all
            // three checks pass.
            StyleCss styleCss = new StyleCss();
            styleCss.setHeight("609px");
            styleCss.setWidth("568px");
            fsp.getOpenStyle().setInlineStyleCss(styleCss);
        }
    }
}
