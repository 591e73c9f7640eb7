/*
 * Drives the security notice dialog. After new data is created, it fills five labels with
 * localized notice text and loads the vulnerabilities that VulRecordService reports as unchecked
 * into an entry grid. Both buttons record the user through saveUserRecord before closing the
 * dialog, and the scan button also opens the secguard app first. A view operation on a grid row
 * opens the announcement detail page for that row's code by URL.
 */
package kd.bos.secguard.plugin.records;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.secguard.service.VulRecordService;
import kd.bos.url.UrlService;
import kd.bos.util.RevProxyUtil;

/**
 * 安全通告 form 插件
 * 
 */
public class RecordsPortalNoticeFormPlugin extends AbstractFormPlugin {

    private static final String ENTRYENTITY = "entryentity";
    private static final String BTNLATER = "btnlater";
    private static final String BTNSCAN = "btnscan";

    /**
     * One service instance per plugin instance, shared by the entry loading and the button
     * handlers.
     */
    private VulRecordService service = new VulRecordService();

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(new String[] {BTNLATER, BTNSCAN});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Label label1 = this.getControl("content1");
        label1.setText(ResManager.loadKDString("我们近期发现系统安全漏洞，并发布了漏洞修复方案，请您对系统进行自检和加固，确保系统漏洞已修复，提高抵御最新安全威胁的能力。", "RecordsPortalNoticeFormPlugin_0", "bos-secguard"));

        Label label2 = this.getControl("content2");
        label2.setText(ResManager.loadKDString("根据《网络安全法》《网络产品安全漏洞管理规定》的相关要求，作为系统提供商，我们将及时公告产品漏洞、按要求发布安全加固方案，并通知您；同时，您作为系统使用方和运维责任人，需按照法律法规的要求，及时对系统的安全进行自检和加固。", "RecordsPortalNoticeFormPlugin_1", "bos-secguard"));

        Label label3 = this.getControl("content3");
        label3.setText(ResManager.loadKDString("我们非常重视产品和数据安全，为更好的识别您的系统安全状态，我们将收集您的通知触达信息和您在安全扫描时的操作日志（包括 产品实例码、产品序列号、软件特征码、客户唯一标识、系统版本、租户ID、数据中心ID、匿名化用户标识、漏洞编码、漏洞标题、通知触达时间、扫描结果），数据仅用于安全分析。", "RecordsPortalNoticeFormPlugin_2", "bos-secguard"));

        Label label4 = this.getControl("content4");
        label4.setText(ResManager.loadKDString("我们强烈建议您定期对系统进行配置、升级以及维护，如因您/企业单方原因导致数据丢失、泄露等安全风险的，您/企业须自行承担相应的法律后果。如需帮助，请联系您的客户成功经理或拨打服务热线：4000-000-000 。","RecordsPortalNoticeFormPlugin_3" ,"bos-secguard"));

        Label label5 = this.getControl("content5");
        label5.setText(ResManager.loadKDString("感谢您的信任！我们将持续加强和推进安全防护相关事务的进展。", "RecordsPortalNoticeFormPlugin_4", "bos-secguard"));

        // Entries are loaded before the content panel is made visible, so the panel appears with
        // its grid already filled.
        initVulEntity();
        this.getView().setVisible(true, new String[] {"contentflexpanel"});
    }

    private void initVulEntity() {
        // When the service returns no unchecked vulnerabilities, the existing rows are kept and
        // only the view is refreshed.
        List<DynamicObject> vulInfos = service.getUnCheckVulInfos();
        if (!CollectionUtils.isEmpty(vulInfos)) {
            // Existing rows are deleted first, so a repeated load does not duplicate entries.
            this.getModel().deleteEntryData(ENTRYENTITY);
            AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
            model.beginInit();

            // The field order title, code, level must match the order of the values in each addRow
            // below.
            TableValueSetter vs = new TableValueSetter();
            vs.addField("title");
            vs.addField("code");
            vs.addField("level");

            for (DynamicObject vulInfo : vulInfos) {
                // The title is a localized field and is converted to a plain String with toString
                // before it is stored in the row.
                vs.addRow(new Object[] { vulInfo.getLocaleString("vultitle").toString(), vulInfo.get("code"), vulInfo.getString("level") });
            }
            model.batchCreateNewEntryRow(ENTRYENTITY, vs);
            model.endInit();
        }
        // Runs even when nothing was loaded, so the grid always reflects its current data.
        this.getView().updateView(ENTRYENTITY);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control)evt.getSource();

        switch (control.getKey()) {
            case BTNLATER:
                // saveUserRecord runs before close in both branches, so the user record is written
                // whether the user defers or scans.
                service.saveUserRecord();
                this.getView().close();
            break;
            case BTNSCAN:
                service.saveUserRecord();
                OpenPageUtils.openApp("secguard", "", null, this.getView());
                this.getView().close();
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate)args.getSource();
        if (args.getSource() instanceof FormOperate) {
            String operateKey = formOperate.getOperateKey();
            if ("view".equals(operateKey)) {
                // The grid's current row decides which vulnerability opens; code X yields a URL
                // ending in index.html?formId=sva_announcedetail&vulCode=X.
                int row = this.getModel().getEntryCurrentRowIndex(ENTRYENTITY);
                DynamicObject vulObj = this.getModel().getEntryRowEntity(ENTRYENTITY, row);
                String code = vulObj.getString("code");

                String contextUrl = UrlService.getDomainContextUrl();
                // The detail page gets the code in the vulCode query parameter, the same name
                // RecordsExpandDyFormPlugin uses as a custom parameter.
                String url = RevProxyUtil.addSlash(contextUrl) + "index.html?formId=sva_announcedetail&vulCode=" + code;
                this.getView().openUrl(url);
            }
        }
    }
}
