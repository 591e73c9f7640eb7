/*
 * Maps each fix state to the string code stored in VulScanResult.fixStatus.
 */
package kd.bos.secguard.enums;

public enum FixStatus {

    NOTFIXED("0"),

    FIXED("1"),

    NOTEXIST("2");

    private String code;

    FixStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
