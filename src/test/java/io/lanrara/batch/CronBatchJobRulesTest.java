/*
 * Checks the run rules of AbstractCronBatchJob through RecordingJob, a minimal job whose scheduled
 * task is captured and run by hand. Jobs sharing a name share one start stamp in the batch job
 * cache, and a run inside the term of that stamp is skipped. The stamp is written even when a run
 * fails. Each run executes with the job admin loaded in adminUser as its authentication.
 */
package io.lanrara.batch;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import io.lanrara.batch.configuration.BatchCacheRegion;
import io.lanrara.batch.configuration.BatchRedisCacheManager;
import io.lanrara.common.security.auth.data.PlatformAuthenticationToken;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.Trigger;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

class CronBatchJobRulesTest extends PlatformServicesTestSupport {

    @Autowired
    @Qualifier(BatchRedisCacheManager.CACHE_MANAGER)
    CacheManager cacheManager;

    /**
     * A cron job with a term of a minute that records the authentication of each run.
     */
    class RecordingJob extends AbstractCronBatchJob {
        final String name;
        final List<Authentication> runs = new ArrayList<>();
        final ThreadPoolTaskScheduler scheduler;
        RuntimeException failure;
        /**
         * Term in seconds; 60 unless a test lowers it.
         */
        long term = 60;

        RecordingJob(String name) {
            // Each job gets its own scheduler instance, so the verify in fire sees only this job's
            // schedule call.
            this(name, mock(ThreadPoolTaskScheduler.class));
        }

        private RecordingJob(String name, ThreadPoolTaskScheduler scheduler) {
            super(scheduler, cacheManager);
            this.name = name;
            this.scheduler = scheduler;
            // syncData hands the cron task to the scheduler, and fire depends on that single
            // schedule call.
            syncData();
        }

        /**
         * Runs what the cron would run.
         */
        void fire() {
            ArgumentCaptor<Runnable> task = ArgumentCaptor.forClass(Runnable.class);
            // The verify also fails if schedule was called more than once.
            verify(scheduler).schedule(task.capture(), any(Trigger.class));
            task.getValue().run();
        }

        @Override
        protected String getCronExpression() {
            return "0 0 3 * * *";
        }

        @Override
        protected void process() {
            // The authentication is recorded before the failure is thrown, so failed runs are
            // counted too.
            runs.add(SecurityContextHolder.getContext().getAuthentication());
            if (failure != null) {
                throw failure;
            }
        }

        @Override
        protected String batchJobName() {
            return name;
        }

        @Override
        protected long getProcessTermSeconds() {
            return term;
        }
    }

    /**
     * Unique per test instance, so stamps left in the shared cache by earlier tests never apply.
     */
    private final String jobName = "RulesTestJob" + System.nanoTime();

    @BeforeEach
    void adminUser() {
        load("admin id=A1 login=jobadmin");
    }

    @Test
    void aRunWithinTheTermOfTheLastOneOnAnyInstanceIsSkipped() {
        // Both jobs use jobName, so the first fire's stamp turns the second fire, within 60
        // seconds, into a skip.
        RecordingJob first = new RecordingJob(jobName);
        RecordingJob second = new RecordingJob(jobName);
        first.fire();
        second.fire();
        assertThat(first.runs).hasSize(1);
        assertThat(second.runs).isEmpty();

        // Back-dating the stamp by 61 seconds puts it past the 60-second term, so the same second
        // job now runs.
        cacheManager.getCache(BatchCacheRegion.Batch.JOB_CACHE).put(jobName, LocalDateTime.now().minusSeconds(61).format(DateTimeFormatter.ISO_DATE_TIME));
        second.fire();
        assertThat(second.runs).hasSize(1);
    }

    @Test
    void aRunOneTermAfterTheLastIsNotSkippedThoughTheLastStartedLateInItsSecond() throws Exception {
        RecordingJob job = new RecordingJob(jobName);
        job.term = 1;
        // Sleeps to about 600 ms into a second: from 12.250 s it waits 1350 ms, reaching 13.600 s.
        Thread.sleep(1600 - System.currentTimeMillis() % 1000);
        job.fire();
        // From 13.600 s it waits 410 ms to 14.010 s, so two runs less than a second apart but in
        // consecutive seconds must both run.
        Thread.sleep(1010 - System.currentTimeMillis() % 1000);
        job.fire();
        assertThat(job.runs).hasSize(2);
    }

    @Test
    void theStampIsWrittenBeforeTheRunSoAFailedRunStillCounts() {
        RecordingJob job = new RecordingJob(jobName);
        job.failure = new IllegalStateException("service down");
        assertThatThrownBy(job::fire).hasMessage("service down");
        // The failed run's stamp puts this fire inside the term, so runs still holds only the
        // failed attempt.
        job.fire();
        assertThat(job.runs).hasSize(1);
        assertThat(cacheManager.getCache(BatchCacheRegion.Batch.JOB_CACHE).get(jobName, String.class)).isNotEmpty();
    }

    @Test
    void everyRunActsAsTheJobAdminUserOfTheTenantService() throws Exception {
        RecordingJob job = new RecordingJob(jobName);
        job.fire();
        PlatformAuthenticationToken token = (PlatformAuthenticationToken) job.runs.get(0);
        assertThat(token.getName()).isEqualTo("jobadmin");
        assertThat(token.getUserId()).isEqualTo("A1");
        assertThat(token.getSiteType()).isEqualTo("ADMIN");
        assertThat(token.getAuthorities()).extracting(Object::toString).containsExactly("ROLE_ADMIN");

        // A different name keeps the first job's stamp from skipping this run.
        RecordingJob onAnotherThread = new RecordingJob(jobName + "Other");
        Thread thread = new Thread(onAnotherThread::fire);
        thread.start();
        thread.join();
        // The run on a new thread gets an equal token, so the authentication does not depend on
        // the thread that fires the task.
        assertThat(onAnotherThread.runs).containsExactly(token);
    }
}
