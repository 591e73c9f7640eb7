/*
 * Runs a full scan with the administrator list emptied. No channel has anyone to send to, so
 * nothing goes out, yet the scan still ends with its normal result text.
 */
package kd.bos.secguard.plugin.scan;

import static kd.bos.secguard.TestHost.assertNotShown;
import static kd.bos.secguard.TestHost.assertShown;
import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.platform;
import static kd.bos.secguard.TestHost.run;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;


/** In a JVM of its own: the message chain, once built, keeps the administrator it found. */
class ScanWithoutAdministratorTest {

    @Test
    void withoutAnAdministratorNothingIsSentAndTheScanStillEnds() throws Exception {
        // This JVM starts its own platform process on first use.
        JSONObject settings = platform().serve(exampleSettings());
        settings.put("admins", new JSONArray());
        load(settings);
        run(ScanTest.SCAN);
        assertShown("[sva_scanresult_dy] labelresult = 扫描完成，发现严重漏洞1个，低危漏洞1个，请尽快修复。");
        assertNotShown("[message center]");
        assertNotShown("[sms]");
        assertNotShown("[email]");
    }
}
