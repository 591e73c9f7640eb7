/*
 * Message-center step of the notification chain. buildMessage puts the number of vulnerabilities
 * into an HTML notice, and sendMessage delivers it to the administrator's user id as an
 * in-platform message. The message-center service is looked up on every send, and any failure is
 * only logged, so the next handler still runs.
 */
package kd.bos.secguard.message.handler;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.permission.model.AdminInfo;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.message.api.IMessageCenterService;

public class MessageCenterHandler extends AbstractMessageHandler {

    private static final Log log = LogFactory.getLog(MessageCenterHandler.class);


    @Override
    public void sendMessage(String message, AdminInfo adminInfo) {
        try {

            // 初始化完整消息信息
            MessageInfo messageInfo = new MessageInfo();
            //消息标题
            String title = ResManager.loadKDString("安全卫士扫描漏洞结果通知", "MessageCenterHandler_1",
                    "bos-secguard", new Object[0]);
            messageInfo.setTitle(title);
            messageInfo.setContent(message);
            // The administrator is the single recipient of the message.
            List<Long> userIdList = new ArrayList<>(10);
            // The id comes from the AdminInfo passed in by handleMessage, which has already
            // checked that this object is not null.
            Long adminId = adminInfo.getUserid();
            userIdList.add(adminId);
            messageInfo.setUserIds(userIdList);
            //设置消息类型 消息中心
            messageInfo.setNotifyType("mcenter");
            messageInfo.setType("message");

            //发送消息
            IMessageCenterService messageCenterService =
                    ServiceFactory.getService(IMessageCenterService.class);
            messageCenterService.sendMessage(messageInfo);
            log.info("message center send success");
        } catch (Exception e) {
            log.info("message send fail", e);
        }
    }

    @Override
    protected String buildMessage(List<VulInfoDTO> sendVulList) {
        // %s takes the list size: three entries put "3" in the text. An empty list still produces
        // a notice that reports 0 vulnerabilities.
        return String.format(ResManager.loadKDString("<p>尊敬的用户，您的系统发现%s个漏洞，请尽快修复，"
                        + "以增强系统安全抵御威胁能力。如有疑问请联系示例客户经理及技术支持团队，服务热线400-000-0000。</p>"
                        + "<p>请您前往【系统服务云】-【安全卫士】查看具体的漏洞详情。</p>",
                "MessageCenterHandler_2", "bos-secguard", new Object[0]),
                sendVulList.size());
    }
}
