/*
 * Gives the string codes that tell a vulnerability notice sync from a scan sync.
 */
package kd.bos.secguard.enums;

public enum SyncType {

    VULNOTICE("0"),

    VULSCAN("1");

    private String code;

    SyncType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
