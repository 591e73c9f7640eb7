/*
 * Tests the scheduled task VulInfoPostScheduledTask end to end through TestHost. Each test has the
 * platform serve the example settings, may seed the announcement table with rows, installs the
 * settings with load and runs the task through run with the TASK text. The first test runs the
 * task twice: once into an empty table, then after the remote catalogue is replaced. It checks
 * which stored announcements stay release, which turn invalid, and how a kept one's level and
 * language details change. The second test shows that a public tenant flag or the oem flag stops
 * the task from fetching at all.
 */
package kd.bos.secguard.schedule;

import static kd.bos.secguard.TestHost.byCode;
import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.languages;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.platform;
import static kd.bos.secguard.TestHost.rows;
import static kd.bos.secguard.TestHost.run;
import static kd.bos.secguard.TestHost.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.secguard.TestHost.Platform;

class VulInfoPostScheduledTaskTest {

    private static final String TASK = "task kd.bos.secguard.schedule.task.VulInfoPostScheduledTask";

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own Platform and
     * its own request log.
     */
    private final Platform platform = platform();

    @Test
    void fetchInsertsTheNoticesThenRefreshesKeptOnesAndInvalidatesGoneOnes() throws Exception {
        JSONObject settings = platform.serve(exampleSettings());
        // An empty table means every notice fetched on the first run has to be inserted, none
        // refreshed.
        rows(settings, "sva_announce_bill", "[]");
        load(settings);
        run(TASK);
        // byCode maps each stored code to the named field; all five codes in the platform's
        // default catalogue arrive as release.
        assertEquals("{SVA-2025-0101=release, SVA-2025-0102=release, SVA-2025-0103=release, SVA-2025-0104=release, SVA-2025-0105=release}",
                byCode(stored("sva_announce_bill"), "status"));
        assertEquals(Map.of("zh_CN", "<p>请升级字符串工具。</p>", "en_US", "<p>Upgrade the string utilities.</p>"), languages(first()));

        // From here on the catalogue holds only two notices: 0101 with a new level and new
        // languages, and 0102 with nothing but its code.
        platform.catalogue("{\"vulCode\":\"SVA-2025-0101\",\"vulLevel\":\"low_risk\",\"detailLangMap\":{\"zh_CN\":\"<p>新</p>\",\"ja_JP\":\"<p>jp</p>\"}}",
                "{\"vulCode\":\"SVA-2025-0102\"}");
        run(TASK);
        // The three codes missing from the new catalogue are invalidated, not deleted, and the two
        // kept ones stay release.
        assertEquals("{SVA-2025-0101=release, SVA-2025-0102=release, SVA-2025-0103=invalid, SVA-2025-0104=invalid, SVA-2025-0105=invalid}",
                byCode(stored("sva_announce_bill"), "status"));
        assertEquals("low_risk", first().getString("level"));
        // en_US is gone and ja_JP is added, so the stored languages are replaced as a whole rather
        // than merged.
        assertEquals(Map.of("zh_CN", "<p>新</p>", "ja_JP", "<p>jp</p>"), languages(first()));
    }

    @Test
    void nothingIsFetchedForAPublicTenantOrAnOemEnvironment() throws Exception {
        // The request count taken before the loop lets the final assertion prove that neither flag
        // caused a getVulInfo call.
        int fetches = platform.lines("getVulInfo").size();
        for (Consumer<JSONObject> change : java.util.List.<Consumer<JSONObject>>of(s -> s.put("pubTenantType", "true"), s -> s.put("oem", true))) {
            JSONObject settings = platform.serve(exampleSettings());
            change.accept(settings);
            load(settings);
            run(TASK);
            // The table still holds two rows after the run, so with either flag nothing was
            // inserted or removed.
            assertEquals(2, stored("sva_announce_bill").size());
        }
        assertEquals(fetches, platform.lines("getVulInfo").size());
    }

    private static DynamicObject first() {
        // orElseThrow makes a missing row fail the test, where a null would only show up later as
        // a confusing error.
        return stored("sva_announce_bill").stream().filter(row -> "SVA-2025-0101".equals(row.getString("code"))).findFirst().orElseThrow();
    }
}
