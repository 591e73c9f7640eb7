/*
 * Scheduled task that fetches vulnerability information with the source tag "schedule" and passes
 * the list to AnnUpdateUtil.updateAndSaveVul. It does nothing in public-cloud or OEM environments.
 */
package kd.bos.secguard.schedule.task;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.secguard.util.AnnUpdateUtil;
import kd.bos.secguard.util.ProductUtils;
import kd.bos.secguard.util.VulInfoUtil;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 漏洞资讯信息拉取定时任务
 */
public class VulInfoPostScheduledTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(VulInfoPostScheduledTask.class);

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

            // Any exception from fetching or saving is logged as a warning and swallowed, so the
            // task still ends normally and the next run tries again.
            try{
                List<VulInfoDTO> vulInfoList = VulInfoUtil.fetchVulInfo("schedule");
                AnnUpdateUtil.updateAndSaveVul(vulInfoList);
            }catch (Exception e){
                log.warn("schedule fetch vul info error", e);
            }
    }

}
