/*
 * Tests VulInfoUtil.fetchVulInfo against the platform that TestHost serves. With the default
 * settings the call returns the five example notices with their class names readable. The platform
 * logs a getVulInfo request whose product list depends on the licence mode: modeType 2 switches it
 * to galaxy, and the education flag leaves cosmic alone. The second test shows that an unserved
 * platform makes the call throw KDException, while a different thirdAppKey gives an empty list
 * without an error.
 */
package kd.bos.secguard.util;

import static kd.bos.secguard.TestHost.exampleSettings;
import static kd.bos.secguard.TestHost.load;
import static kd.bos.secguard.TestHost.platform;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDException;
import kd.bos.secguard.TestHost.Platform;
import kd.bos.secguard.dto.VulInfoDTO;

class VulInfoUtilTest {

    private final Platform platform = platform();

    @Test
    void fetchAsksForTheProductsOfTheLicenseModeAndDecryptsTheClassNames() throws Exception {
        // serve ties these settings to the platform, and load installs them for the code under
        // test.
        load(platform.serve(exampleSettings()));
        List<VulInfoDTO> notices = VulInfoUtil.fetchVulInfo("constellation");
        assertEquals("SVA-2025-0101,SVA-2025-0102,SVA-2025-0103,SVA-2025-0104,SVA-2025-0105",
                notices.stream().map(VulInfoDTO::getVulCode).collect(Collectors.joining(",")));
        // The first notice's class list arrives as a plain class name.
        assertEquals(List.of("org.apache.commons.lang3.StringUtils"), notices.get(0).getClassNameList());
        // await gives the logged request line; in the default mode the request names cosmic
        // followed by constellation.
        platform.await("getVulInfo constellation: cosmic V5.0.3 (1I6COPY94UBO), constellation V6.0.2 (1I6CUBKTC4GY)");

        JSONObject galaxy = platform.serve(exampleSettings());
        // modeType 2 puts the galaxy product in place of constellation.
        galaxy.put("modeType", 2);
        load(galaxy);
        VulInfoUtil.fetchVulInfo("galaxy");
        platform.await("getVulInfo galaxy: cosmic V5.0.3 (1I6COPY94UBO), galaxy V8.0.10 (GALAXY-PROD)");

        JSONObject education = platform.serve(exampleSettings());
        education.put("education", true);
        load(education);
        VulInfoUtil.fetchVulInfo("education");
        // Only the start is given to await, and the line must end with cosmic, so no mode product
        // follows it for education.
        assertTrue(platform.await("getVulInfo education:").endsWith("education: cosmic V5.0.3 (1I6COPY94UBO)"));
    }

    @Test
    void anUnreachablePlatformRaisesAndAnotherKeyGivesNothing() throws Exception {
        load(exampleSettings());
        // These settings were never served, so the call fails with KDException instead of
        // returning an empty list.
        assertThrows(KDException.class, () -> VulInfoUtil.fetchVulInfo("scan"));

        JSONObject otherKey = platform.serve(exampleSettings());
        // With a thirdAppKey other than the example's, the call still succeeds but yields no
        // notices.
        otherKey.put("thirdAppKey", "AAAAAAAAAAAAAAAAAAAAAA==");
        load(otherKey);
        assertTrue(VulInfoUtil.fetchVulInfo("scan").isEmpty());
    }
}
