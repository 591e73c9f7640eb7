/* Stand-in for the host platform (kd.bos): which third-app registration to look up; the stand-in has one, whatever the environment type. */
package kd.bos.open.res.model;

public class ThirdAppApplyInfoDto {

    public ThirdAppApplyInfoDto(String envType) {
    }
}
