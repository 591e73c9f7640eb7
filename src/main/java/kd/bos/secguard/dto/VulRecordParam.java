/*
 * The request body of a notice or scan sync: who sends it (tenant, account, hashed user name and
 * user id), the records, and the license and version fields that identify the installation.
 */
package kd.bos.secguard.dto;

import java.io.Serializable;
import java.util.List;

public class VulRecordParam implements Serializable {

    //租户ID
    private String tenantId;

    //数据中心ID
    private String accountId;

    //匿名化用户标识
    private String userNameHash;

    //用户ID
    private String userId;

    //同步记录
    private List<VulRecordInfo> vulRecordInfos;

    //产品实例码
    private String prodinstcode;

    //软件特征码
    private String softwarecode;

    //客户唯一标识
    private String tid;

    //系统版本
    private String version;

    //产品序列号
    private String productno;

    public VulRecordParam(String tenantId, String accountId, String userNameHash, String userId,
                          List<VulRecordInfo> vulRecordInfos, String prodinstcode, String softwarecode, String tid,
                          String version) {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.userNameHash = userNameHash;
        this.userId = userId;
        this.vulRecordInfos = vulRecordInfos;
        this.prodinstcode = prodinstcode;
        this.softwarecode = softwarecode;
        this.tid = tid;
        this.version = version;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUserNameHash() {
        return userNameHash;
    }

    public String getUserId() {
        return userId;
    }

    public List<VulRecordInfo> getVulRecordInfos() {
        return vulRecordInfos;
    }

    public String getProdinstcode() {
        return prodinstcode;
    }

    public String getSoftwarecode() {
        return softwarecode;
    }

    public String getTid() {
        return tid;
    }

    public String getVersion() {
        return version;
    }

    public String getProductno() {
        return productno;
    }

    public void setProductno(String productno) {
        this.productno = productno;
    }
}
