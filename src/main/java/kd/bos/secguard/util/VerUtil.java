/*
 * Describes installed platform versions in two forms: a key/value map and a comma-joined display
 * string. Both branch on the license mode type. Mode 2 or 4 adds the galaxy entry; otherwise
 * education mode stops at the base version, and other modes add the constellation entry. Version
 * strings come either from the portal version list, trimmed to three segments, or from industry
 * version captions.
 */
package kd.bos.secguard.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dbversion.IndustryVersionInfo;
import kd.bos.dbversion.VersionCaptionInfo;
import kd.bos.lang.Lang;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.ModeTypeUtils;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.service.VersionService;
import kd.bos.portal.service.bo.Version;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.dbversion.IndustryVersionServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class VerUtil {


    private static final Log log = LogFactory.getLog(VerUtil.class);


    /**
     * These mode type values from ILicenseService.getModeType select the galaxy branch in both
     * getVerMap and getVersionInfo.
     */
    private static final int ORG_MANAGE_MODE_MIDDLE = 2;

    private static final int ORG_MANAGE_MODE_GALAXY = 4;

    private static final String KING_DEE = "kingdee";

    private static final String CCS_PREFIX = "constellation_";

    private static final String PRO_ID = "prodid";

    //cosmic产品Id
    private static final String COSMIC_PRO_ID = "1I6COPY94UBO";

    //星瀚产品Id
    private static final String CCS_PRO_ID = "1I6CUBKTC4GY";

    /**
     * The map always contains "cosmicVer" and "cosmicId". Mode 2 or 4 adds "galaxyVer" and
     * "galaxyId", where the id is the license product info's "prodid" entry. Education mode
     * returns only the first two keys, and any other mode adds "constellationVer" and
     * "constellationId".
     */
    public static Map<String, String> getVerMap() {
        Map<String, String> verMap = new HashMap<>(16);
        ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
        int modeType = licenseService.getModeType();

        verMap.put("cosmicVer", getBosVer());
        verMap.put("cosmicId", COSMIC_PRO_ID);
        if (modeType == ORG_MANAGE_MODE_MIDDLE || modeType == ORG_MANAGE_MODE_GALAXY) {
            verMap.put("galaxyVer", getGalaxyVersion());
            Map<String, String> proMap = LicenseServiceHelper.getProductInfo();
            verMap.put("galaxyId", proMap.get(PRO_ID));
        } else {
            // 如果为教育版，只设置cosmicVer
            if (ModeTypeUtils.isEducation()) {
                return verMap;
            }
            verMap.put("constellationVer", getCCSVersion());
            verMap.put("constellationId", CCS_PRO_ID);
        }
        return verMap;
    }


    /**
     * Follows the same branching as getVerMap but builds labelled text, with labels always loaded
     * for Lang.zh_CN whatever the user's language. Education mode returns the single base label,
     * with no separator.
     */
    public static String getVersionInfo() {
        List<String> vers = new ArrayList<>(2);
        String bosVer = getBosVer();
        String bosData = ResManager.loadKDString(Lang.zh_CN, "苍穹", "VerUtil_0", ConUtil.BOS_SVA, new Object[0]) + bosVer;
        vers.add(bosData);
        ILicenseService licenseService = ServiceFactory.getService(ILicenseService.class);
        int modeType = licenseService.getModeType();
        if (modeType == ORG_MANAGE_MODE_MIDDLE || modeType == ORG_MANAGE_MODE_GALAXY) {
            String galaxyVersion = getGalaxyVersion();
            String galaxyData = ResManager.loadKDString(Lang.zh_CN, "星空旗舰", "VerUtil_1", ConUtil.BOS_SVA, new Object[0])
                    + galaxyVersion;
            vers.add(galaxyData);
        } else {
            // 如果为教育版，只返回苍穹版本信息
            if (ModeTypeUtils.isEducation()) {
                return bosData;
            }
            String ccsVersion = getCCSVersion();
            String ccsData = ResManager.loadKDString(Lang.zh_CN, "星瀚", "VerUtil_2", ConUtil.BOS_SVA, new Object[0]) + ccsVersion;
            vers.add(ccsData);
        }
        return String.join(",", vers);
    }

    /**
     * Picks the highest "starry" industry version by versionComparator and formats it with its
     * first caption. It returns an empty string when there are no versions or no captions, and the
     * non-empty check makes the get() call safe.
     */
    private static String getGalaxyVersion() {
        List<IndustryVersionInfo> galaxyVersions = IndustryVersionServiceHelper.getCaption(KING_DEE, "starry");
        if (!CollectionUtils.isEmpty(galaxyVersions)) {
            IndustryVersionInfo galaxyVersion = galaxyVersions.stream()
                    .max(versionComparator()).get();
            List<VersionCaptionInfo> verCaption = galaxyVersion.getVerCaption();
            if (!CollectionUtils.isEmpty(verCaption)) {
                return getStarryVersion(galaxyVersion.getVersion(), verCaption.get(0).getCaption());
            }
        }
        return "";
    }

    /**
     * Uses the first portal version whose product number starts with "constellation_", prefixed
     * with "V" and trimmed by removeLastVersion. It returns an empty string when nothing matches.
     */
    private static String getCCSVersion() {
        List<Version> versions = VersionService.getVersionInfos();
        for (Version version : versions) {
            if (version.getProductNumber().startsWith(CCS_PREFIX)) {
                return "V" + removeLastVersion(version.getVersion());
            }
        }
        return "";
    }

    /**
     * Does the same lookup as getCCSVersion, but for the exact product number "cosmic_bos".
     */
    public static String getBosVer() {
        List<Version> verList = VersionService.getVersionInfos();
        for (final Version ver : verList) {
            if ("cosmic_bos".equals(ver.getProductNumber())) {
                return "V" + removeLastVersion(ver.getVersion());
            }
        }
        return "";
    }

    private static String removeLastVersion(String version) {
        if (StringUtils.isNotEmpty(version)) {
            String[] split = version.split("\\.");
            if (split.length == 4) {
                version = String.join(".", Arrays.copyOf(split, split.length - 1));
            }
        }
        return version;
    }

    /**
     * Appends the third segment of the version to the caption, so version "5.0.3" with caption "C"
     * gives "C.3". With fewer than three segments, the caption is returned alone.
     */
    private static String getStarryVersion(String ccsVersion, String starryVersion) {
        String[] split = ccsVersion.split("\\.");
        if (split.length >= 3) {
            return starryVersion + "." + split[2];
        }
        return starryVersion;
    }

    /**
     * Compares dot-separated numeric versions segment by segment. After the shared prefix, the
     * longer version is greater only if an extra segment is above zero, so "1.2" equals "1.2.0"
     * and "1.2.1" is greater than "1.2".
     */
    private static Comparator<IndustryVersionInfo> versionComparator() {
        return (o1, o2) -> {
            String ver1 = o1.getVersion();
            String ver2 = o2.getVersion();
            if (ver1.equals(ver2)) {
                return 0;
            }
            String[] verArr1 = ver1.split("\\.");
            String[] verArr2 = ver2.split("\\.");
            // maxFlag records which side has more segments. Equal lengths take flag 2, whose tail
            // loop then runs zero times and returns 0.
            int maxFlag = 1;

            int minLen = 0;
            if (verArr1.length > verArr2.length) {
                minLen = verArr2.length;
            } else {
                minLen = verArr1.length;
                maxFlag = 2;
            }

            try {
                for (int i = 0; i < minLen; i++) {
                    if (Integer.parseInt(verArr1[i]) - Integer.parseInt(verArr2[i]) > 0) {
                        return 1;
                    } else if (Integer.parseInt(verArr1[i]) - Integer.parseInt(verArr2[i]) < 0) {
                        return -1;
                    }
                }

                if (maxFlag == 1) {
                    for (int j = minLen; j < verArr1.length; j++) {
                        if (Integer.parseInt(verArr1[j]) > 0) {
                            return 1;
                        }
                    }
                    return 0;
                } else {
                    for (int k = minLen; k < verArr2.length; k++) {
                        if (Integer.parseInt(verArr2[k]) > 0) {
                            return -1;
                        }
                    }
                    return 0;
                }
            } catch (Exception e) {
                log.info("versionComparator error", e);
                return 0;
            }
        };
    }

}
