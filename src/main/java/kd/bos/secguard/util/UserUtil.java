/*
 * Returns the first top-level admin whose type is Administrator, or null when there is none, so
 * callers must handle null.
 */
package kd.bos.secguard.util;

import java.util.List;

import kd.bos.permission.model.AdminInfo;
import kd.bos.permission.model.AdminType;
import kd.bos.permission.service.AdminGroupService;

public class UserUtil {

    public static AdminInfo getAdminInfo() {
        List<AdminInfo> topAdminInfo = AdminGroupService.getTopAdminInfo();
        for (AdminInfo admin : topAdminInfo) {
            if (admin.getAdminType() == AdminType.Administrator) {
                return admin;
            }
        }
        return null;
    }


}
