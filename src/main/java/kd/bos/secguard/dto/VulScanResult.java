/*
 * Holds the outcome of checking one vulnerability: its code, a fix status and the scan result for
 * each class examined. The status values noted beside fixStatus match the codes of the FixStatus
 * enum, but the field stays a plain String, so any value can be stored.
 */
package kd.bos.secguard.dto;

import java.io.Serializable;
import java.util.List;

public class VulScanResult implements Serializable {

    //漏洞编码
    private String vulCode;

    //漏洞修复状态, 0: 未修复, 1: 已修复, 2: 不存在
    private String fixStatus;

    /**
     * Per-class results; null until setVulClassInfos is called, as no constructor fills it.
     */
    private List<VulClassInfo> vulClassInfos;

    public String getVulCode() {
        return vulCode;
    }

    public void setVulCode(String vulCode) {
        this.vulCode = vulCode;
    }

    public String getFixStatus() {
        return fixStatus;
    }

    public void setFixStatus(String fixStatus) {
        this.fixStatus = fixStatus;
    }

    public List<VulClassInfo> getVulClassInfos() {
        return vulClassInfos;
    }

    public void setVulClassInfos(List<VulClassInfo> vulClassInfos) {
        this.vulClassInfos = vulClassInfos;
    }

    public static class VulClassInfo implements Serializable {
        //类名
        private String className;

        //扫描结果
        private String scanResult;

        public VulClassInfo() {}

        public VulClassInfo(String className, String scanResult) {
            this.className = className;
            this.scanResult = scanResult;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public String getScanResult() {
            return scanResult;
        }

        public void setScanResult(String scanResult) {
            this.scanResult = scanResult;
        }
    }
}
