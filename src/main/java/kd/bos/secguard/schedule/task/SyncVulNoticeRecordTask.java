/*
 * Scheduled task that pushes vulnerability-notice records still marked syncstatus "0" to
 * VulInfoUtil.syncVulRecord with SyncType.VULNOTICE, one call per user. execute skips public-cloud
 * and OEM environments before doing any work. The records are grouped by user id, and each record
 * becomes its own VulRecordInfo holding its notice time and a single vulnerability code.
 */
package kd.bos.secguard.schedule.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.secguard.dto.VulRecordInfo;
import kd.bos.secguard.enums.SyncType;
import kd.bos.secguard.util.ProductUtils;
import kd.bos.secguard.util.VulInfoUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 漏洞通知的异步同步任务
 */
public class SyncVulNoticeRecordTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        //公有云环境不执行
        String pubTenantType = LicenseServiceHelper.getPubTenantType();
        // Boolean.parseBoolean yields true only for "true" in any letter case; null or any other
        // value lets the task continue.
        boolean isPublicEnv = Boolean.parseBoolean(pubTenantType);
        if (isPublicEnv) {
            return;
        }

        //过滤OEM环境
        boolean oemEnv = ProductUtils.isOEMEnv();
        if (oemEnv) {
            return;
        }

        syncVulNoticeRecords();
    }

    private void syncVulNoticeRecords(){
        // Only records still marked syncstatus "0" are loaded; no status is changed in this class.
        QFilter syncStatusFilter =new QFilter("syncstatus", "=", "0");
        DynamicObject[] recordObjs = BusinessDataServiceHelper.load("sva_securitynotice_record"
                ,"id, vulcode, noticetime, user.id, user.name"
                ,new QFilter[]{syncStatusFilter});
        if(recordObjs==null||recordObjs.length==0){
            return;
        }

        // 按userid分组
        Map<Long,List<DynamicObject>> userIdGroupMap =  Stream.of(recordObjs).collect(Collectors.groupingBy(dy -> dy.getLong("user.id")));
        for(Map.Entry<Long,List<DynamicObject>> entry : userIdGroupMap.entrySet()){
            List<DynamicObject> records = entry.getValue();
            Long userId = entry.getKey();
            // The user name is taken from the group's first record; every record in the group
            // shares the same user.id.
            DynamicObject recordDy = records.get(0);
            ILocaleString localeString = recordDy.getLocaleString("user.name");
            String userName = localeString.toString();
            List<VulRecordInfo> vulRecordInfos = new ArrayList<>(10);

            // Each notice record becomes its own VulRecordInfo rather than being merged by notice
            // time.
            for(DynamicObject record : records){
                List<VulRecordInfo.VulInfo> list = new ArrayList<>(10);
                VulRecordInfo.VulInfo vulInfo = new VulRecordInfo.VulInfo(record.getString("vulcode"));
                list.add(vulInfo);
                vulRecordInfos.add(new VulRecordInfo(record.getDate("noticetime"),list));
            }

            boolean isSynced = VulInfoUtil.syncVulRecord(userName, userId, vulRecordInfos, SyncType.VULNOTICE);
            // A false result stops the loop, so any remaining users wait for a later run; a true
            // result moves on to the next user.
            if(!isSynced){
                break;
            }
        }
    }

}
