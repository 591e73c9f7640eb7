/* Stand-in for the host platform (kd.bos): an administrator with his user id, kind and contacts. */
package kd.bos.permission.model;

public class AdminInfo {

    private final Long userid;
    private final AdminType adminType;
    private final String email;
    private final String phone;

    public AdminInfo(Long userid, AdminType adminType, String email, String phone) {
        this.userid = userid;
        this.adminType = adminType;
        this.email = email;
        this.phone = phone;
    }

    public Long getUserid() {
        return userid;
    }

    public AdminType getAdminType() {
        return adminType;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
