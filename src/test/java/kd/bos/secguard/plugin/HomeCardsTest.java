/*
 * Checks the app's home-page cards. Each test sets stored rows in fresh example settings, lays the
 * host from them with load, drives the console with open, click and row commands, then asserts on
 * the lines the forms printed. Rows must be set before load, because load is where the host is
 * laid from the settings.
 */
package kd.bos.secguard.plugin;

import static kd.bos.secguard.TestHost.assertNotShown;
import static kd.bos.secguard.TestHost.assertShown;
import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.rows;
import static kd.bos.secguard.TestHost.run;
import static kd.bos.secguard.TestHost.shown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

class HomeCardsTest {

    @Test
    void overviewCardShowsTheVersionAndTheUnfixedRowsOfTheLastScan() throws Exception {
        JSONObject settings = exampleSettings();
        // Two of the three last-scan rows have fixstatus "false", so the fix label must read 2;
        // the "true" row is not counted.
        rows(settings, "sva_lastscan_bill", "[{\"fixstatus\":\"false\"},{\"fixstatus\":\"false\"},{\"fixstatus\":\"true\"}]");
        load(settings);
        run("open sva_homeoverview_card");
        assertShown("[sva_homeoverview_card] labelver = V5.0.3", "[sva_homeoverview_card] labelfix = 2");
    }

    @Test
    void scanCardShowsTheHintBeforeAnyScan() throws Exception {
        // With no scan record stored, the card shows the hint text and hides both the last-date
        // field and the detail link.
        load(exampleSettings());
        run("open sva_homescan_card");
        assertShown("[sva_homescan_card] labellast = 您尚未执行过安全扫描", "[sva_homescan_card] lastdate visible = false",
                "[sva_homescan_card] labeldetail visible = false");
    }

    @Test
    void scanCardShowsTheLastScanAndOpensTheScanPageOnceAndTheRecordList() throws Exception {
        JSONObject settings = exampleSettings();
        rows(settings, "sva_scanrecord_bill", "[{\"suggestion\":\"need_fix\",\"result\":\"1,0,0,0\",\"date\":\"2025-01-02 03:04:05\"}]");
        load(settings);
        // btnscan is clicked twice, yet the scan page may open as a main tab only once; the later
        // click activates the page already open, as the assertions below check.
        run("open sva_homescan_card", "click sva_homescan_card btnscan", "click sva_homescan_card btnscan",
                "click sva_homescan_card labeldetail");
        assertShown("[sva_homescan_card] lastdate = 2025-01-02 03:04:05", "[sva_securtyscan_dy] activated",
                "[bos_list] opened as main tab (page 2174084078478235648root, list of sva_scanrecord_bill)");
        // Once a scan record exists, the hint label is never set.
        assertNotShown("[sva_homescan_card] labellast");
        assertEquals(1, shown("[sva_securtyscan_dy] opened as main tab (page 2163171261001273344root)").size());
    }

    @Test
    void announcementCardListsTheReleasedNewestFixFirstAndOpensTheDetailInTheRequestLanguage() throws Exception {
        JSONObject settings = exampleSettings();
        // An invalid announcement with a later fix date than any other is added, so a card that
        // sorted on date alone would put it first.
        settings.getJSONObject("store").getJSONArray("sva_announce_bill").add(JSONObject.parseObject(
                "{\"code\":\"X\",\"status\":\"invalid\",\"fixdate\":\"2026-01-01\",\"title\":{\"zh_CN\":\"x\"}}"));
        load(settings);
        // Row 0 opens the newest announcement's detail in the example context's language.
        run("open sva_homeann_card", "row sva_homeann_card entityann 0");
        assertShown("[sva_homeann_card] entityann row 0: anncontent=字符串工具远程执行漏洞公告, disdate=2025-03-01 00:00:00, vulcode=SVA-2025-0101",
                "[sva_homeann_card] entityann row 1: anncontent=示例旧漏洞公告, disdate=2024-09-01 00:00:00, vulcode=SVA-2024-0901",
                "[sva_announcedetail] htmlap = <p>请升级字符串工具。</p>");
        // Exactly two rows are listed, so the invalid entry from above is left out.
        assertEquals(2, shown("[sva_homeann_card] entityann row").size());

        // The context language is switched to en_US and the host is laid again, so titles and
        // detail come out in English; row 1 now opens the older notice's detail.
        settings.getJSONObject("context").put("lang", "en_US");
        load(settings);
        run("open sva_homeann_card", "row sva_homeann_card entityann 1");
        assertShown("[sva_homeann_card] entityann row 0: anncontent=String utilities remote execution notice, disdate=2025-03-01 00:00:00, vulcode=SVA-2025-0101",
                "[sva_announcedetail] htmlap = <p>Older details</p>");
    }
}
