/*
 * Scan card on the home page. A click on the scan button opens the scan form, and a click on the
 * detail label opens the scan-record list. On data creation the card shows either the last scan
 * time or a not-yet-scanned hint. Clicks reach click only because registerListener adds listeners
 * for those two keys.
 */
package kd.bos.secguard.plugin.home;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.secguard.service.VulRecordService;
import kd.bos.secguard.util.VulInfoUtil;

public class HomeScanCardFormPlugin extends AbstractFormPlugin {

    private static final String SCAN_BAR = "btnscan";
    private static final String DETAIL_LABEL = "labeldetail";
    private static final String DATE_PROP_KEY = "lastdate";
    private static final String LAST_LABEL = "labellast";
    private static final String SCAN_DY_FORM_ID = "sva_securtyscan_dy";
    private final VulRecordService recordService = new VulRecordService();

    @Override
    public void registerListener(EventObject event) {
        this.addClickListeners(SCAN_BAR);
        this.addClickListeners(DETAIL_LABEL);
    }

    @Override
    public void click(EventObject event) {
        Control control = (Control)event.getSource();
        String controlKey = control.getKey();
        // Dispatch goes by control key, and clicks from any other control do nothing.
        if (SCAN_BAR.equals(controlKey)) {
            VulInfoUtil.toScanForm(SCAN_DY_FORM_ID, this.getView());
        } else if (DETAIL_LABEL.equals(controlKey)) {
            VulInfoUtil.toRecordsFormList("sva_scanrecord_bill", this.getView());
        }
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        showLastScanDate();
    }

    /**
     * 有扫描记录时展示扫描时间，无扫描记录时提示尚未扫描
     */
    private void showLastScanDate() {
        Optional<Object> date = recordService.queryLastScanTime();
        // When a time is recorded, it goes into the lastdate field. Otherwise the label text is
        // replaced, and both the date field and the detail label are hidden, so there is no link
        // to an empty record list.
        if (date.isPresent()) {
            this.getModel().setValue(DATE_PROP_KEY, date.get());
        } else {
            Label lastLabel = this.getView().getControl(LAST_LABEL);
            lastLabel.setText(ResManager.loadKDString("您尚未执行过安全扫描", "HomeScanCardFormPlugin_1",
                    "bos-secguard", new Object[0]));
            this.getView().setVisible(Boolean.FALSE, new String[] { DATE_PROP_KEY });
            this.getView().setVisible(Boolean.FALSE, new String[] { DETAIL_LABEL });
        }
    }
}
