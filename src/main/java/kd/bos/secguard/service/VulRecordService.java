/*
 * Tracks which released vulnerability announcements the current user has already been notified of,
 * and records new notifications. getUnCheckVulInfos compares released announcement bills against
 * the user's notice-record codes. saveUserRecord writes one record for each unseen code and then
 * syncs those records asynchronously. queryLastScanTime reads the newest qualifying scan date.
 * Both notice methods take the user from the current RequestContext, so they must run on a thread
 * that carries the request.
 */
package kd.bos.secguard.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.secguard.dto.VulRecordInfo;
import kd.bos.secguard.enums.SyncType;
import kd.bos.secguard.util.VulInfoUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;

public class VulRecordService {

    private static final Log log = LogFactory.getLog(VulRecordService.class);

    private static final String SVA_SECURITYNOTICE_RECORD = "sva_securitynotice_record";


    /**
     * Returns the released announcements whose code has no notice record for the current user. For
     * example, released A, B and C with a record for B gives A and C. When nothing is released, it
     * returns an empty list without querying records.
     */
    public List<DynamicObject> getUnCheckVulInfos() {
        String selectFields = "id, vultitle, code, level";
        QFilter statusFilter = new QFilter("status", "=", "release");
        DynamicObject[] releasedAnnDyObjs = BusinessDataServiceHelper
                .load("sva_announce_bill", selectFields, new QFilter[]{statusFilter});
        if (releasedAnnDyObjs == null || releasedAnnDyObjs.length == 0) {
            return new ArrayList<>(0);
        }
        long userId = RequestContext.get().getCurrUserId();
        QFilter userFilter = new QFilter("user", "=", userId);
        DynamicObjectCollection userRecordDyObj = QueryServiceHelper
                .query(SVA_SECURITYNOTICE_RECORD, "vulcode", new QFilter[]{userFilter});
        // The codes are collected into a set so each announcement check is a constant-time lookup,
        // and duplicate records for one code collapse into one entry.
        Set<String> noticedVulCodes = userRecordDyObj.stream()
                .map(userRecord -> userRecord.getString("vulcode"))
                .collect(Collectors.toSet());
        return Stream.of(releasedAnnDyObjs)
                .filter(annDyObj -> !noticedVulCodes.contains(annDyObj.getString("code")))
                .collect(Collectors.toList());
    }

    /**
     * Saves a notice record for every unseen announcement, all stamped with one shared time and
     * sync status "0", and then schedules the sync of those codes. When nothing is unseen, nothing
     * is saved and nothing is synced.
     */
    public void saveUserRecord() {
        List<DynamicObject> insertObjList = new ArrayList<>(10);
        List<DynamicObject> vulInfos = getUnCheckVulInfos();
        RequestContext rc = RequestContext.get();
        Long userId = rc.getCurrUserId();
        List<VulRecordInfo> vulRecordInfos = new ArrayList<>(10);
        Date noticeTime = new Date();
        for (DynamicObject vulInfo : vulInfos) {
            DynamicObject insertObj = BusinessDataServiceHelper.newDynamicObject(SVA_SECURITYNOTICE_RECORD);
            String vulCode = vulInfo.getString("code");
            insertObj.set("vulcode", vulCode);
            insertObj.set("user", userId);
            insertObj.set("noticetime", noticeTime);
            insertObj.set("syncstatus", "0");
            insertObjList.add(insertObj);

            List<VulRecordInfo.VulInfo> list = new ArrayList<>(10);
            VulRecordInfo.VulInfo data = new VulRecordInfo.VulInfo(vulCode);
            list.add(data);
            vulRecordInfos.add(new VulRecordInfo(noticeTime, list));
        }
        if (!CollectionUtils.isEmpty(insertObjList)) {
            try {
                DynamicObject[] objArray = insertObjList.toArray(new DynamicObject[0]);
                SaveServiceHelper.save(objArray);
                // The task is queued only after the save returns, so a failed save never queues a
                // sync. The request context and user id are captured before scheduling, so the
                // task uses this request's user name and id. Save and scheduling errors are only
                // logged.
                ThreadPools.executeOnce("syncVulRecord",
                        () -> VulInfoUtil.syncVulRecord(rc.getUserName(), userId, vulRecordInfos, SyncType.VULNOTICE));
            } catch (Exception e) {
                log.info("save record error", e);
            }
        }
    }

    /**
     * Loads only the single newest "sva_scanrecord_bill" row by date whose suggestion is not
     * "nothing". It returns an empty Optional when there is no such row, and otherwise the Date
     * typed as Object.
     */
    public Optional<Object> queryLastScanTime() {
        Object result = null;
        String dateField = "date";
        QFilter qFilter = new QFilter("suggestion", "!=", "nothing");
        String orderBy = "date desc";

        DynamicObjectCollection dyObjCol = QueryServiceHelper.query("sva_scanrecord_bill", dateField,
                new QFilter[]{qFilter}, orderBy, 1);
        if (dyObjCol != null && !dyObjCol.isEmpty()) {
            result = dyObjCol.get(0).getDate(dateField);
        }
        return Optional.ofNullable(result);
    }

}
