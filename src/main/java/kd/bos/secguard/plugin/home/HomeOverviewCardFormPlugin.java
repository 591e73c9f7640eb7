/*
 * Overview card, filled once when the form's data is created. One label shows the version string
 * from VerUtil. The other shows how many sva_lastscan_bill rows are still marked unfixed.
 */
package kd.bos.secguard.plugin.home;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.secguard.util.VerUtil;
import kd.bos.servicehelper.QueryServiceHelper;

public class HomeOverviewCardFormPlugin extends AbstractFormPlugin {

    private static final String NEED_FIX_LABEL_KEY = "labelfix";
    private static final String VER_LABEL_KEY = "labelver";

    @Override
    public void afterCreateNewData(EventObject event) {
        showVerInfo();
        showLastVulNum();
    }

    /**
     * 显示BOS版本
     */
    private void showVerInfo() {
        //获取BOS版本
        String bosVer = VerUtil.getBosVer();

        Label verLabel = this.getView().getControl(VER_LABEL_KEY);
        verLabel.setText(bosVer);
    }

    /**
     * 显示最新的未修复的漏洞数量
     */
    private void showLastVulNum() {
        // fixstatus is compared with the string "false", and the count is the size of the full
        // result. For example, 4 unfixed rows put "4" on the label, and no rows give "0".
        QFilter qFilter = new QFilter("fixstatus", "=", "false");
        DynamicObjectCollection dyObjCol = QueryServiceHelper.query("sva_lastscan_bill",
                "fixstatus", new QFilter[] { qFilter });

        Label needFixLabel = this.getView().getControl(NEED_FIX_LABEL_KEY);
        needFixLabel.setText(String.valueOf(dyObjCol.size()));
    }
}
