/*
 * Checks the scan record list. Each record's result column is built from its suggestion and its
 * comma-separated counts. Expanding a row shows that scan's vulnerability codes grouped by level,
 * and each code leads to its announcement.
 */
package kd.bos.secguard.plugin;

import static kd.bos.secguard.TestHost.assertShown;
import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.rows;
import static kd.bos.secguard.TestHost.run;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class RecordsTest {

    @Test
    void recordListShowsTheResultOfEachScanAndItsCodesPerLevelLeadingToTheAnnouncement() throws Exception {
        JSONObject settings = exampleSettings();
        // "1,0,2,0" is read as severe, high, medium and low counts, which gives 1, 0, 2 and 0 in
        // the result text. The no_need_fix and nothing rows carry no counts and get fixed texts
        // instead.
        rows(settings, "sva_scanrecord_bill", "[{\"suggestion\":\"need_fix\",\"result\":\"1,0,2,0\",\"date\":\"2025-01-01\","
                + "\"operator\":1001,\"entityvulinfo\":[{\"code\":\"A\",\"level\":\"severe\"},"
                + "{\"code\":\"B\",\"level\":\"medium_risk\"},{\"code\":\"SVA-2025-0101\",\"level\":\"medium_risk\"}]},"
                + "{\"suggestion\":\"no_need_fix\",\"date\":\"2025-02-01\",\"operator\":1002},"
                + "{\"suggestion\":\"nothing\",\"date\":\"2025-03-01\",\"operator\":1001}]");
        load(settings);
        // Expanding row 0 fills the per-level tables. Clicking medium row 1 opens SVA-2025-0101's
        // announcement. Expanding row 2, a cancelled scan, sets the fix label to the cancel text.
        run("open sva_homescan_card", "click sva_homescan_card labeldetail", "expand bos_list billlistap 0",
                "row sva_recordsexpand_dy entitymedium 1", "expand bos_list billlistap 2");
        // Codes in one level are joined by a full-width semicolon on every row but the last, so B
        // gets "；" and the final code an empty split.
        assertShown("[bos_list] billlistap row 0: date=2025-01-01 00:00:00, operator.name=administrator, suggestion=need_fix, "
                        + "result=发现严重漏洞1个，高危漏洞0个，中危漏洞2个，低危漏洞0个",
                "[bos_list] billlistap row 1: date=2025-02-01 00:00:00, operator.name=zhangsan, suggestion=no_need_fix, result=未发现漏洞",
                "[bos_list] billlistap row 2: date=2025-03-01 00:00:00, operator.name=administrator, suggestion=nothing, result=您取消了本次扫描",
                "[sva_recordsexpand_dy] entitysevere row 0: severe=A, severesplit=",
                "[sva_recordsexpand_dy] entitymedium row 0: medium=B, mediumsplit=；",
                "[sva_recordsexpand_dy] entitymedium row 1: medium=SVA-2025-0101, mediumsplit=",
                "[sva_recordsexpand_dy] severe_flex visible = true", "[sva_recordsexpand_dy] labelfix visible = false",
                "[sva_announcedetail] htmlap = <p>请升级字符串工具。</p>", "[sva_recordsexpand_dy] sent the actions of sva_home",
                "[sva_recordsexpand_dy] labelfix = 已取消扫描");
    }
}
