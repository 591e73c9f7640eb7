/* Stand-in for the host platform (kd.bos): a third-app registration with its key. */
package kd.bos.open.res.model;

public class ThirdAppApplyDto {

    private final String publickey;

    public ThirdAppApplyDto(String publickey) {
        this.publickey = publickey;
    }

    public String getPublickey() {
        return publickey;
    }
}
