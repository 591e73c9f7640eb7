/*
 * Checks whether known vulnerabilities are fixed by finding each listed class on the context class
 * loader, opening the jar that holds it and comparing the jar entry's modification time with the
 * vulnerability's fix date. scanAllServiceVul scans the local service first. It then sends the
 * vulnerabilities not already found unfixed to other service instances through DispatchService,
 * and merges every result by vulnerability code. A NOTFIXED result from any instance decides the
 * outcome. Otherwise the per-class results are combined, so a class missing in one instance but
 * fixed in another counts as fixed. The VulInfoDTO objects passed in are changed through
 * setIsFixed as the scan runs.
 */
package kd.bos.secguard.util;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.ServiceInfoFactory;
import kd.bos.mservice.monitor.ServiceInfo;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.secguard.dto.VulScanResult;
import kd.bos.secguard.enums.FixStatus;
import kd.bos.service.DispatchService;
import kd.bos.service.lookup.ServiceLookup;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 漏洞扫描
 */
public class VulScanUtils {

    private static final Log logger = LogFactory.getLog(VulScanUtils.class);

    /**
     * 批量扫描当前服务的漏洞
     *
     * @param vulInfoList 待扫描漏洞列表
     * @return 扫描结果
     */
    public static List<VulScanResult> scanCurrentServiceVulBatch(List<VulInfoDTO> vulInfoList) {
        // Produces exactly one result per input vulnerability, in input order, which
        // scanAllServiceVul relies on to find a result for every code.
        List<VulScanResult> scanResultList = new ArrayList<>(10);
        for (VulInfoDTO vulInfo : vulInfoList) {
            VulScanResult result = scanCurrentServiceVul(vulInfo);
            scanResultList.add(result);
        }
        return scanResultList;
    }

    /**
     * 扫描当前服务的漏洞
     *
     * @param vulInfo 待扫描漏洞
     * @return 扫描结果
     */
    private static VulScanResult scanCurrentServiceVul(final VulInfoDTO vulInfo) {
        // Stays true unless some class's jar entry predates the fix date or cannot be read; when it
        // stays true this method never sets the fix status, leaving it to the merge steps.
        boolean isFixed = true;
        // Groups class names by jar path so each jar is opened once; classes the loader cannot
        // find share the "classNotFound" key.
        Map<String, List<String>> jarPathMap = new HashMap<>(16);
        List<String> classNameList = vulInfo.getClassNameList();
        for (String className : classNameList) {
            // For example "a.b.C" becomes "a/b/C.class", the resource name the class loader
            // expects.
            String classFilePath = className.replace('.', '/') + ".class";
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            URL resource = classLoader.getResource(classFilePath);
            if (resource == null) {
                List<String> classNames = jarPathMap.computeIfAbsent("classNotFound",
                        k -> new ArrayList<>(10));
                classNames.add(className);
                continue;
            }
            String resourcePath = resource.getPath();
            // For a class inside a jar, getPath gives something like "file:/x/y.jar!/a/b/C.class";
            // keeping the part before "!" and removing "file:" yields "/x/y.jar", still URL-encoded
            // until the JarFile below decodes it. A class loaded from a directory has no "!", so the
            // JarFile constructor below throws and the catch counts the class NOTFIXED.
            String jarPath = resourcePath.split("!")[0].replace("file:", "");
            List<String> classNames = jarPathMap.computeIfAbsent(jarPath,
                    k -> new ArrayList<>(10));
            classNames.add(className);
        }

        List<VulScanResult.VulClassInfo> vulClassInfos = new ArrayList<>(10);
        Set<Entry<String, List<String>>> entrySet = jarPathMap.entrySet();
        for (Entry<String, List<String>> entry : entrySet) {
            // Once any class is found unfixed the remaining jars are skipped, so vulClassInfos can
            // be partial for an unfixed vulnerability.
            if (!isFixed) {
                break;
            }
            String jarPath = entry.getKey();
            List<String> classNames = entry.getValue();
            // Each missing class is reported as NOTEXIST, so later merging can replace that status
            // with another instance's FIXED result.
            if ("classNotFound".equals(jarPath)) {
                List<VulScanResult.VulClassInfo> classInfos = classNames.stream()
                        .map(name -> new VulScanResult.VulClassInfo(name, FixStatus.NOTEXIST.getCode()))
                        .collect(Collectors.toList());
                vulClassInfos.addAll(classInfos);
                continue;
            }
            try (JarFile jarFile = new JarFile(new URI(jarPath).getSchemeSpecificPart())) {
                for (String className : classNames) {
                    String classPath = className.replace('.', '/') + ".class";
                    JarEntry jarEntry = jarFile.getJarEntry(classPath);
                    long lastModifyTime = jarEntry.getTime();
                    long fixTime = vulInfo.getVulFixDate().getTime();
                    VulScanResult.VulClassInfo info = new VulScanResult.VulClassInfo();
                    info.setClassName(className);
                    // An entry time earlier than the fix date means the class was built before the
                    // fix and is NOTFIXED; an equal or later time counts as FIXED. The break stops
                    // checking further classes in this jar.
                    if (lastModifyTime < fixTime) {
                        isFixed = false;
                        info.setScanResult(FixStatus.NOTFIXED.getCode());
                        vulClassInfos.add(info);
                        break;
                    } else {
                        info.setScanResult(FixStatus.FIXED.getCode());
                        vulClassInfos.add(info);
                    }
                }
            } catch (Exception e) {
                logger.info("open jar file fail: " + jarPath, e);
                // A class whose jar entry cannot be read is not shown fixed: each class of this jar
                // without a result yet counts as NOTFIXED.
                isFixed = false;
                List<VulScanResult.VulClassInfo> classInfos = classNames.stream()
                        .filter(name -> vulClassInfos.stream().noneMatch(info -> name.equals(info.getClassName())))
                        .map(name -> new VulScanResult.VulClassInfo(name, FixStatus.NOTFIXED.getCode()))
                        .collect(Collectors.toList());
                vulClassInfos.addAll(classInfos);
            }
        }

        VulScanResult result = new VulScanResult();
        result.setVulCode(vulInfo.getVulCode());
        result.setVulClassInfos(vulClassInfos);
        if (!isFixed) {
            result.setFixStatus(FixStatus.NOTFIXED.getCode());
        }
        return result;
    }

    /**
     * 扫描所有服务实例的漏洞
     *
     * @param vulInfoList 待扫描漏洞列表
     * @return 扫描结果
     */
    public static List<VulInfoDTO> scanAllServiceVul(List<VulInfoDTO> vulInfoList) {
        // 扫描当前服务的漏洞
        List<VulScanResult> scanResultList = scanCurrentServiceVulBatch(vulInfoList);
        // 筛出待扫描的漏洞列表：根据当前扫描结果，筛去未修复的漏洞
        List<VulInfoDTO> fixVuls = filterFixVuls(scanResultList, vulInfoList);
        // 没有需要在其他服务扫描的漏洞，直接返回全部漏洞列表，此时漏洞均未修复
        if (fixVuls.isEmpty()) {
            // An empty candidate list means every vulnerability was NOTFIXED locally, and
            // filterFixVuls has already set isFixed to false on each one.
            return vulInfoList;
        }
        // 扫描其他服务实例的漏洞
        List<VulScanResult> scanServiceResultList = invokeScanServiceVul(fixVuls);
        // 当前服务扫描结果和其他服务实例扫描结果合并
        scanServiceResultList.addAll(scanResultList);
        // 根据漏洞编号对扫描结果分组
        Map<String, VulScanResult> scanResultMap = scanResultGroupByVulCode(scanServiceResultList);

        // A vulnerability NOTFIXED anywhere is returned with isFixed false. Otherwise it is
        // returned as fixed only if mergeResult finds every class somewhere. Vulnerabilities whose
        // classes stay NOTEXIST everywhere are left out of the returned list.
        List<VulInfoDTO> finalResult = new ArrayList<>();
        for (VulInfoDTO dto : vulInfoList) {
            String vulCode = dto.getVulCode();
            VulScanResult result = scanResultMap.get(vulCode);
            String fixStatus = result.getFixStatus();
            if (FixStatus.NOTFIXED.getCode().equals(fixStatus)) {
                dto.setIsFixed(false);
                finalResult.add(dto);
            } else {
                mergeResult(result);
                fixStatus = result.getFixStatus();
                if (FixStatus.FIXED.getCode().equals(fixStatus)) {
                    dto.setIsFixed(true);
                    finalResult.add(dto);
                }
            }
        }
        return finalResult;
    }

    /**
     * 根据漏洞编号对扫描结果分组
     *
     * @param vulScanResults 扫描结果
     * @return 分组后的结果
     */
    private static Map<String, VulScanResult> scanResultGroupByVulCode(List<VulScanResult> vulScanResults) {
        // The first result seen for a code becomes the accumulator and is changed in place,
        // including its class info list.
        Map<String, VulScanResult> scanResultMap = new HashMap<>(16);
        for (VulScanResult scanResult : vulScanResults) {
            String vulCode = scanResult.getVulCode();
            VulScanResult result = scanResultMap.get(vulCode);
            if (result == null) {
                scanResultMap.put(vulCode, scanResult);
                continue;
            }
            String fixStatusBefore = result.getFixStatus();
            String fixStatusAfter = scanResult.getFixStatus();
            // After either side is NOTFIXED, the status stays NOTFIXED and class infos are no
            // longer appended, since mergeResult is never run for such codes.
            if (FixStatus.NOTFIXED.getCode().equals(fixStatusBefore)
                    || FixStatus.NOTFIXED.getCode().equals(fixStatusAfter)) {
                result.setFixStatus(FixStatus.NOTFIXED.getCode());
                continue;
            }
            result.getVulClassInfos().addAll(scanResult.getVulClassInfos());
        }
        return scanResultMap;
    }

    /**
     * 扫描结果根据类合并
     *
     * @param result 扫描结果
     */
    private static void mergeResult(VulScanResult result) {
        // Reduces the class infos gathered from all instances to one status per class name. The
        // first status seen is kept, and only NOTEXIST can be replaced by FIXED. For example, C
        // NOTEXIST locally and FIXED remotely gives FIXED, and FIXED followed by NOTEXIST also
        // stays FIXED.
        List<VulScanResult.VulClassInfo> vulClassInfos = result.getVulClassInfos();
        Map<String, String> classStatusMap = new HashMap<>(16);
        for (VulScanResult.VulClassInfo vulClassInfo : vulClassInfos) {
            String className = vulClassInfo.getClassName();
            String finalResult = classStatusMap.get(className);
            String scanResult = vulClassInfo.getScanResult();
            if (finalResult == null) {
                classStatusMap.put(className, scanResult);
                continue;
            }
            if (FixStatus.NOTEXIST.getCode().equals(finalResult)
                    && FixStatus.FIXED.getCode().equals(scanResult)) {
                classStatusMap.put(className, FixStatus.FIXED.getCode());
            }
        }
        // A vulnerability counts as fixed only when no class is still NOTEXIST. A single class
        // missing from every instance makes the whole result NOTEXIST.
        long count = classStatusMap.values()
                .stream()
                .filter(FixStatus.NOTEXIST.getCode()::equals)
                .count();
        result.setFixStatus(count == 0 ? FixStatus.FIXED.getCode() : FixStatus.NOTEXIST.getCode());
    }

    /**
     * 筛选需要在其他服务实例扫描的漏洞
     *
     * @param scanResultList 当前服务实例扫描结果
     * @param scanVulList    全部待扫描漏洞
     * @return 筛选后的漏洞
     */
    private static List<VulInfoDTO> filterFixVuls(List<VulScanResult> scanResultList,
                                                  List<VulInfoDTO> scanVulList) {
        // Collectors.toMap throws IllegalStateException on duplicate vulnerability codes, so input
        // codes must be unique.
        Map<String, VulInfoDTO> resultMap = scanVulList.stream()
                .collect(Collectors.toMap(VulInfoDTO::getVulCode, i -> i));
        for (VulScanResult scanResult : scanResultList) {
            String fixStatus = scanResult.getFixStatus();
            String vulCode = scanResult.getVulCode();
            VulInfoDTO vulInfoDTO = resultMap.get(vulCode);
            // Any status other than NOTFIXED, including an unset one, marks the shared DTO as
            // fixed for now, keeping it a candidate for further scanning.
            vulInfoDTO.setIsFixed(!FixStatus.NOTFIXED.getCode().equals(fixStatus));
        }
        // Returns only the vulnerabilities not yet shown to be unfixed, which are the ones worth
        // asking other instances about.
        return scanVulList.stream().filter(VulInfoDTO::getIsFixed).collect(Collectors.toList());
    }

    /**
     * 调用扫描其他服务实例的漏洞
     *
     * @param vulInfoList 待扫描漏洞列表
     * @return 扫描结果
     */
    private static List<VulScanResult> invokeScanServiceVul(List<VulInfoDTO> vulInfoList) {
        List<VulScanResult> vulScanResults = new ArrayList<>(0);
        List<ServiceInfo> serviceList = ServiceInfoFactory.get().getServiceList();
        if (CollectionUtils.isEmpty(serviceList)) {
            return vulScanResults;
        }
        logger.info("serviceList before filter size:" + serviceList.size());
        // Instances without app ids cannot be addressed through ServiceLookup, so they are
        // dropped.
        serviceList = serviceList.stream().filter(candidate ->
                        candidate.getAppIds() != null && candidate.getAppIds().length != 0)
                .collect(Collectors.toList());
        logger.info("serviceList after filter size:" + serviceList.size());
        for (ServiceInfo serviceInfo : serviceList) {
            String[] appIds = serviceInfo.getAppIds();
            // 只取一个服务ID即可
            String appId = appIds[0];
            List<VulScanResult> scanServiceResults = scanByServiceAppId(appId, vulInfoList);
            logger.info(String.format("invoke clusterName:%s, instanceId:%s, appId:%s, result:%s",
                    serviceInfo.getClusterName(), serviceInfo.getInstanceId(), appId,
                    SerializationUtils.toJsonString(scanServiceResults)));

            vulScanResults.addAll(scanServiceResults);
            // Narrows the list after each instance, so later instances scan only vulnerabilities
            // not yet found unfixed. Once every one has been found unfixed somewhere, the loop
            // stops early.
            vulInfoList = filterFixVuls(scanServiceResults, vulInfoList);
            if (vulInfoList.isEmpty()) {
                break;
            }
        }
        return vulScanResults;
    }

    /**
     * 调用扫描其他服务实例的漏洞
     *
     * @param appId        待调用服务ID
     * @param fixedVulList 已修复的漏洞列表
     * @return 扫描结果
     */
    private static List<VulScanResult> scanByServiceAppId(String appId, List<VulInfoDTO> fixedVulList) {
        // Resolves the given id to the app id used for lookup, then calls getAppScanVulList on
        // that instance's AppScanService with the vulnerability list.
        appId = ServiceLookup.getServiceAppId(appId);
        DispatchService service = ServiceLookup.lookup(DispatchService.class, appId);
        try {
            Object appScanVulObj = service.invoke("kd.bos.secguard.service.AppScanService",
                    "AppScanService", "getAppScanVulList", new Object[]{fixedVulList});
            // The remote return value is cast unchecked to a list of results.
            return (List<VulScanResult>) appScanVulObj;
        } catch (Exception e) {
            // Any failure in the call is logged and yields an empty list, so an unreachable
            // instance adds nothing to the merge.
            logger.info("getAppScanServiceResult error", e);
        }
        return new ArrayList<>(0);
    }


}
