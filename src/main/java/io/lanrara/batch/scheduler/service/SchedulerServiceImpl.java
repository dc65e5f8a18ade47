/*
 * Turns stored JobTrigger rows into Quartz jobs and triggers. init registers this machine's
 * scheduler node for the configured site type, then start starts Quartz and schedules every stored
 * trigger. Each JobTrigger becomes a cron trigger keyed by its name and id. The trigger carries
 * the JobTrigger's attributes as job data and is bounded by its active window. A job detail is
 * built from JobInfo's class name only when the key is new. The site type from configuration also
 * decides whether a trigger is registered paused.
 */
package io.lanrara.batch.scheduler.service;

import io.lanrara.common.scheduler.domain.JobInfo;
import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.scheduler.service.BatchService;
import io.lanrara.common.scheduler.service.SchedulerService;
import io.lanrara.common.site.service.type.SiteType;
import io.lanrara.common.util.EnumTypeUtil;
import io.lanrara.common.util.ExceptionUtil;
import io.lanrara.common.util.LocalDateTimeUtil;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.core.QuartzSchedulerResources;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("rcmSchedulerService")
public class SchedulerServiceImpl implements SchedulerService {

    private static final Logger log = LoggerFactory.getLogger(SchedulerServiceImpl.class);

    @Autowired
    @Qualifier("schedulerFactoryBean")
    protected Scheduler scheduler;

    @Resource(name = "rcmBatchService")
    protected BatchService batchService;

    /**
     * The value is uppercased and matched to SiteType, with ADMIN passed as the fallback. This
     * property therefore has to hold a value when the class is used.
     */
    @Value("${platform.config.application.site.type:admin}")
    protected String siteType;

    @Override
    @Transactional("rcmTransactionManager")
    public void init() throws SchedulerException {
        log.debug("Rcm scheduler is initializing");
        batchService.saveDefaultSchedulerNode(retrieveSiteType());
        start();
    }

    public void start() throws SchedulerException {
        log.debug("Rcm scheduler is STARTED.");
        // Quartz is started before any trigger is scheduled. scheduleJob then pauses it and starts
        // it again around each trigger.
        scheduler.start();
        log.debug("Rcm job triggers are registered");
        scheduleJobs(batchService.getAllJobTriggers());
    }

    public void shutdown() throws SchedulerException {
        log.debug("RCM Scheduler is clearing JobTriggers");
        // clear removes every job and trigger from the Quartz store before shutdown.
        clear();
        log.debug("RCM Scheduler is shutting down");
        scheduler.shutdown();
    }

    public void clear() throws SchedulerException {
        scheduler.clear();
    }

    @Override
    public void scheduleJob(JobTrigger jobTrigger) {
        try {
            // Standby holds off firings while the trigger is replaced. The start below runs even
            // when this trigger failed, because the inner catch handles every exception.
            scheduler.standby();
            try {
                TriggerKey triggerKey = getTriggerKey(jobTrigger);
                // An existing key is rescheduled, which replaces only its trigger. A new key gets
                // a job detail named after the trigger key, built from the trigger's JobInfo
                // class.
                if (scheduler.checkExists(triggerKey)) {
                    scheduler.rescheduleJob(triggerKey, buildTrigger(jobTrigger));
                } else {
                    scheduler.scheduleJob(buildJobDetail(jobTrigger.getJobInfo(), triggerKey.getName()), buildTrigger(jobTrigger));
                }
                // Whether a trigger is paused is decided per site type. A paused trigger is still
                // registered, so a later resumeTrigger can enable it.
                if (jobTrigger.isPaused(retrieveSiteType())) {
                    log.info("[[ Job Trigger : " + jobTrigger.getName() + " ]] is paused.");
                    scheduler.pauseTrigger(triggerKey);
                } else {
                    log.info("[[ Job Trigger : " + jobTrigger.getName() + " ]] is scheduled.");
                }
            } catch (Exception e) {
                // A failure for one trigger, such as an invalid cron expression, is logged here.
                // It does not stop scheduleJobs from handling the remaining triggers.
                log.error("[[ Job Trigger : " + jobTrigger.getName() + " ]] is occured error.");
                ExceptionUtil.printStackTrace(e);
            }
            scheduler.start();
        } catch (SchedulerException e) {
            ExceptionUtil.printStackTrace(e);
        }
    }


    public void scheduleJobs(List<JobTrigger> jobTriggers) {
        log.info("==== Scheduling Job Start ====");
        // A null list is treated as empty, so nothing is scheduled.
        for (JobTrigger jobTrigger : CollectionUtils.emptyIfNull(jobTriggers)) {
            scheduleJob(jobTrigger);
        }
        log.info("==== Scheduling Job Finish ====");
    }

    public void pauseTrigger(JobTrigger jobTrigger) throws SchedulerException {
        scheduler.pauseTrigger(getTriggerKey(jobTrigger));
    }

    public void resumeTrigger(JobTrigger jobTrigger) throws SchedulerException {
        scheduler.resumeTrigger(getTriggerKey(jobTrigger));
    }

    private Trigger buildTrigger(JobTrigger jobTrigger) {
        // The trigger fires on its cron expression only between activeAvailableAt and
        // activeAvailableUntil, after LocalDateTimeUtil converts them to Date. The trigger's
        // attributes reach the job through its JobDataMap.
        return TriggerBuilder.newTrigger()
                .withIdentity(getTriggerKey(jobTrigger))
                .withSchedule(CronScheduleBuilder.cronSchedule(jobTrigger.getCronExpression()))
                .usingJobData(new JobDataMap(jobTrigger.getJobTriggerAttributes()))
                .startAt(LocalDateTimeUtil.getDate(jobTrigger.getActiveAvailableAt()))
                .endAt(LocalDateTimeUtil.getDate(jobTrigger.getActiveAvailableUntil()))
                .build();
    }

    private JobDetail buildJobDetail(JobInfo jobInfo, String jobName) {
        try {
            // The stored class name must be fully qualified for Class.forName to load it.
            Class jobClass = Class.forName(jobInfo.getClassName());
            return JobBuilder.newJob(jobClass).withIdentity(new JobKey(jobName)).build();
        } catch (ClassNotFoundException e) {
            log.warn("Job "+jobName+" has terminated due to Job Class("+ jobInfo.getClassName()+") is not found.");
        }
        // This is reached only after the class was not found and the warning was logged.
        return null;
    }

    public TriggerKey getTriggerKey(JobTrigger jobTrigger) {
        // The key combines the trigger's name and id through
        // QuartzSchedulerResources.getUniqueIdentifier. Two triggers with the same name but
        // different ids get distinct keys. Scheduling, pausing and resuming all compute the key
        // here, so they address the same Quartz trigger.
        return new TriggerKey(QuartzSchedulerResources.getUniqueIdentifier(jobTrigger.getName(), String.valueOf(jobTrigger.getId())));
    }

    @Override
    public SiteType retrieveSiteType(){
        return EnumTypeUtil.getEnumType(SiteType.class, siteType.toUpperCase(), SiteType.ADMIN);
    }

}
