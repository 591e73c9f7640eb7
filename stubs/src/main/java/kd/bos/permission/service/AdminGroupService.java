/*
 * Stand-in for the host platform (kd.bos): the top administrators, from the host settings'
 * "admins" ([{userid, type, email, phone}]; a type other than Administrator, or none, stays null).
 */
package kd.bos.permission.service;

import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.permission.model.AdminInfo;
import kd.bos.permission.model.AdminType;
import standin.Host;

public class AdminGroupService {

    public static List<AdminInfo> getTopAdminInfo() {
        return Host.list("admins").stream().map(JSONObject.class::cast)
                .map(admin -> new AdminInfo(admin.getLong("userid"),
                        AdminType.Administrator.name().equals(admin.getString("type")) ? AdminType.Administrator : null,
                        admin.getString("email"), admin.getString("phone")))
                .collect(Collectors.toList());
    }
}
