/*
 * Tests AnnUpdateUtil.updateAndSaveVul against a stored table with A (release, low_risk, zh_CN and
 * en_US details) and C (release, no level). The call gets two notices, A and B. Afterwards A is
 * refreshed in place, C is invalidated because no notice names it, and B is appended as a new
 * release row. stored lists a field per row in stored order, so each assertion checks the rows by
 * position.
 */
package kd.bos.secguard.util;

import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.languages;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.rows;
import static kd.bos.secguard.TestHost.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.secguard.dto.VulInfoDTO;

class AnnUpdateUtilTest {

    @Test
    void remoteNoticesRefreshTheKeptOnesInvalidateTheGoneOnesAndInsertTheNewOnes() throws Exception {
        JSONObject settings = exampleSettings();
        rows(settings, "sva_announce_bill", "[{\"code\":\"A\",\"status\":\"release\",\"level\":\"low_risk\",\"entitydetaillang\":"
                + "[{\"lang\":\"zh_CN\",\"detaillang\":\"old\"},{\"lang\":\"en_US\",\"detaillang\":\"old en\"}]},"
                + "{\"code\":\"C\",\"status\":\"release\"}]");
        load(settings);

        AnnUpdateUtil.updateAndSaveVul(List.of(notice("A", "severe", Map.of("zh_CN", "new", "ja_JP", "jp")),
                notice("B", "high_risk", Map.of("zh_CN", "b"))));

        // Existing rows keep their places and the new B comes last.
        assertEquals("[A, C, B]", stored("sva_announce_bill", "code").toString());
        assertEquals("[release, invalid, release]", stored("sva_announce_bill", "status").toString());
        // C's level is still null: invalidating a row changes its status only.
        assertEquals("[severe, null, high_risk]", stored("sva_announce_bill", "level").toString());
        // A's old en_US text is gone, so refreshed languages replace the old set instead of being
        // added to it.
        assertEquals(Map.of("zh_CN", "new", "ja_JP", "jp"), languages(stored("sva_announce_bill").get(0)));
        assertEquals(Map.of("zh_CN", "b"), languages(stored("sva_announce_bill").get(2)));
    }

    private static VulInfoDTO notice(String code, String level, Map<String, String> details) {
        // Map.of gives an immutable map, so the builder gets a mutable HashMap copy of it.
        return new VulInfoDTO.Builder().vulCode(code).vulLevel(level).vulFixDate(new Date())
                .detailLangMap(new HashMap<>(details)).build();
    }
}
