/* Stand-in for the host platform (kd.bos): the mail and SMS gateways; ServiceFactory gives one that prints each message. */
package kd.bos.message.api;

public interface IMessageService {

    void sendEmail(EmailInfo emailInfo);

    void sendShortMessage(ShortMessageInfo messageInfo, Boolean isInternational);
}
