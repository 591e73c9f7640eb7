/*
 * Scheduled task that sets two push-message cache keys and then syncs the newest vulnerability
 * scan record. It skips public-cloud and OEM environments. It loads the single latest
 * sva_scanrecord_bill whose suggestion is not "nothing", which leaves out the cancel records
 * SecurityScanDyFormPlugin saves. It returns early if that record's syncstatus is "1". Otherwise
 * it sends one VulRecordInfo, holding the record id, the date and each entry's code and level,
 * with SyncType.VULSCAN.
 */
package kd.bos.secguard.schedule.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.KDException;
import kd.bos.instance.Instance;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.secguard.dto.VulRecordInfo;
import kd.bos.secguard.enums.SyncType;
import kd.bos.secguard.util.ProductUtils;
import kd.bos.secguard.util.VulInfoUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 漏洞扫描的异步同步任务
 */
public class SyncVulScanRecordTask extends AbstractTask {

    /**
     * The value written to both the message key and the title key in setCache.
     */
    private static final String VUL_NOTICE = "VulNotice";

    /**
     * 消息推送分布式缓存
     */
    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("MEASSGEPUSH",new DistributeCacheHAPolicy(true,true));


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        //公有云环境不执行
        String pubTenantType = LicenseServiceHelper.getPubTenantType();
        boolean isPublicEnv = Boolean.parseBoolean(pubTenantType);
        if(isPublicEnv){
            return;
        }

        //过滤OEM环境
        boolean oemEnv = ProductUtils.isOEMEnv();
        if(oemEnv){
            return;
        }

        // The cache keys are set before the sync and regardless of whether any scan record exists.
        setCache();

        syncVulScanRecords();

    }

    private void syncVulScanRecords(){

        QFilter filter =new QFilter("suggestion","!=","nothing");
        // Sorting by "date desc" with a limit of 1 returns only the most recent non-cancel record.
        DynamicObject[] recordObjs = BusinessDataServiceHelper.load("sva_scanrecord_bill",
                "id, vulcode, date, syncstatus, operator.id, operator.name, entityvulinfo.code, entityvulinfo.level",
                new QFilter[]{filter},"date desc",1);
        if(recordObjs==null||recordObjs.length==0){
            return;
        }

        DynamicObject recordObj = recordObjs[0];
        String syncstatus = recordObj.getString("syncstatus");
        // Only the newest record is checked, so an older unsynced record is never sent once a
        // newer one exists.
        if("1".equals(syncstatus)){
            return;
        }

        long userId = recordObj.getLong("operator.id");
        ILocaleString localeString = recordObj.getLocaleString("operator.name");
        String userName = localeString.toString();
        List<VulRecordInfo> vulRecordInfos= new ArrayList<>(10);

        DynamicObjectCollection entity = recordObj.getDynamicObjectCollection("entityvulinfo");
        List<VulRecordInfo.VulInfo> list = new ArrayList<>(10);
        for(DynamicObject entityObj: entity){
            VulRecordInfo.VulInfo vulInfo = new VulRecordInfo.VulInfo(entityObj.getString("code"),entityObj.getString("level"));
            list.add(vulInfo);
        }

        // Unlike the notice task, the record id is passed along with the date and the full list of
        // code and level entries.
        vulRecordInfos.add(new VulRecordInfo(recordObj.getString("id"),
                recordObj.getDate("date"),
                list));

        // The boolean result is ignored; nothing else follows in this run.
        VulInfoUtil.syncVulRecord(userName,
                userId,
                vulRecordInfos,
                SyncType.VULSCAN
        );
    }

    private void setCache(){
        // Both keys combine the cluster name and the account id, so each account in each cluster
        // has its own pair of entries.
        String msgPushKey = Instance.getClusterName()+ RequestContext.get().getAccountId()+"_msgPush";
        String msgTitlePushKey = Instance.getClusterName()+RequestContext.get().getAccountId()+"_msgTitlePush";
        String msg = (String)cache.get(msgPushKey);
        String title = (String)cache.get(msgTitlePushKey);
        // Writes only when a value is blank or either value already equals VulNotice, which renews
        // its one-day expiry. Example: msg "X" and title "Y" are left as they are, while msg
        // "VulNotice" with title "Y" sets both to VulNotice.
        if(StringUtils.isBlank(msg)||StringUtils.isBlank(title)||VUL_NOTICE.equals(msg)||VUL_NOTICE.equals(title)){
            cache.put(msgPushKey,VUL_NOTICE,1, TimeUnit.DAYS);
            cache.put(msgTitlePushKey,VUL_NOTICE,1,TimeUnit.DAYS);
        }
    }
}
