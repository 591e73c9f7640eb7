/*
 * The request body of a vulnerability fetch: how the fetch was started ("scan" or "schedule") and
 * the installed products, each with its id, name and version, that the security platform matches
 * its notices against.
 */
package kd.bos.secguard.dto;

import java.io.Serializable;
import java.util.List;

public class VulInfoParam implements Serializable {

    //调用方式
    private String method;

    //产品信息
    private List<ProInfo> proInfos;

    public VulInfoParam(String method, List<ProInfo> proInfos) {
        this.method = method;
        this.proInfos = proInfos;
    }

    public String getMethod() {
        return method;
    }

    public List<ProInfo> getProInfos() {
        return proInfos;
    }

    public static class ProInfo implements Serializable {
        //产品ID
        private String id;

        //产品名称
        private String name;

        //产品版本
        private String version;

        public ProInfo(String id, String name, String version) {
            this.id = id;
            this.name = name;
            this.version = version;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }
}
