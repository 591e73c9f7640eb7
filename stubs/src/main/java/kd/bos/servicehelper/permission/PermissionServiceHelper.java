/* Stand-in for the host platform (kd.bos): a user is an administrator when the host settings' "admins" name his user id. */
package kd.bos.servicehelper.permission;

import kd.bos.permission.service.AdminGroupService;

public class PermissionServiceHelper {

    public static boolean isAdminUser(long userId) {
        return AdminGroupService.getTopAdminInfo().stream().anyMatch(admin -> admin.getUserid() == userId);
    }
}
