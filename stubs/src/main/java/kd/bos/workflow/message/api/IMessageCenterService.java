/* Stand-in for the host platform (kd.bos): the message center; ServiceFactory gives one that prints each message. */
package kd.bos.workflow.message.api;

import kd.bos.workflow.engine.msg.info.MessageInfo;

public interface IMessageCenterService {

    void sendMessage(MessageInfo messageInfo);
}
