/*
 * Grants queued rewards: loads all QUEUED rows in id order, adds each row's points to its
 * customer, and marks the row done. The transaction writes both changes.
 */
package io.lanrara.crm.reward.service;

import io.lanrara.common.jpa.PlatformEntityManager;
import io.lanrara.crm.reward.domain.RewardQueue;

import javax.annotation.Resource;

import org.broadleafcommerce.profile.core.domain.CustomerImpl;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("rcmRewardBatchService")
public class RewardBatchServiceImpl implements RewardBatchService {

    @Resource(name = "platformEntityManager")
    protected PlatformEntityManager em;

    /**
     * Adds each queued reward's points to its customer and marks it done, all in one transaction.
     */
    @Override
    @Transactional("rcmTransactionManager")
    public void rewardQueues() {
        for (RewardQueue reward : em.createQuery("SELECT r FROM " + RewardQueue.class.getName() + " r WHERE r.status = :status ORDER BY r.id", RewardQueue.class)
                .setParameter("status", RewardQueue.QUEUED).getResultList()) {
            // An exception here, for example on a missing customer, ends the loop, and under
            // @Transactional the whole batch rolls back, including rewards already granted.
            em.find(CustomerImpl.class, reward.getCustomerId()).addRewardPoints(reward.getPoints());
            reward.done();
        }
    }
}
