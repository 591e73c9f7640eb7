/*
 * Runs full scans against the security platform process. The catalogue it serves is reset to the
 * example before each test and may be rewritten by a test. A scan opens the dashboard, starts the
 * scan and drives the progress form. Assertions then read the stored scan records, last-scan rows
 * and announcements, the printed result text and image, and what message center, SMS and email
 * sent.
 */
package kd.bos.secguard.plugin.scan;

import static kd.bos.secguard.TestHost.assertNotShown;
import static kd.bos.secguard.TestHost.assertShown;
import static kd.bos.secguard.TestHost.byCode;
import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.platform;
import static kd.bos.secguard.TestHost.rows;
import static kd.bos.secguard.TestHost.run;
import static kd.bos.secguard.TestHost.shown;
import static kd.bos.secguard.TestHost.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.secguard.TestHost.Platform;
import kd.bos.secguard.util.SvaImageUtils;

class ScanTest {

    /**
     * The dashboard is opened, the scan is started from its toolbar, and the progress form's
     * progress bar is then driven.
     */
    static final String[] SCAN = {"open sva_securtyscan_dy", "item sva_securtyscan_dy toolbarap btnscan",
            "progress sva_scanprocess_dy progressbarap"};

    /**
     * One platform process serves every test in this JVM, so a catalogue rewritten by one test
     * would carry into the next without the reset below.
     */
    private final Platform platform = platform();

    @BeforeEach
    void exampleCatalogue() throws Exception {
        platform.exampleCatalogue();
    }

    @Test
    void scanFindsTheUnfixedHereAndOnTheOtherInstanceSavesNotifiesAndShowsTheResult() throws Exception {
        // serve points kdcloud_url at the platform; without it the URL stays on port 1, where
        // nothing listens.
        load(platform.serve(exampleSettings()));
        run(SCAN);
        run("expand sva_securtyscan_dy billlistap 0");

        DynamicObject record = stored("sva_scanrecord_bill").get(0);
        // "1,0,0,1" holds one severe and one low finding, matching the two unfixed codes in
        // entityvulinfo; operator is the user who ran the scan.
        assertEquals("need_fix 1,0,0,1 1001", record.getString("suggestion") + " " + record.getString("result") + " " + record.getLong("operator"));
        assertEquals("{SVA-2025-0101=severe, SVA-2025-0104=low_risk}", byCode(record.getDynamicObjectCollection("entityvulinfo"), "level"));
        // Last-scan rows hold every scanned code with its fix status, while the record's entity
        // above keeps only the unfixed ones.
        assertEquals("{SVA-2025-0101=false, SVA-2025-0102=true, SVA-2025-0103=true, SVA-2025-0104=false}",
                byCode(stored("sva_lastscan_bill"), "fixstatus"));
        assertEquals("{SVA-2024-0901=invalid, SVA-2025-0101=release, SVA-2025-0102=release, SVA-2025-0103=release, SVA-2025-0104=release}",
                byCode(stored("sva_announce_bill"), "status"));
        // The dispatch line shows the scan asked the other instance, node-2, for its classes
        // through AppScanService.
        assertShown("[dispatch] node-2: kd.bos.secguard.service.AppScanService.getAppScanVulList",
                "[sva_scanprocess_dy] imageap = " + SvaImageUtils.getRscImage2Base64("images/scan_dark_336_192.gif"),
                "[sva_scanresult_dy] resultimage = " + SvaImageUtils.getRscImage2Base64("images/result_fail_336_192.png"),
                "[sva_scanresult_dy] labelresult = 扫描完成，发现严重漏洞1个，低危漏洞1个，请尽快修复。",
                "[sva_securtyscan_dy] labelsevere = 1", "[sva_securtyscan_dy] labellow = 1", "[sva_securtyscan_dy] labelfix = 2",
                "[sva_securtyscan_dy] labelfixed = 2", "[sva_scanexpand_dy] labelfixcontent = 升级字符串工具。");
        // Each channel must send exactly once per scan.
        assertEquals(1, shown("[message center] to users [1001] (mcenter, message): 安全卫士扫描漏洞结果通知 | <p>尊敬的用户，您的系统发现2个漏洞").size());
        assertEquals(1, shown("[sms] to +86 [13800000000]: 【示例】").size());
        assertEquals(1, shown("[email] to [admin@example.com] (HTML): 安全卫士扫描漏洞结果通知 | <p>尊敬的用户：</p><p>&emsp;&emsp;您的示例AI星瀚系统").size());
        assertEquals(1, shown("[sva_securtyscan_dy] datefield = ").size());
    }

    @Test
    void scanWithEveryClassFixedNeedsNoFixAndSendsNothing() throws Exception {
        // Only these three catalogue entries remain, and none of them ends unfixed: the suggestion
        // is no_need_fix, labelfix is 0 and no channel sends.
        platform.catalogue("{\"vulCode\":\"SVA-2025-0102\"}", "{\"vulCode\":\"SVA-2025-0103\"}", "{\"vulCode\":\"SVA-2025-0105\"}");
        load(platform.serve(exampleSettings()));
        run(SCAN);
        assertEquals("[no_need_fix]", stored("sva_scanrecord_bill", "suggestion").toString());
        assertShown("[sva_scanresult_dy] resultimage = " + SvaImageUtils.getRscImage2Base64("images/result_success_336_192.png"),
                "[sva_securtyscan_dy] labelfix = 0", "[sva_securtyscan_dy] labelfixed = 2");
        assertNotShown("[message center]");
        assertNotShown("[sms]");
        assertNotShown("[email]");
        assertNotShown("[sva_scanresult_dy] labelresult");
    }

    @Test
    void aClassFromADirectoryIsNotShownFixedAndAJarUnderAnEncodedPathIsRead(@TempDir Path temp) throws Exception {
        // The jar sits in a directory whose name holds a space, so its location carries an encoded
        // space that must be decoded before the jar can be read.
        Path instanceJar = Files.createDirectory(temp.resolve("instance 2")).resolve("commons-codec.jar");
        Files.copy(Path.of("target/instance2/commons-codec.jar"), instanceJar);
        // 0102 now names a class this JVM loads from a directory and has a fix date far ahead, and
        // it must end unfixed; 0103 must still come out fixed from the jar.
        platform.catalogue("{\"vulCode\":\"SVA-2025-0102\",\"classNames\":[\"kd.bos.secguard.util.VulScanUtils\"],"
                + "\"vulFixDate\":\"2099-01-01 00:00:00\"}", "{\"vulCode\":\"SVA-2025-0103\"}", "{\"vulCode\":\"SVA-2025-0104\"}");
        JSONObject settings = platform.serve(exampleSettings());
        // The first instance's class path is replaced by that one jar.
        settings.getJSONArray("instances").getJSONObject(0).put("classPath", List.of(instanceJar.toString()));
        load(settings);
        run(SCAN);
        assertEquals("{SVA-2025-0102=false, SVA-2025-0103=true, SVA-2025-0104=false}", byCode(stored("sva_lastscan_bill"), "fixstatus"));
    }

    @Test
    void cancelSavesACancelRecordAndTellsSo() throws Exception {
        JSONObject settings = platform.serve(exampleSettings());
        // With the user parameters emptied, the progress form shows the plain animation instead of
        // the dark one, as the image asserted below shows.
        rows(settings, "bos_user_params_config", "[]");
        load(settings);
        // Cancel is clicked before the progress bar is driven, so only a cancel record is saved.
        run("open sva_securtyscan_dy", "item sva_securtyscan_dy toolbarap btnscan", "click sva_scanprocess_dy btncancel");
        assertEquals("[nothing]", stored("sva_scanrecord_bill", "suggestion").toString());
        assertShown("[sva_scanprocess_dy] imageap = " + SvaImageUtils.getRscImage2Base64("images/scan_336_192.gif"),
                "[sva_securtyscan_dy] notification: 已取消安全扫描。");
        // After a cancel, the result form never opens.
        assertNotShown("[sva_scanresult_dy]");
    }

    @Test
    void anUnreachablePlatformOrAScanErrorShowsTheErrorResult() throws Exception {
        // Without serve, the fetch goes to port 1 and fails, and the error text names that URL.
        load(exampleSettings());
        run(SCAN);
        assertShown("[sva_scanresult_dy] labelresult = 扫描失败，无法访问http://127.0.0.1:1，请检查网络环境。",
                "[sva_scanresult_dy] resultimage = " + SvaImageUtils.getRscImage2Base64("images/result_error_336_192.png"));

        // A fix date written with slashes gives the general failure text that points to the logs,
        // not the network one.
        platform.catalogue("{\"vulCode\":\"SVA-2025-0101\",\"vulFixDate\":\"2025/03/01\"}");
        load(platform.serve(exampleSettings()));
        run(SCAN);
        assertShown("[sva_scanresult_dy] labelresult = 扫描失败，请分析后台日志定位问题原因。");
    }
}
