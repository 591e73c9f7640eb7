/*
 * SMS step of the notification chain. It sends a fixed text, built without the vulnerability list,
 * to the administrator's phone with country code 86 and a signature loaded from resources.
 * Exceptions are logged and swallowed, so the chain continues after a failed send.
 */
package kd.bos.secguard.message.handler;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.ShortMessageInfo;
import kd.bos.permission.model.AdminInfo;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.util.StringUtils;

public class SmsHandler extends AbstractMessageHandler {

    private static final Log log = LogFactory.getLog(SmsHandler.class);

    @Override
    public void sendMessage(String message, AdminInfo adminInfo) {
        try {
            //获取手机号
            String phone = adminInfo.getPhone();

            // When the phone is missing or empty, nothing is sent and nothing is logged.
            if (StringUtils.isNotEmpty(phone)) {
                // 初始化短信信息
                ShortMessageInfo msgInfo = new ShortMessageInfo();

                // 设置手机区号
                msgInfo.setCountryCode("86");

                // 构建短信消息内容
                msgInfo.setMessage(message);

                // The phone list always holds exactly one number, the administrator's.
                List<String> phones = new ArrayList<>(10);
                phones.add(phone);

                //短信签名
                msgInfo.setSignature(ResManager.loadKDString("示例云", "SmsHandler_1",
                        "bos-secguard", new Object[0]));

                // 设置短信接收人
                msgInfo.setPhone(phones);

                // 发送短信
                messageService.sendShortMessage(msgInfo, Boolean.FALSE);
                log.info("sms send success");
            }

        } catch (Exception e) {
            log.info("sms send fail", e);

        }
    }

    @Override
    protected String buildMessage(List<VulInfoDTO> sendVulList) {
        // This text takes no format arguments, so neither the vulnerability count nor the product
        // name ever appears in the SMS.
        return ResManager.loadKDString("【示例】尊敬的用户，您的系统发现漏洞，请尽快修复，"
                        + "以增强系统安全抵御威胁能力。如有疑问请联系客户经理及技术支持团队，服务热线400-000-0000",
                "SmsHandler_2", "bos-secguard", new Object[0]);
    }
}
