/*
 * Exposes one shared scanner service whose single operation hands a batch of vulnerability
 * descriptions to the scan utility and returns its per-item results.
 */
package kd.bos.secguard.service;

import java.util.List;

import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.secguard.dto.VulScanResult;
import kd.bos.secguard.util.VulScanUtils;

public class AppScanService {

    private static AppScanService instance = new AppScanService();

    /**
     * The argument is ignored, so every caller receives the same eagerly created instance.
     */
    public static AppScanService getService(String serviceName) {
        return instance;
    }

    public List<VulScanResult> getAppScanVulList(List<VulInfoDTO> vulInfoList) {
        return VulScanUtils.scanCurrentServiceVulBatch(vulInfoList);
    }

}
