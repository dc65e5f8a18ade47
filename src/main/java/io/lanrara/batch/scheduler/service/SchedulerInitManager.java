/*
 * Starts the scheduler once, on the first ContextRefreshedEvent, when the embedded-mode property
 * is true (the default). The isProcessed flag blocks repeat runs because the event can fire again.
 * It is set only after init returns, so a SchedulerException leaves it false and the next refresh
 * event tries again.
 */
package io.lanrara.batch.scheduler.service;

import io.lanrara.common.scheduler.service.SchedulerService;
import io.lanrara.common.util.ExceptionUtil;

import javax.annotation.Resource;

import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

@Service("rcmSchedulerInitManager")
public class SchedulerInitManager implements ApplicationListener<ContextRefreshedEvent> {

    @Resource(name = "rcmSchedulerService")
    protected SchedulerService schedulerService;

    protected Boolean isProcessed = false;

    @Value("${batch.server.embedded.mode.enable:true}")
    protected boolean enableEmbeddedMode;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        try {
            if (!isProcessed && enableEmbeddedMode) {
                schedulerService.init();
                isProcessed = true;
            }
        } catch (SchedulerException e) {
            ExceptionUtil.printStackTrace(e);
        }
    }
}
