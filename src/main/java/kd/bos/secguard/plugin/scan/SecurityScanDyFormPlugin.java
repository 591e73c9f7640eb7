/*
 * Drives the security-scan dashboard form. On creation it loads every row of sva_lastscan_bill,
 * counts the unfixed ones by level, and writes those counts and the last scan date into the labels
 * and the model. The scan button opens a modal progress form. Its close callback, tagged
 * "scanResult", does one of three things: it saves a cancel record, shows an error result, or
 * turns the returned data into a VulInfoDTO list, opens the result form and refreshes the labels.
 * The list listeners added in initialize handle two events: expanding a row caches that row's
 * detail text in the page cache, and clicking a code hyperlink opens the announcement details.
 * getVulLevelStr builds the shared comma string "severe,high,medium,low,needFix", which both
 * showLabel and toScanResultForm read by position.
 */
package kd.bos.secguard.plugin.scan;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.events.ListExpandEvent;
import kd.bos.form.field.events.ListExpandListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.secguard.enums.ScanStatus;
import kd.bos.secguard.service.VulRecordService;
import kd.bos.secguard.util.AnnInfoUtil;
import kd.bos.secguard.util.CommonUtil;
import kd.bos.secguard.util.VulInfoUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 安全扫描动态表单插件
 */
public class SecurityScanDyFormPlugin extends AbstractFormPlugin {

    /**
     * Used only when saving a cancel record fails.
     */
    private static final Log log = LogFactory.getLog(SecurityScanDyFormPlugin.class);

    /**
     * 安全扫描进度表单编码
     */
    private static final String SCAN_PROCESS_FORM_ID = "sva_scanprocess_dy";

    /**
     * 安全扫描结果表单编码
     */
    private static final String SCAN_RES_DY_FORM_ID = "sva_scanresult_dy";

    /**
     * 列表控制标识
     */
    private static final String BILL_LIST_CONTROL_KEY = "billlistap";

    /**
     * 按钮区控制标识
     */
    private static final String TBL_AP = "toolbarap";

    /**
     * 扫描记录按钮区控制标识
     */
    private static final String TBL_SCAN_RECORDS = "btnrecords";

    /**
     * 立即扫描按钮区控制标识
     */
    private static final String TBL_SECURITY_SCAN = "btnscan";

    /**
     * 严重Label控制标识
     */
    private static final String SEVERE_LABEL_KEY = "labelsevere";

    /**
     * 上一次扫描日期控制标识
     */
    private static final String LAST_SCAN_PROP_KEY = "datefield";

    /**
     * 高风险Label控制标识
     */
    private static final String HIGH_LABEL_KEY = "labelhigh";

    /**
     * 中风险Label控制标识
     */
    private static final String MEDIUM_LABEL_KEY = "labelmedium";

    /**
     * 低风险Label控制标识
     */
    private static final String LOW_LABEL_KEY = "labellow";

    /**
     * 待修复Label控制标识
     */
    private static final String NEED_FIX_LABEL_KEY = "labelfix";

    /**
     * 已修复Label控制标识
     */
    private static final String FIX_LABEL_KEY = "labelfixed";

    /**
     * Supplies the last scan time to showLabel when there are no scan rows to take a date from.
     */
    private final VulRecordService recordService = new VulRecordService();

    /**
     * 初始化，添加列表控制扩展监听器
     */
    public void initialize() {
        // The listeners attach to the list control by its key, so the form must contain a control
        // named billlistap.
        BillList billList = this.getView().getControl(BILL_LIST_CONTROL_KEY);
        billList.addListExpandListener(new ListExpandListener() {
            @Override
            public void expandClick(ListExpandEvent listExpandEvent) {
                // Delegates to toExpandRowData, which reads the row by the event's row index.
                SecurityScanDyFormPlugin.this.toExpandRowData(listExpandEvent);
            }
        });

        billList.addHyperClickListener(new HyperLinkClickListener() {
            @Override
            public void hyperLinkClick(HyperLinkClickEvent hyperLinkEvent) {
                // 点击漏洞编码超链接
                if ("code".equals(hyperLinkEvent.getFieldName())) {
                    BillList billListSource =  (BillList)hyperLinkEvent.getSource();
                    // The focused row's primary key selects the one sva_lastscan_bill row whose
                    // code is passed to the details page.
                    QFilter qFilter = new QFilter("id" ,"=", billListSource.getFocusRowPkId());
                    DynamicObject dyObj = QueryServiceHelper.queryOne("sva_lastscan_bill", "code", new QFilter[]{qFilter});
                    // 跳转详情页面
                    AnnInfoUtil.toAnnDetails(dyObj.getString("code"), billListSource.getView());
                }
            }
        });
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        List<VulInfoDTO> vulInfoList = queryLastScan();
        showLabel(vulInfoList);
    }

    @Override
    public void registerListener(EventObject event) {
        // Registers the whole toolbar; itemClick then tells the buttons apart by item key, and
        // other keys are ignored.
        this.addItemClickListeners(new String[]{TBL_AP});
    }

    @Override
    public void itemClick(ItemClickEvent event) {
        String itemKey = event.getItemKey();
        if (TBL_SECURITY_SCAN.equals(itemKey)) {
            // 安全扫描
            toScanDyAndScan();
        } else if (TBL_SCAN_RECORDS.equals(itemKey)) {
            // 扫描记录
            VulInfoUtil.toRecordsFormList("sva_scanrecord_bill", this.getView());
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String id = event.getActionId();
        // Matches the action id set on the CloseCallBack in toScanDyAndScan, so only closing the
        // scan progress form is handled.
        if ("scanResult".equals(id)) {
            Object returnData = event.getReturnData();
            // Order matters: the cancel code is checked first, then any error status, and anything
            // else, including null return data, falls to the last branch and is treated as a
            // result list.
            if (ScanStatus.CANCELSCAN.getCode().equals(returnData)) {
                // 保存取消扫描记录
                saveCancelScanRecord();
                this.getView().showSuccessNotification(ResManager.loadKDString("已取消安全扫描。","SecurityScanDyFormPlugin_1", "bos-secguard"));
            } else if (returnData != null && ScanStatus.getErrorStatus(returnData.toString()) != null) {
                // 显示失败结果
                toScanResultForm(new ArrayList<>(10), returnData.toString());
            } else {
                // The returned data is converted to VulInfoDTO items, and the same list feeds both
                // the result form and the label counts.
                List<VulInfoDTO> scanVulList = CommonUtil.toCheckedList(event.getReturnData(), VulInfoDTO.class);
                // 跳转结果页面
                toScanResultForm(scanVulList, ScanStatus.FINISHSCAN.getCode());
                // 展示扫描结果
                showLabel(scanVulList);
            }
        }
    }

    /**
     * 保存取消扫描记录
     */
    private void saveCancelScanRecord() {
        // The suggestion "nothing" marks this as a cancel record; SyncVulScanRecordTask filters on
        // suggestion != "nothing", so cancel records are never picked up for sync.
        DynamicObject insertObj = BusinessDataServiceHelper.newDynamicObject("sva_scanrecord_bill");
        long currUserId = RequestContext.get().getCurrUserId();
        // 建议
        insertObj.set("suggestion", "nothing");
        //扫描人
        insertObj.set("operator", currUserId);
        // 扫描时间
        insertObj.set("date", new Date());

        // A failed save is only logged at info level and not rethrown, so the caller still shows
        // the cancel notification.
        try {
            DynamicObject[] objArray = {insertObj};
            SaveServiceHelper.save(objArray);
        } catch (Exception e) {
            log.info("save scan cancel records error", e);
        }
    }

    /**
     * 展开行-详细信息
     *
     * @param listExpandEvent listExpandEvent
     */
    private void toExpandRowData(ListExpandEvent listExpandEvent) {
        // The row index is applied to the data of all rows in the current list, which assumes the
        // queried collection keeps the list's row order.
        int rowIndex = listExpandEvent.getRowIndex();
        BillList billList = (BillList) listExpandEvent.getSource();
        ListSelectedRowCollection selectedRows = billList.getCurrentListAllRowCollection();
        QueryResult queryResult = billList.queryDataBySelectedRows(selectedRows);
        DynamicObjectCollection dyObjCol = queryResult.getCollection();
        DynamicObject dyObj = dyObjCol.get(rowIndex);
        // 描述
        String descStr = dyObj.getString("desc");
        // 修复措施
        String fixContent = dyObj.getString("fixcontent");
        // 影响范围
        String rangeStr = dyObj.getString("affpro") + "：" + dyObj.getString("affverrange");

        // The three texts go into the view's page cache under the keys vulDesc, fixContent and
        // vulRange. The range text joins affpro and affverrange with a full-width colon.
        IPageCache pageCache = billList.getView().getPageCache();
        pageCache.put("vulDesc", descStr);
        pageCache.put("fixContent", fixContent);
        pageCache.put("vulRange", rangeStr);
    }

    /**
     * 跳转扫描进度表单并开启扫描
     */
    private void toScanDyAndScan() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(SCAN_PROCESS_FORM_ID);
        parameter.setCaption(ResManager.loadKDString("安全扫描","SecurityScanDyFormPlugin_2", "bos-secguard"));
        // The action id "scanResult" is what closedCallBack checks to route the returned scan
        // data.
        parameter.setCloseCallBack(new CloseCallBack(this, "scanResult"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * 跳转至结果页面
     *
     * @param scanVulList 扫描结果漏洞数据列表
     * @param closeStatus 扫描关闭状态
     */
    private void toScanResultForm(List<VulInfoDTO> scanVulList, String closeStatus) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(SCAN_RES_DY_FORM_ID);
        parameter.setCaption(ResManager.loadKDString("安全扫描","SecurityScanDyFormPlugin_2", "bos-secguard"));
        // On finish, the "result" parameter holds the five-count string, for example "1,0,2,0,3".
        // On a recognized error status it holds the status code itself. Otherwise no result
        // parameter is set.
        if (ScanStatus.FINISHSCAN.getCode().equals(closeStatus)) {
            String vulLevelStr = getVulLevelStr(scanVulList);
            parameter.setCustomParam("result", vulLevelStr);
        } else if (ScanStatus.getErrorStatus(closeStatus) != null) {
            parameter.setCustomParam("result", closeStatus);
        }
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * Label展示扫描结果，扫描结果列表刷新
     *
     * @param scanVulList 扫描结果列表
     */
    private void showLabel(List<VulInfoDTO> scanVulList) {
        // 结果列表刷新
        BillList billList = this.getView().getControl(BILL_LIST_CONTROL_KEY);
        // Refreshes the list first, so the rows shown match the counts written below.
        billList.refresh();

        // Label
        Label severeLabel = this.getView().getControl(SEVERE_LABEL_KEY);
        Label highLabel = this.getView().getControl(HIGH_LABEL_KEY);
        Label mediumLabel = this.getView().getControl(MEDIUM_LABEL_KEY);
        Label lowLabel = this.getView().getControl(LOW_LABEL_KEY);
        Label needFixLabel = this.getView().getControl(NEED_FIX_LABEL_KEY);
        Label fixLabel = this.getView().getControl(FIX_LABEL_KEY);

        // Example: two unfixed severe, one unfixed low and one fixed high give "2,0,0,1,3"; the
        // fixed label then shows 4 - 3 = 1.
        String vulLevelStr = getVulLevelStr(scanVulList);
        String[] vulLevelAry = vulLevelStr.split(",");
        // The first entry's date is used as the last scan date. It is held as epoch milliseconds
        // in string form, the format queryLastScan writes.
        if (scanVulList.size() > 0) {
            String scanDateStr = scanVulList.get(0).getVulScanDate();
            this.getModel().setValue(LAST_SCAN_PROP_KEY, new Date(Long.parseLong(scanDateStr)));
        } else {
            // 上次扫描日期
            recordService.queryLastScanTime().ifPresent(date -> this.getModel().setValue(LAST_SCAN_PROP_KEY, date));
        }

        // 结果数量展示
        severeLabel.setText(vulLevelAry[0]);
        highLabel.setText(vulLevelAry[1]);
        mediumLabel.setText(vulLevelAry[2]);
        lowLabel.setText(vulLevelAry[3]);
        needFixLabel.setText(vulLevelAry[4]);
        // The fixed count is the total list size minus the unfixed count at position 4, not a
        // separate tally.
        fixLabel.setText(String.valueOf(scanVulList.size() - Integer.parseInt(vulLevelAry[4])));
    }

    /**
     * 查询上次的扫描结果
     *
     * @return 上一次扫描结果
     */
    private List<VulInfoDTO> queryLastScan() {
        // Loads every sva_lastscan_bill row with an empty filter array, so the whole last scan is
        // counted.
        List<VulInfoDTO> vulInfoList = new ArrayList<>(10);
        String selectFields = "date, level, fixstatus";
        DynamicObject[] dyObjArray = BusinessDataServiceHelper.load("sva_lastscan_bill", selectFields, new QFilter[]{});
        for (DynamicObject dyObj : dyObjArray) {
            // fixstatus counts as fixed only when its string is exactly "true". The date is stored
            // as an epoch-millisecond string so showLabel can parse it back with Long.parseLong.
            vulInfoList.add(new VulInfoDTO.Builder()
                    .vulLevel(dyObj.getString("level"))
                    .isFixed("true".equals(dyObj.getString("fixstatus")))
                    .vulScanDate(String.valueOf(dyObj.getDate("date").getTime()))
                    .build());
        }

        return vulInfoList;
    }

    /**
     * 获取各风险漏洞
     *
     * @param scanVulList 数据
     * @return 各风险漏洞数目
     */
    private String getVulLevelStr(List<VulInfoDTO> scanVulList) {
        int severeNum = 0;
        int highNum = 0;
        int mediumNum = 0;
        int lowNum = 0;
        int needFixNum = 0;
        // Fixed entries are skipped entirely. An unfixed entry with a level outside the four cases
        // still adds to needFixNum, so needFix can exceed the sum of the four level counts.
        for (VulInfoDTO vulInfo : scanVulList) {
            if (vulInfo.getIsFixed()) {
                continue;
            }
            needFixNum++;
            switch (vulInfo.getVulLevel()) {
                case "severe":
                    severeNum++;
                    break;
                case "high_risk":
                    highNum++;
                    break;
                case "medium_risk":
                    mediumNum++;
                    break;
                case "low_risk":
                    lowNum++;
                    break;
                default:
                    break;
            }
        }
        // The positions are fixed as severe, high, medium, low, needFix; showLabel reads them by
        // index 0 to 4.
        return severeNum + "," + highNum + "," + mediumNum + "," + lowNum + "," + needFixNum;
    }
}
