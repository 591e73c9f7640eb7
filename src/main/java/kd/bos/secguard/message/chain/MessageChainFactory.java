/*
 * Lazily builds a chain of message handlers, message center then SMS then email, and hands out its
 * head.
 */
package kd.bos.secguard.message.chain;

import kd.bos.secguard.message.handler.AbstractMessageHandler;
import kd.bos.secguard.message.handler.EmailHandler;
import kd.bos.secguard.message.handler.MessageCenterHandler;
import kd.bos.secguard.message.handler.SmsHandler;

/**
 * 消息处理责任链
 */
public class MessageChainFactory {

    /**
     * Static, so the chain is built once and shared by every factory instance; later calls reuse
     * the same handler objects.
     */
    private static AbstractMessageHandler firstMessageHandler;

    private void buildMessageChain() {
        //消息中心
        AbstractMessageHandler centerHandler = new MessageCenterHandler();

        //短信
        AbstractMessageHandler smsHandler = new SmsHandler();

        //邮件
        AbstractMessageHandler emailHandler = new EmailHandler();

        //消息处理链
        firstMessageHandler = centerHandler;
        // Email gets no successor here, so it ends the chain.
        centerHandler.setNextHandler(smsHandler);
        smsHandler.setNextHandler(emailHandler);
    }

    public AbstractMessageHandler getFirstHandler() {
        // Builds the chain only on the first call, while the head is still null.
        if (firstMessageHandler == null) {
            buildMessageChain();
        }
        return firstMessageHandler;
    }
}
