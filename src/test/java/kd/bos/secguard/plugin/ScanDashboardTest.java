/*
 * Checks the scan dashboard. The level counts take only unfixed last-scan rows, and the fix and
 * fixed labels count unfixed and fixed rows. Expanding a row shows its text fields, linking its
 * code opens the announcement, and the records item opens the record list.
 */
package kd.bos.secguard.plugin;

import static kd.bos.secguard.TestHost.assertShown;
import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.rows;
import static kd.bos.secguard.TestHost.run;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class ScanDashboardTest {

    @Test
    void dashboardCountsTheLastScanAndShowsARowsDetailsAndAnnouncement() throws Exception {
        JSONObject settings = exampleSettings();
        // SVA-2025-0101 is severe and unfixed, B is low and unfixed, and C is high but fixed. So
        // severe is 1, high is 0 because C is fixed, low is 1, fix is 2 and fixed is 1.
        rows(settings, "sva_lastscan_bill", "[{\"code\":\"SVA-2025-0101\",\"level\":\"severe\",\"fixstatus\":\"false\","
                + "\"date\":\"2025-05-06 07:08:09\",\"desc\":{\"zh_CN\":\"描述\"},\"fixcontent\":{\"zh_CN\":\"修复\"},"
                + "\"affpro\":{\"zh_CN\":\"苍穹\"},\"affverrange\":\"V5.0\"},"
                + "{\"code\":\"B\",\"level\":\"low_risk\",\"fixstatus\":\"false\",\"date\":\"2025-05-06 07:08:09\"},"
                + "{\"code\":\"C\",\"level\":\"high_risk\",\"fixstatus\":\"true\",\"date\":\"2025-05-06 07:08:09\"}]");
        load(settings);
        // The product label joins the affected product and the version range with a full-width
        // colon, giving "苍穹：V5.0".
        run("open sva_securtyscan_dy", "expand sva_securtyscan_dy billlistap 0", "link sva_securtyscan_dy billlistap 0 code",
                "item sva_securtyscan_dy toolbarap btnrecords");
        assertShown("[sva_securtyscan_dy] labelsevere = 1", "[sva_securtyscan_dy] labelhigh = 0", "[sva_securtyscan_dy] labelmedium = 0",
                "[sva_securtyscan_dy] labellow = 1", "[sva_securtyscan_dy] labelfix = 2", "[sva_securtyscan_dy] labelfixed = 1",
                "[sva_securtyscan_dy] datefield = 2025-05-06 07:08:09",
                "[sva_scanexpand_dy] labeldesc = 描述", "[sva_scanexpand_dy] labelpro = 苍穹：V5.0", "[sva_scanexpand_dy] labelfixcontent = 修复",
                "[sva_announcedetail] htmlap = <p>请升级字符串工具。</p>",
                "[bos_list] opened as main tab (page 2174084078478235648root, list of sva_scanrecord_bill)");
    }
}
