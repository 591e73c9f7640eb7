/*
 * Groups one record of found vulnerabilities: an identifier, a creation time and a list of
 * entries, each holding a vulnerability code and an optional level. The three-argument constructor
 * fills all three fields; the two-argument one leaves id null so it can be assigned later through
 * setId.
 */
package kd.bos.secguard.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class VulRecordInfo implements Serializable {

    //vul_record_id
    private String id;

    //创建时间
    private Date time;

    /**
     * Stored and returned by reference; the class never copies the list or checks it for null.
     */
    private List<VulInfo> vulInfos;

    public VulRecordInfo() {}
    public VulRecordInfo(String id, Date time, List<VulInfo> vulInfos) {
        this.id = id;
        this.time = time;
        this.vulInfos = vulInfos;
    }

    public VulRecordInfo(Date time, List<VulInfo> vulInfos) {
        this.time = time;
        this.vulInfos = vulInfos;
    }
    public static class VulInfo implements Serializable {
        //漏洞编码
        private String vulCode;

        //漏洞级别
        private String vulLevel;

        public VulInfo() {}
        /**
         * Leaves vulLevel null; use the two-argument constructor or setVulLevel once the level is
         * known.
         */
        public VulInfo(String vulCode) {
            this.vulCode = vulCode;
        }

        public VulInfo(String vulCode, String vulLevel) {
            this.vulCode = vulCode;
            this.vulLevel = vulLevel;
        }

        public String getVulCode() {
            return vulCode;
        }

        public void setVulCode(String vulCode) {
            this.vulCode = vulCode;
        }

        public String getVulLevel() {
            return vulLevel;
        }

        public void setVulLevel(String vulLevel) {
            this.vulLevel = vulLevel;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }


    public List<VulInfo> getVulInfos() {
        return vulInfos;
    }

    public void setVulInfos(List<VulInfo> vulInfos) {
        this.vulInfos = vulInfos;
    }
}
