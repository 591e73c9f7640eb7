/* Stand-in for the host platform (kd.bos): which third-app registration to look up, by environment type. */
package kd.bos.open.res.model;

public class ThirdAppApplyInfoDto {

    private final String envType;

    public ThirdAppApplyInfoDto(String envType) {
        this.envType = envType;
    }

    public String getEnvType() {
        return envType;
    }
}
