/*
 * Batch job that finds every waiting alarm target whose product now has a positive available
 * quantity, sends each customer a notification, and stamps the target's notifiedDate so later runs
 * skip it. Everything runs in one transaction on the platform entity manager. The stamped targets
 * are managed entities, so their dates are written when that transaction commits.
 */
package io.lanrara.core.inventory.service;

import io.lanrara.common.jpa.PlatformEntityManager;
import io.lanrara.common.notification.service.type.NotificationType;
import io.lanrara.common.util.ExceptionUtil;
import io.lanrara.core.inventory.domain.InventoryAlarmTarget;
import io.lanrara.profile.core.service.CustomerNotificationService;

import java.time.LocalDateTime;

import javax.annotation.Resource;

import org.broadleafcommerce.core.catalog.domain.ProductImpl;
import org.broadleafcommerce.profile.core.domain.CustomerImpl;
import org.broadleafcommerce.profile.core.service.type.CustomerNotificationType;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("rcmInventoryAlarmTargetService")
public class InventoryAlarmTargetServiceImpl implements InventoryAlarmTargetService {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    @Resource(name = "rcmCustomerNotificationService")
    protected CustomerNotificationService customerNotificationService;

    /**
     * A target whose message fails stays waiting for the next run.
     */
    @Override
    @Transactional("rcmTransactionManager")
    public void notifyInventoryAlarmTargetByBatch() {
        // The theta join on productId and the null notifiedDate test pick only untold targets of
        // in-stock products, in id order.
        for (InventoryAlarmTarget target : em.createQuery("SELECT t FROM " + InventoryAlarmTarget.class.getName() + " t, " + ProductImpl.class.getName()
                + " p WHERE p.id = t.productId AND p.quantityAvailable > 0 AND t.notifiedDate IS NULL ORDER BY t.id", InventoryAlarmTarget.class).getResultList()) {
            try {
                customerNotificationService.notifyCustomer(em.find(CustomerImpl.class, target.getCustomerId()), CustomerNotificationType.INVENTORY_ALARM,
                        target.getNotificationType() == null ? NotificationType.SMS : target.getNotificationType());
                target.setNotifiedDate(LocalDateTime.now());
            } catch (RuntimeException e) {
                // Catching each target's failure lets the loop go on to the remaining targets.
                ExceptionUtil.printStackTrace(e);
            }
        }
    }
}
