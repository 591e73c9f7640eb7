/*
 * Lists the four vulnerability levels with the lowercase string code for each.
 */
package kd.bos.secguard.enums;

public enum VulLevelType {

    SEVERE("severe"),

    HIGH_RISK("high_risk"),

    MEDIUM_RISK("medium_risk"),

    LOW_RISK("low_risk");

    private final String code;

    VulLevelType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
