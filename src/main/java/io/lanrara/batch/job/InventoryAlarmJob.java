/*
 * On each exact-time firing, delegates to the inventory alarm target service's batch notification.
 * Any exception it throws reaches AbstractJob and is wrapped as a JobExecutionException.
 */
package io.lanrara.batch.job;

import io.lanrara.core.inventory.service.InventoryAlarmTargetService;

import javax.annotation.Resource;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class InventoryAlarmJob extends AbstractJob {

	@Resource(name = "rcmInventoryAlarmTargetService")
	protected InventoryAlarmTargetService inventoryAlarmTargetService;

	@Override
	protected void executeJob(JobExecutionContext context) throws JobExecutionException {
		inventoryAlarmTargetService.notifyInventoryAlarmTargetByBatch();
	}

	@Override
	protected boolean executeExactTime() {
		return true;
	}

}
