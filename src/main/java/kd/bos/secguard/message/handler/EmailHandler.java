/*
 * Email step of the notification chain. buildMessage produces an HTML body that names the product,
 * and sendMessage mails it to the administrator's address through the inherited message service.
 * Any exception is logged and not rethrown, so a failed email never stops handleMessage from
 * moving on to the next handler.
 */
package kd.bos.secguard.message.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.EmailInfo;
import kd.bos.permission.model.AdminInfo;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.secguard.util.VerUtil;
import kd.bos.util.StringUtils;

public class EmailHandler extends AbstractMessageHandler {

    private static final Log log = LogFactory.getLog(EmailHandler.class);

    @Override
    public void sendMessage(String message, AdminInfo adminInfo) {
        try {
            //获取邮箱
            String email = adminInfo.getEmail();

            // When the administrator record has no address, the send is skipped and no log line is
            // written.
            if (StringUtils.isNotEmpty(email)) {

                // 初始化邮件信息
                EmailInfo emailInfo = new EmailInfo();
                //将消息设置为HTML文本
                emailInfo.setContentMimeType("HTML");
                // The administrator is the only receiver, so the list holds a single entry.
                List<String> receivers = new ArrayList<>(10);
                receivers.add(email);
                emailInfo.setReceiver(receivers);

                //邮件标题
                String title = ResManager.loadKDString("安全卫士扫描漏洞结果通知", "AbstractMessageHandler_1",
                        "bos-secguard", new Object[0]);
                emailInfo.setTitle(title);

                emailInfo.setContent(message);

                //发送邮件
                messageService.sendEmail(emailInfo);
                log.info("email send success");
            }
        } catch (Exception e) {
            log.info("email send fail", e);
        }
    }

    @Override
    protected String buildMessage(List<VulInfoDTO> sendVulList) {
        // The product name defaults to the first resource and switches to the second when the
        // version map holds a galaxyVer key. Both %1$s places in the template receive that same
        // name.
        String proName = ResManager.loadKDString("示例AI星瀚", "EmailHandler_1",
                "bos-secguard", new Object[0]);
        Map<String, String> verMap = VerUtil.getVerMap();
        if (verMap.containsKey("galaxyVer")) {
            proName = ResManager.loadKDString("示例AI星空", "EmailHandler_2",
                    "bos-secguard", new Object[0]);
        }
        // The template takes no value from the vulnerability list, so the email text is the same
        // whatever the list's size.
        return String.format(
                ResManager.loadKDString(
                        "<p>尊敬的用户：</p><p>&emsp;&emsp;您的%1$s系统发现漏洞，请尽快修复，以增强系统安全抵御威胁能力。"
                                + "如有疑问请联系示例客户经理及技术支持团队，服务热线400-000-0000。</p><p>"
                                + "&emsp;&emsp;请您登录%1$s，前往【系统服务云】-"
                                + "【安全卫士】查看具体的漏洞详情。</p><p></p><p>&emsp;&emsp;此邮件无需回复。感谢您的支持。</p>",
                        "EmailHandler_3", "bos-secguard", new Object[0]),
                proName);
    }
}
