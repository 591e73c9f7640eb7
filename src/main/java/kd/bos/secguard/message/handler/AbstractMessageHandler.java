/*
 * Sends vulnerability notices through a chain of handlers. handleMessage looks up the
 * administrator once per handler, has the subclass build and send its own text, then passes the
 * same list to the next handler. Callers link the handlers with setNextHandler before the first
 * call.
 */
package kd.bos.secguard.message.handler;

import java.util.List;

import kd.bos.message.api.IMessageService;
import kd.bos.permission.model.AdminInfo;
import kd.bos.secguard.dto.VulInfoDTO;
import kd.bos.secguard.util.UserUtil;
import kd.bos.service.ServiceFactory;

public abstract class AbstractMessageHandler {

    protected IMessageService messageService = (IMessageService)ServiceFactory.getService("IMessageService");
    protected AbstractMessageHandler nextHandler;
    protected AdminInfo adminInfo;


    public void setNextHandler(AbstractMessageHandler nextHandler) {
        this.nextHandler = nextHandler;
    }


    public void handleMessage(List<VulInfoDTO> sendVulList) {
        //若管理员信息未获取，则获取管理员信息
        if (adminInfo == null) {
            adminInfo = UserUtil.getAdminInfo();
        }
        // When no administrator is found, nothing is sent and later handlers are not reached. The
        // field stays null, so the next call tries the lookup again.
        if (adminInfo != null) {
            String message = buildMessage(sendVulList);
            sendMessage(message, adminInfo);
            if (nextHandler != null) {
                nextHandler.handleMessage(sendVulList);
            }
        }
    }

    protected abstract void sendMessage(String message, AdminInfo adminInfo);

    protected abstract String buildMessage(List<VulInfoDTO> sendVulList);
}
