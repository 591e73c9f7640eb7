/*
 * Stand-in for the host platform (kd.bos): the third-app registration of this installation, whose
 * key is the host settings' "thirdAppKey" (no data when it is not set).
 */
package kd.bos.open.res.plugin.service.impl;

import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyInfoDto;
import kd.bos.service.authorize.model.ApiCommonResult;
import standin.Host;

public class ThirdAppApplyClientServiceImpl {

    public ApiCommonResult<ThirdAppApplyDto> findThirdAppApplyInfo(ThirdAppApplyInfoDto info) {
        String key = Host.settings().getString("thirdAppKey");
        return new ApiCommonResult<>(key == null ? null : new ThirdAppApplyDto(key));
    }
}
