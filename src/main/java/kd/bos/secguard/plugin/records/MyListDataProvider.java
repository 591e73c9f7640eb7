/*
 * Rewrites the result column of each fetched scan-record row for display, choosing localized text
 * by the row's suggestion value; RecordsListPlugin installs it as the list's data provider.
 */
package kd.bos.secguard.plugin.records;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.mvc.list.ListDataProvider;

class MyListDataProvider extends ListDataProvider {
    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        if (rows.isEmpty()) return rows;
        for (DynamicObject row : rows) {
            if ("nothing".equals(row.getString("suggestion"))) {
                row.set("result", ResManager.loadKDString("您取消了本次扫描", "SecurityScanDyFormPlugin_3",
                    "bos-secguard"));
            } else if ("need_fix".equals(row.getString("suggestion"))) {
                // For need_fix, result holds four comma-separated counts in severe, high, medium,
                // low order; for example "1,0,2,3" fills the template as 1 severe, 0 high, 2
                // medium and 3 low. Any other number of parts leaves the stored value shown
                // unchanged.
                String[] levelAry = row.getString("result").split(",");
                if (levelAry.length == 4) {
                    row.set("result",
                        String.format(
                            ResManager.loadKDString("发现严重漏洞%1$s个，高危漏洞%2$s个，中危漏洞%3$s个，低危漏洞%4$s个",
                                "ScanProcessDyFormPlugin_1", "bos-secguard"),
                            levelAry[0], levelAry[1], levelAry[2], levelAry[3]));
                }
            } else if ("no_need_fix".equals(row.getString("suggestion"))) {
                row.set("result", ResManager.loadKDString("未发现漏洞", "ScanProcessDyFormPlugin_3",
                    "bos-secguard"));
            }
        }
        return rows;
    }
}
