/*
 * Tests VulRecordService on tables seeded with rows and installed with load. getUnCheckVulInfos
 * must give the announcements with status release that have no notice record for the request's
 * user. queryLastScanTime must give the date of the newest scan record whose suggestion counts,
 * skipping rows with any other suggestion.
 */
package kd.bos.secguard.service;

import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class VulRecordServiceTest {

    private final VulRecordService service = new VulRecordService();

    @Test
    void unseenAreTheReleasedAnnouncementsWithoutANoticeRecordOfTheUser() throws Exception {
        JSONObject settings = exampleSettings();
        rows(settings, "sva_announce_bill", "[{\"code\":\"A\",\"status\":\"release\"},{\"code\":\"B\",\"status\":\"release\"},"
                + "{\"code\":\"C\",\"status\":\"release\"},{\"code\":\"D\",\"status\":\"invalid\"}]");
        // B was seen by user 1001 and A by user 1002; the expected result below shows that 1001 is
        // the request's user.
        rows(settings, "sva_securitynotice_record", "[{\"vulcode\":\"B\",\"user\":1001},{\"vulcode\":\"A\",\"user\":1002}]");
        load(settings);
        // D drops out as invalid and B as already seen; A stays because its notice record belongs
        // to another user.
        assertEquals("A,C", service.getUnCheckVulInfos().stream().map(row -> row.getString("code")).collect(Collectors.joining(",")));

        // After this reload the table holds only A, now invalid, so nothing is released and the
        // list must be empty.
        rows(settings, "sva_announce_bill", "[{\"code\":\"A\",\"status\":\"invalid\"}]");
        load(settings);
        assertTrue(service.getUnCheckVulInfos().isEmpty());
    }

    @Test
    void lastScanTimeIsTheNewestRecordThatWasNoCancel() throws Exception {
        JSONObject settings = exampleSettings();
        rows(settings, "sva_scanrecord_bill", "[{\"suggestion\":\"need_fix\",\"date\":\"2025-01-02\"},"
                + "{\"suggestion\":\"no_need_fix\",\"date\":\"2025-03-04\"},{\"suggestion\":\"nothing\",\"date\":\"2025-05-06\"}]");
        load(settings);
        // The newest row, with suggestion nothing, is not counted, so the no_need_fix row is newer
        // than the need_fix one and gives the expected date.
        assertEquals(standin.Host.toDate("2025-03-04"), service.queryLastScanTime().orElseThrow());
    }
}
