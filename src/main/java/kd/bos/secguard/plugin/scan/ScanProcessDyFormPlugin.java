/*
 * Runs a full scan while a progress dialog is open and hands the outcome back to the form that
 * opened it. afterBindData starts the progress bar, and the listener added in registerListener
 * turns its progress event into onProgress. onProgress fetches the entries, checks them, writes a
 * scan record and a last-scan snapshot, updates the stored entries, sends alerts and caches the
 * list. Every path records a ScanStatus code under closeStatus in this form's page cache and
 * closes the view. beforeClosed then reads that code to decide what returnDataToParent receives.
 */
package kd.bos.secguard.plugin.scan;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.secguard.enums.ScanStatus;
import kd.bos.secguard.message.chain.MessageChainFactory;
import kd.bos.secguard.util.AnnUpdateUtil;
import kd.bos.secguard.util.CommonUtil;
import kd.bos.secguard.util.SvaImageUtils;
import kd.bos.secguard.util.VulInfoUtil;
import kd.bos.secguard.util.VulScanUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 *
 * 动态表单扫描进度框
 *
 */
public class ScanProcessDyFormPlugin extends AbstractFormPlugin implements ProgresssListener {

    private static final Log log = LogFactory.getLog(ScanProcessDyFormPlugin.class);

    private static final String PROGRESS_BAR_KEY = "progressbarap";

    private static final String PROGRESS_IMAGE_KEY = "imageap";

    private static final String CANCEL_BAR = "btncancel";

    private static final String BOS_USER_PARAMS_CONFIG = "bos_user_params_config";

    private static final String APPEARANCE_MODE = "appearancemode";

    private static final String USERID = "userid";

    /**
     * Page-cache key shared by onProgress, click and beforeClosed. Its value is a ScanStatus code,
     * and an empty value at close time counts as a cancel.
     */
    private static final String CLOSE_STATUS = "closeStatus";

    @Override
    public void afterBindData(EventObject e) {
        bindScanGIF();
        ProgressBar bar = this.getView().getControl(PROGRESS_BAR_KEY);
        // Starting the bar is what leads to onProgress, through the listener added in
        // registerListener.
        bar.start();
    }

    @Override
    public void registerListener(EventObject e) {
        ProgressBar progressbar = this.getControl(PROGRESS_BAR_KEY);
        progressbar.addProgressListener(this);
        addClickListeners(CANCEL_BAR);
    }

    @Override
    public void onProgress(ProgressEvent e) {
        // All of the scan runs inside this one progress callback. Whichever branch is taken,
        // finally calls endProgress, so the dialog closes when this call ends, including after the
        // early returns in the catch blocks.
        try {
            // 获取漏洞信息
            List<VulInfoDTO> scanVulList = VulInfoUtil.fetchVulInfo("scan");
            // An empty list skips checking but still passes through the saves below. Order matters
            // here: saveScanRecord stamps each entry's scan date, which saveLastScanRecord parses,
            // and cacheVulList clears descriptions, so it must come after the saves.
            if (!CollectionUtils.isEmpty(scanVulList)) {
                // 循环检测漏洞信息
                scanVulList = VulScanUtils.scanAllServiceVul(scanVulList);
            }
            // 保存扫描信息
            saveScanRecord(scanVulList);
            // 保存最后一次扫描记录
            saveLastScanRecord(scanVulList);
            // 更新并保存漏洞信息
            updateScanVul(scanVulList);
            // 发送扫描未修复的漏洞风险告警消息
            sendMessage(scanVulList);
            // 缓存漏洞扫描信息
            cacheVulList(scanVulList);
            // The status is written last, after the list is cached, so beforeClosed never sees
            // FINISHSCAN without vulList.
            getPageCache().put(CLOSE_STATUS, ScanStatus.FINISHSCAN.getCode());
        }  catch (KDException kde) {
            // Any KDException from these steps, not only from fetching, is recorded as FETCHERROR.
            log.info("fetch vul error", kde);
            getPageCache().put(CLOSE_STATUS, ScanStatus.FETCHERROR.getCode());
            return;
        } catch (Exception ex) {
            // Any other exception from the steps is recorded as SCANERROR.
            log.info("scan vul error", ex);
            getPageCache().put(CLOSE_STATUS, ScanStatus.SCANERROR.getCode());
            return;
        } finally {
            endProgress();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        String closeStatus = getPageCache().get(CLOSE_STATUS);
        // 未记录关闭状态时，视为取消扫描
        if (StringUtils.isEmpty(closeStatus)) {
            closeStatus = ScanStatus.CANCELSCAN.getCode();
        }
        // 扫描成功时，返回扫描漏洞信息列表
        if (ScanStatus.FINISHSCAN.getCode().equals(closeStatus)) {
            // The list is rebuilt from the JSON stored by cacheVulList, so the entries the parent
            // receives have null titles and descriptions.
            List<VulInfoDTO> scanVulList = CommonUtil.toCheckedList(SerializationUtils.fromJsonStringToList(getPageCache().get("vulList"), VulInfoDTO.class), VulInfoDTO.class);
            getView().returnDataToParent(scanVulList);
            // 扫描失败或取消时，返回状态码
        } else if (ScanStatus.getScanStatus(closeStatus) != null) {
            getView().returnDataToParent(closeStatus);
        }
    }

    @Override
    public void click(EventObject e) {
        Control control = (Control) e.getSource();
        if (CANCEL_BAR.equals(control.getKey())) {
            // Cancelling writes CANCELSCAN before closing, so beforeClosed passes that code to the
            // parent.
            getPageCache().put(CLOSE_STATUS, ScanStatus.CANCELSCAN.getCode());
            endProgress();
        }
    }

    /**
     * 进度条结束操作
     */
    private void endProgress() {
        // Shared by the cancel button and the finally block of onProgress. Closing the view is
        // what brings beforeClosed.
        ProgressBar bar = this.getView().getControl(PROGRESS_BAR_KEY);
        bar.stop();
        getView().close();
    }

    /**
     * 绑定扫描GIF
     */
    private void bindScanGIF() {
        String appMode = getAppearanceMode(RequestContext.get().getCurrUserId());
        Image imageAp = getControl(PROGRESS_IMAGE_KEY);
        // Only the exact value dark picks the dark GIF. An empty string or any other mode uses the
        // default one.
        if ("dark".equals(appMode)) {
            imageAp.setUrl(SvaImageUtils.getRscImage2Base64("images/scan_dark_336_192.gif"));
        } else {
            imageAp.setUrl(SvaImageUtils.getRscImage2Base64("images/scan_336_192.gif"));
        }
    }

    /**
     * 获取当前登录用户外观模式
     * @param userId 当前用户ID
     * @return String
     */
    private String getAppearanceMode(long userId) {
        // 查询条件-用户ID
        QFilter filter = new QFilter(USERID, "=", userId);
        // If the user has no config row, the method returns an empty string, which bindScanGIF
        // treats as the default look.
        DynamicObject userConfig = QueryServiceHelper.queryOne(BOS_USER_PARAMS_CONFIG, APPEARANCE_MODE, new QFilter[]{filter});
        if (userConfig == null) {
            return "";
        }
        return userConfig.getString(APPEARANCE_MODE);
    }

    /**
     * 更新并保存漏洞信息
     * @param scanVulList 扫描详情
     */
    private void updateScanVul(List<VulInfoDTO> scanVulList) {
        // The whole list is passed on, including entries already marked fixed.
        AnnUpdateUtil.updateAndSaveVul(scanVulList);
    }

    /**
     * 保存扫描记录
     *
     * @param scanVulList 扫描详情
     */
    private void saveScanRecord(List<VulInfoDTO> scanVulList) {
        // Builds one sva_scanrecord_bill, with an entry row for each entry whose getIsFixed() is
        // false.
        DynamicObject insertObj = BusinessDataServiceHelper.newDynamicObject("sva_scanrecord_bill");
        DynamicObjectCollection entity = insertObj.getDynamicObjectCollection("entityvulinfo");
        DynamicObjectType entityType = entity.getDynamicObjectType();

        long currUserId = RequestContext.get().getCurrUserId();
        int severeNum = 0;
        int highNum = 0;
        int mediumNum = 0;
        int lowNum = 0;
        int needFixNum = 0;
        Date scanDate = new Date();
        for (VulInfoDTO vulInfo : scanVulList) {
            String vulLevel = vulInfo.getVulLevel();
            // 设置漏洞扫描日期
            vulInfo.setVulScanDate(String.valueOf(scanDate.getTime()));
            // 已修复的漏洞跳过
            if (vulInfo.getIsFixed()) {
                continue;
            }
            // 需要修复的漏洞
            needFixNum += 1;
            // A level outside the four known codes still counts toward needFixNum and still gets
            // an entry row, but it adds to none of the four counters.
            switch (vulLevel) {
                case "severe":
                    severeNum += 1;
                    break;
                case "high_risk":
                    highNum += 1;
                    break;
                case "medium_risk":
                    mediumNum += 1;
                    break;
                case "low_risk":
                    lowNum += 1;
                    break;
                default:
                    break;
            }
            // 未修复的漏洞信息集合
            DynamicObject entityObj = new DynamicObject(entityType);
            entityObj.set("code", vulInfo.getVulCode());
            entityObj.set("level", vulInfo.getVulLevel());
            entity.add(entityObj);
        }
        if (needFixNum > 0) {
            // The counts are stored in the order severe, high, medium, low. For example, two
            // severe and one low unhandled entry give "2,0,0,1". When no entry needs handling,
            // result is left unset.
            insertObj.set("result", severeNum + "," + highNum + "," + mediumNum + "," + lowNum);
            insertObj.set("suggestion", "need_fix");
        } else {
            insertObj.set("suggestion", "no_need_fix");
        }
        insertObj.set("date", scanDate);
        insertObj.set("operator", currUserId);
        try {
            // A save error is logged and rethrown, so onProgress stops and records SCANERROR.
            SaveServiceHelper.save(new DynamicObject[]{insertObj});
        } catch (Exception ex) {
            log.warn("save scan records error", ex);
            throw ex;
        }
    }

    /**
     * 保存最后一次扫描记录
     *
     * @param scanVulList 扫描详情
     */
    private void saveLastScanRecord(List<VulInfoDTO> scanVulList) {
        // 先删除数据
        DeleteServiceHelper.delete("sva_lastscan_bill", new QFilter[]{});
        // The delete above uses an empty filter array and clears every sva_lastscan_bill row. Once
        // the save succeeds, the table holds one row per entry of this scan, including entries
        // marked fixed, with fixstatus stored as "true" or "false".
        List<DynamicObject> insertObjList = new ArrayList<>(10);
        for (VulInfoDTO vulInfo : scanVulList) {
            DynamicObject insertObj = BusinessDataServiceHelper.newDynamicObject("sva_lastscan_bill");
            // 标题
            insertObj.set("title", vulInfo.getVulTitle());
            // 编码
            insertObj.set("code", vulInfo.getVulCode());
            // 等级
            insertObj.set("level", vulInfo.getVulLevel());
            // 描述
            insertObj.set("desc", vulInfo.getVulDesc());
            // 修复方案
            insertObj.set("fixcontent", vulInfo.getFixContent());
            // 类别
            insertObj.set("type", vulInfo.getVulType());
            // 是否修复
            insertObj.set("fixstatus", String.valueOf(vulInfo.getIsFixed()));
            // 扫描日期
            insertObj.set("date", new Date(Long.parseLong(vulInfo.getVulScanDate())));
            // 影响产品
            insertObj.set("affpro", vulInfo.getVulAffPro());
            // 影响版本范围
            insertObj.set("affverrange", vulInfo.getVulAffVerRange());
            insertObj.set("disdate", vulInfo.getVulDisDate());
            insertObjList.add(insertObj);
        }
        try {
            // If this save fails, the error is logged and rethrown, so the scan ends as SCANERROR;
            // the rows deleted above are not restored.
            DynamicObject[] objArray = insertObjList.toArray(new DynamicObject[0]);
            SaveServiceHelper.save(objArray);
        } catch (Exception ex) {
            log.warn("save last scan records error", ex);
            throw ex;
        }
    }

    /**
     * 发送扫描未修复的漏洞风险告警消息
     *
     * @param scanVulList 扫描详情
     */
    private void sendMessage(List<VulInfoDTO> scanVulList) {
        // Only entries whose getIsFixed() is false are collected. When none remain, no message
        // chain is built.
        List<VulInfoDTO> sendVulList = new ArrayList<>(10);
        for (VulInfoDTO vulInfo : scanVulList) {
            if (!vulInfo.getIsFixed()) {
                sendVulList.add(vulInfo);
            }
        }
        // 扫描未修复的漏洞风险告警消息不为空
        if (!sendVulList.isEmpty()) {
            // 消息链对象
            MessageChainFactory messageChain = new MessageChainFactory();
            // The whole unfixed list goes to the first handler of the chain built by
            // MessageChainFactory.
            messageChain.getFirstHandler().handleMessage(sendVulList);
        }
    }

    /**
     * 缓存漏洞信息
     * @param scanVulList 漏洞信息
     */
    private void cacheVulList(List<VulInfoDTO> scanVulList) {
        // 在漏洞信息缓存之前，清空标题和描述
        for (VulInfoDTO vulInfo : scanVulList) {
            // These fields are cleared on the same objects only after the saves and the message
            // step have used them, so only the cached JSON and the list returned to the parent
            // lack them.
            vulInfo.setVulAnnTitle(null);
            vulInfo.setVulDesc(null);
        }
        // beforeClosed reads this vulList key back when the status is FINISHSCAN.
        getPageCache().put("vulList", SerializationUtils.toJsonString(scanVulList));
    }
}
