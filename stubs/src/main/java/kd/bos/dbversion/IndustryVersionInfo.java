/* Stand-in for the host platform (kd.bos): an installed industry version with its captions. */
package kd.bos.dbversion;

import java.util.List;

public class IndustryVersionInfo {

    private final String version;
    private final List<VersionCaptionInfo> verCaption;

    public IndustryVersionInfo(String version, List<VersionCaptionInfo> verCaption) {
        this.version = version;
        this.verCaption = verCaption;
    }

    public String getVersion() {
        return version;
    }

    public List<VersionCaptionInfo> getVerCaption() {
        return verCaption;
    }
}
