/*
 * Runs the two schedule tasks that sync records to the platform, and the notice dialog's later
 * button. The platform process prints each body it receives together with its sender and license
 * fields, and the tests await those lines. The stored syncstatus values show which rows were
 * marked as synced.
 */
package kd.bos.secguard.schedule;

import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.platform;
import static kd.bos.secguard.TestHost.rows;
import static kd.bos.secguard.TestHost.run;
import static kd.bos.secguard.TestHost.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.secguard.TestHost.Platform;

class SyncTasksTest {

    /**
     * The hashed user name expected for the administrator, user 1001, in the platform's printed
     * line.
     */
    private static final String ADMINISTRATOR_HASH = "4194D1706ED1F408D5E02D672777019F4D5385C766A8C6CA8ACBA3167D36A7B9";
    /**
     * The license and version fields printed for every body sent from the example installation.
     */
    private static final String LICENSE = "version 苍穹V5.0.3,星瀚V6.0.2, prodinstcode INST-0001, softwarecode SW-0001, productno PN-0001, tid TID-0001";

    private final Platform platform = platform();

    @Test
    void noticeSyncSendsTheUnsyncedRecordsPerUserAndMarksTheAcknowledgedOnes() throws Exception {
        JSONObject settings = platform.serve(exampleSettings());
        // A and B are unsynced and belong to different users; C is already synced and must not be
        // sent.
        rows(settings, "sva_securitynotice_record", "[{\"vulcode\":\"A\",\"user\":1001,\"noticetime\":\"2025-01-01 10:00:00\",\"syncstatus\":\"0\"},"
                + "{\"vulcode\":\"B\",\"user\":1002,\"noticetime\":\"2025-01-02 10:00:00\",\"syncstatus\":\"0\"},"
                + "{\"vulcode\":\"C\",\"user\":1001,\"noticetime\":\"2025-01-03 10:00:00\",\"syncstatus\":\"1\"}]");
        load(settings);
        run("task kd.bos.secguard.schedule.task.SyncVulNoticeRecordTask");
        // Records are sent per user, so A arrives with user 1001's hash, tenant and account, and B
        // arrives separately as user 1002.
        assertTrue(platform.await("\"vulCode\":\"A\"").contains("from user 1001 (" + ADMINISTRATOR_HASH + "), tenant demo_tenant, account 100001, " + LICENSE));
        assertTrue(platform.await("\"vulCode\":\"B\"").contains("from user 1002 ("));
        assertTrue(platform.lines("\"vulCode\":\"C\"").isEmpty());
        // All three end synced: A and B after they are sent, and C as it already was.
        assertEquals("[1, 1, 1]", stored("sva_securitynotice_record", "syncstatus").toString());
    }

    @Test
    void scanSyncSetsThePushKeysAndSendsTheNewestRecordOnce() throws Exception {
        JSONObject settings = platform.serve(exampleSettings());
        // Of three unsynced records only 12 is sent: 13 is newer but a cancelled scan, and 11 is
        // older.
        rows(settings, "sva_scanrecord_bill", "[{\"id\":11,\"suggestion\":\"need_fix\",\"date\":\"2025-03-01\",\"syncstatus\":\"0\",\"operator\":1001},"
                + "{\"id\":12,\"suggestion\":\"need_fix\",\"date\":\"2025-04-01\",\"syncstatus\":\"0\",\"operator\":1001,"
                + "\"entityvulinfo\":[{\"code\":\"A\",\"level\":\"severe\"}]},"
                + "{\"id\":13,\"suggestion\":\"nothing\",\"date\":\"2025-05-01\",\"syncstatus\":\"0\",\"operator\":1001}]");
        load(settings);
        // The task writes its push keys into this cache under the account id 100001.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("MEASSGEPUSH", null);
        run("task kd.bos.secguard.schedule.task.SyncVulScanRecordTask");
        assertEquals("VulNotice", cache.get("cosmic100001_msgPush"));
        assertEquals("VulNotice", cache.get("cosmic100001_msgTitlePush"));
        assertTrue(platform.await("{\"id\":\"12\"").endsWith("\"vulInfos\":[{\"vulCode\":\"A\",\"vulLevel\":\"severe\"}]}"));
        // Only record 12 is marked synced; the other two stay at 0.
        assertEquals("[0, 1, 0]", stored("sva_scanrecord_bill", "syncstatus").toString());

        // On a second run, keys that already hold another value are left alone, and record 12 is
        // not sent again, so the platform prints a single scan record.
        cache.put("cosmic100001_msgPush", "Upgrade");
        cache.put("cosmic100001_msgTitlePush", "Upgrade");
        run("task kd.bos.secguard.schedule.task.SyncVulScanRecordTask");
        assertEquals("Upgrade", cache.get("cosmic100001_msgPush"));
        assertEquals(1, platform.lines("scan record").size());
    }

    @Test
    void laterOnTheNoticeDialogEndsWithTheUsersRecordsSynced() throws Exception {
        load(platform.serve(exampleSettings()));
        // Clicking later saves the user's record and syncs it at once, so both stored records end
        // at 1 and the platform receives SVA-2025-0101 from user 1001.
        run("open sva_securitynotice_page", "click sva_securitynotice_page btnlater");
        assertEquals("[1, 1]", stored("sva_securitynotice_record", "syncstatus").toString());
        assertTrue(platform.await("\"vulCode\":\"SVA-2025-0101\"").contains("from user 1001 (" + ADMINISTRATOR_HASH + ")"));
    }
}
