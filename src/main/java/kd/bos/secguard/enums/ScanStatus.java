/*
 * Names the end states of a scan with their string codes and looks them up from a code.
 */
package kd.bos.secguard.enums;

public enum ScanStatus {

    FINISHSCAN("finishScan"),

    FETCHERROR("fetchError"),

    SCANERROR("scanError"),

    CANCELSCAN("cancelScan");

    private String code;

    ScanStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Compares case-sensitively against every code; an unknown or null status returns null.
     */
    public static ScanStatus getScanStatus(String status) {
        for(ScanStatus scanStatus : values()) {
            if (scanStatus.getCode().equals(status)) {
                return scanStatus;
            }
        }
        return null;
    }

    /**
     * Recognises only the two error codes, so finishScan or cancelScan also yield null and a
     * non-null result always means an error.
     */
    public static ScanStatus getErrorStatus(String status) {
        if (FETCHERROR.getCode().equals(status) )  {
            return FETCHERROR;
        }
        if (SCANERROR.getCode().equals(status) )  {
            return SCANERROR;
        }
        return null;
    }
}
