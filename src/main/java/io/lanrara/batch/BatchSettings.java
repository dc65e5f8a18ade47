/*
 * Builds the Quartz scheduler factory that runs the batch jobs. It installs a job factory holding
 * the Spring application context, so job instances can have their @Resource and @Autowired fields
 * filled, and registers one global job listener bean. Job definitions already stored in the
 * scheduler are kept rather than replaced, and shutdown waits for running jobs to finish.
 */
package io.lanrara.batch;

import io.lanrara.batch.scheduler.service.AutowiringSpringBeanJobFactory;
import io.lanrara.batch.scheduler.service.listener.GlobalJobTriggerListener;

import org.quartz.JobListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

@Configuration
public class BatchSettings {

    private final static Logger log = LoggerFactory.getLogger(BatchSettings.class);

    @Autowired
    private ApplicationContext applicationContext;

    @Bean
    public SchedulerFactoryBean schedulerFactoryBean() {
        SchedulerFactoryBean factory = new SchedulerFactoryBean();
        AutowiringSpringBeanJobFactory jobFactory = new AutowiringSpringBeanJobFactory();
        jobFactory.setApplicationContext(applicationContext);
        factory.setJobFactory(jobFactory);
        log.debug("Rcm global trigger listener is registering.");
        // Within a @Configuration class, Spring routes this call through the proxy, so the
        // listener set here is the same singleton exposed as the rcmGlobalJobTriggerListener bean.
        factory.setGlobalJobListeners(rcmGlobalJobTriggerListener());
        // With false, jobs already held by the scheduler keep their stored definitions when the
        // application registers jobs at startup.
        factory.setOverwriteExistingJobs(false);
        factory.setWaitForJobsToCompleteOnShutdown(true);
        return factory;
    }

    @Bean
    public JobListener rcmGlobalJobTriggerListener() {
        return new GlobalJobTriggerListener();
    }
}
