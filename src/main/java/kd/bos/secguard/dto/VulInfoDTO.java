/*
 * Carries one vulnerability's data as a serializable value: its localized texts, its codes and
 * level, dates, the list of class names tied to it, an encrypted string and a per-language detail
 * map. Instances come either from the public no-argument constructor, which leaves every field
 * empty, or from the nested Builder, whose chained setters collect values that build() passes to
 * the private constructor in one step. After construction only some fields have setters; the rest
 * can be given only through the Builder.
 */
package kd.bos.secguard.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 漏洞信息
 */
public class VulInfoDTO implements Serializable {

    //漏洞名称
    private LocaleString vulTitle;
    //漏洞等级
    private String vulLevel;
    //修复状态
    private String vulStatus;
    //漏洞编码
    private String vulCode;
    //漏洞描述
    private LocaleString vulDesc;
    //修复方案
    private LocaleString fixContent;
    //漏洞类型
    private String vulType;
    //漏洞公告标题
    private LocaleString vulAnnTitle;
    //漏洞公告标题(string)
    private String vulAnnTitleStr;
    //漏洞公告详情
    private String vulAnnDetail;
    //漏洞影响产品
    private LocaleString vulAffPro;
    //漏洞影响产品版本范围
    private String vulAffVerRange;
    //漏洞类名集合
    private List<String> classNameList;
    //密文
    private String encryptData;
    //多语言详情
    private Map<String, String> detailLangMap;
    //漏洞扫描日期
    private String vulScanDate;
    //漏洞披露日期
    private Date vulDisDate;
    //漏洞修复日期
    private Date vulFixDate;
    //是否已修复
    private boolean isFixed;

    /**
     * Leaves every reference field null and isFixed false; since vulLevel, vulStatus, vulCode,
     * vulType and several others have no setter here, an object made this way keeps those fields
     * null.
     */
    public VulInfoDTO() {}

    /**
     * Copies each Builder field by plain assignment, so classNameList, detailLangMap and the Date
     * and LocaleString objects are shared with the Builder and with whoever passed them in;
     * changing that list or map later also changes what this object returns.
     */
    private VulInfoDTO(Builder builder) {
        this.vulTitle = builder.vulTitle;
        this.vulLevel = builder.vulLevel;
        this.vulStatus = builder.vulStatus;
        this.vulCode = builder.vulCode;
        this.vulDesc = builder.vulDesc;
        this.fixContent = builder.fixContent;
        this.vulType = builder.vulType;
        this.vulAnnTitle = builder.vulAnnTitle;
        this.vulAnnTitleStr = builder.vulAnnTitleStr;
        this.vulAnnDetail = builder.vulAnnDetail;
        this.vulAffPro = builder.vulAffPro;
        this.vulAffVerRange = builder.vulAffVerRange;
        this.classNameList = builder.classNameList;
        this.encryptData = builder.encryptData;
        this.detailLangMap = builder.detailLangMap;
        this.vulScanDate = builder.vulScanDate;
        this.vulDisDate = builder.vulDisDate;
        this.vulFixDate = builder.vulFixDate;
        this.isFixed = builder.isFixed;
    }

    public LocaleString getVulTitle() {
        return vulTitle;
    }

    public void setVulTitle(LocaleString vulTitle) {
        this.vulTitle = vulTitle;
    }

    /**
     * vulLevel, vulCode, vulStatus, vulType, the dates and the other getter-only fields can be
     * filled only through the Builder, so changing one after build() means making a new object.
     */
    public String getVulLevel() {
        return vulLevel;
    }

    public String getVulCode() {
        return vulCode;
    }

    public LocaleString getVulDesc() {
        return vulDesc;
    }

    public void setVulDesc(LocaleString vulDesc) {
        this.vulDesc = vulDesc;
    }

    public LocaleString getFixContent() {
        return fixContent;
    }

    public void setFixContent(LocaleString fixContent) {
        this.fixContent = fixContent;
    }

    public Date getVulDisDate() {
        return vulDisDate;
    }

    public String getVulStatus() {
        return vulStatus;
    }

    public LocaleString getVulAnnTitle() {
        return vulAnnTitle;
    }

    public void setVulAnnTitle(LocaleString vulAnnTitle) {
        this.vulAnnTitle = vulAnnTitle;
    }

    public String getVulAnnDetail() {
        return vulAnnDetail;
    }

    public Date getVulFixDate() {
        return vulFixDate;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing class names changes this
     * object and anything else holding the same list.
     */
    public List<String> getClassNameList() {
        return classNameList;
    }

    public void setClassNameList(List<String> classNameList) {
        this.classNameList = classNameList;
    }

    /**
     * The class only stores this string; it never encrypts or decrypts it.
     */
    public String getEncryptData() {
        return encryptData;
    }

    public void setEncryptData(String encryptData) {
        this.encryptData = encryptData;
    }

    /**
     * Returns the stored map itself, or null when the Builder never received one.
     */
    public Map<String, String> getDetailLangMap() {
        return detailLangMap;
    }

    public String getVulType() {
        return vulType;
    }

    /**
     * Unlike vulDisDate and vulFixDate, the scan date is kept as a String, and this class imposes
     * no format on it.
     */
    public String getVulScanDate() {
        return vulScanDate;
    }

    public void setVulScanDate(String vulScanDate) {
        this.vulScanDate = vulScanDate;
    }

    /**
     * isFixed is set independently of vulStatus; the class keeps no link between them, so callers
     * must keep the two in agreement.
     */
    public boolean getIsFixed() {
        return isFixed;
    }

    public void setIsFixed(boolean isFixed) {
        this.isFixed = isFixed;
    }

    public String getVulAffVerRange() {
        return vulAffVerRange;
    }

    public String getVulAnnTitleStr() {
        return vulAnnTitleStr;
    }

    public LocaleString getVulAffPro() {
        return vulAffPro;
    }

    /**
     * Each chained call stores its argument and returns the same Builder, so calls may come in any
     * order and a repeated call replaces the earlier value. Fields never called stay null, or
     * false for isFixed.
     */
    public static class Builder {
        //漏洞名称
        private LocaleString vulTitle;
        //漏洞等级
        private String vulLevel;
        //修复状态
        private String vulStatus;
        //漏洞编码
        private String vulCode;
        //漏洞描述
        private LocaleString vulDesc;
        //修复方案
        private LocaleString fixContent;
        //漏洞类型
        private String vulType;
        //漏洞公告标题
        private LocaleString vulAnnTitle;
        //漏洞公告标题(string)
        private String vulAnnTitleStr;
        //漏洞公告详情
        private String vulAnnDetail;
        //漏洞影响产品
        private LocaleString vulAffPro;
        //漏洞影响产品版本范围
        private String vulAffVerRange;
        //漏洞类名集合
        private List<String> classNameList;
        //密文
        private String encryptData;
        //多语言详情
        private Map<String, String> detailLangMap;
        //漏洞扫描日期
        private String vulScanDate;
        //漏洞披露日期
        private Date vulDisDate;
        //漏洞修复日期
        private Date vulFixDate;
        //是否已修复
        private boolean isFixed;

        public Builder vulTitle(LocaleString vulTitle) {
            this.vulTitle = vulTitle;
            return this;
        }

        public Builder vulLevel(String vulLevel) {
            this.vulLevel = vulLevel;
            return this;
        }

        public Builder vulStatus(String vulStatus) {
            this.vulStatus = vulStatus;
            return this;
        }

        public Builder vulCode(String vulCode) {
            this.vulCode = vulCode;
            return this;
        }

        public Builder vulDesc(LocaleString vulDesc) {
            this.vulDesc = vulDesc;
            return this;
        }

        public Builder fixContent(LocaleString fixContent) {
            this.fixContent = fixContent;
            return this;
        }

        public Builder vulType(String vulType) {
            this.vulType = vulType;
            return this;
        }

        public Builder vulAnnTitle(LocaleString vulAnnTitle) {
            this.vulAnnTitle = vulAnnTitle;
            return this;
        }

        public Builder vulAnnTitleStr(String vulAnnTitleStr) {
            this.vulAnnTitleStr = vulAnnTitleStr;
            return this;
        }

        public Builder vulAnnDetail(String vulAnnDetail) {
            this.vulAnnDetail = vulAnnDetail;
            return this;
        }

        public Builder vulAffPro(LocaleString vulAffPro) {
            this.vulAffPro = vulAffPro;
            return this;
        }

        public Builder vulAffVerRange(String vulAffVerRange) {
            this.vulAffVerRange = vulAffVerRange;
            return this;
        }

        public Builder classNameList(List<String> classNameList) {
            this.classNameList = classNameList;
            return this;
        }

        public Builder encryptData(String encryptData) {
            this.encryptData = encryptData;
            return this;
        }

        public Builder detailLangMap(Map<String, String> detailLangMap) {
            this.detailLangMap = detailLangMap;
            return this;
        }

        public Builder vulScanDate(String vulScanDate) {
            this.vulScanDate = vulScanDate;
            return this;
        }

        public Builder vulDisDate(Date vulDisDate) {
            this.vulDisDate = vulDisDate;
            return this;
        }

        public Builder vulFixDate(Date vulFixDate) {
            this.vulFixDate = vulFixDate;
            return this;
        }

        public Builder isFixed(boolean isFixed) {
            this.isFixed = isFixed;
            return this;
        }

        /**
         * Each call makes a new VulInfoDTO from the current values, so one Builder can produce
         * several objects, but they share any list, map, Date or LocaleString passed in.
         */
        public VulInfoDTO build() {
            return new VulInfoDTO(this);
        }
    }
}
