/*
 * Stand-in for the host platform (kd.bos): the platform services. The license service answers the
 * host settings' "modeType"; the mail, SMS and message center services print each message with
 * its receivers, title and content, standing in for the gateways.
 */
package kd.bos.service;

import java.util.Map;

import kd.bos.license.api.ILicenseService;
import kd.bos.message.api.EmailInfo;
import kd.bos.message.api.IMessageService;
import kd.bos.message.api.ShortMessageInfo;
import kd.bos.workflow.message.api.IMessageCenterService;
import standin.Host;

public class ServiceFactory {

    private static final IMessageService MESSAGE_SERVICE = new IMessageService() {
        @Override
        public void sendEmail(EmailInfo email) {
            Host.print("[email] to " + email.getReceiver() + " (" + email.getContentMimeType() + "): "
                    + email.getTitle() + " | " + email.getContent());
        }

        @Override
        public void sendShortMessage(ShortMessageInfo sms, Boolean isInternational) {
            Host.print("[sms] to +" + sms.getCountryCode() + " " + sms.getPhone() + ": " + sms.getMessage()
                    + " | " + sms.getSignature());
        }
    };

    private static final Map<Class<?>, Object> SERVICES = Map.of(
            ILicenseService.class, (ILicenseService) () -> Host.settings().getIntValue("modeType"),
            IMessageCenterService.class, (IMessageCenterService) message -> Host.print("[message center] to users "
                    + message.getUserIds() + " (" + message.getNotifyType() + ", " + message.getType() + "): "
                    + message.getTitle() + " | " + message.getContent()));

    public static Object getService(String serviceName) {
        if ("IMessageService".equals(serviceName)) {
            return MESSAGE_SERVICE;
        }
        throw new IllegalArgumentException("no service " + serviceName);
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
