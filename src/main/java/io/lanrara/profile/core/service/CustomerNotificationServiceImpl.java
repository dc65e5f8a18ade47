/*
 * Builds a small message map and posts it to the configured gateway URL with a RestTemplate,
 * reading the reply as a String and dropping it. The channel decides which customer address is
 * used. A customer with no such address gets no request, only a warning.
 */
package io.lanrara.profile.core.service;

import io.lanrara.common.notification.service.type.NotificationType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.broadleafcommerce.profile.core.domain.Customer;
import org.broadleafcommerce.profile.core.service.type.CustomerNotificationType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Sends customers their messages through the message gateway, which renders the message of the
 * template and delivers it on the channel.
 */
@Service("rcmCustomerNotificationService")
public class CustomerNotificationServiceImpl implements CustomerNotificationService {

    private static final Logger log = LoggerFactory.getLogger(CustomerNotificationServiceImpl.class);

    /**
     * Created once per bean and reused for every call.
     */
    protected final RestTemplate restTemplate = new RestTemplate();

    /**
     * No default is given, so the placeholder must resolve when the bean is created.
     */
    @Value("${platform.config.notification.gateway-url}")
    protected String gatewayUrl;

    /**
     * A customer without an address for the channel is logged and passed over.
     */
    @Override
    public void notifyCustomer(Customer customer, CustomerNotificationType customerNotificationType, NotificationType notificationType) {
        // EMAIL uses the email address; every other channel uses the phone number.
        String to = notificationType == NotificationType.EMAIL ? customer.getEmail() : customer.getPhoneNumber();
        // Only null is skipped; an empty address is still sent to the gateway.
        if (to == null) {
            log.warn("Customer " + customer.getId() + " has no address for " + notificationType);
            return;
        }
        // The map keeps insertion order, so the body fields go out as channel, to, template and
        // then customerId.
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("channel", notificationType.name());
        message.put("to", to);
        message.put("template", customerNotificationType.name());
        message.put("customerId", customer.getId());
        // With RestTemplate's default error handling, an error status from the gateway throws out
        // of this method; nothing here catches it.
        restTemplate.postForObject(gatewayUrl, message, String.class);
    }
}
