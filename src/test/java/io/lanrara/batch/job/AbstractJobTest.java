/*
 * Tests the checks AbstractJob makes before it calls executeJob, using a recording subclass and a
 * deep-stubbed Quartz context. The constructor stubs a BatchService so that trigger id 42 yields
 * the cron "0 0 3 * * ?" and an afterDay attribute of "14". Each test sets a fire time and calls
 * execute. The id after "_$_" in the trigger key decides which trigger's attributes are read.
 */
package io.lanrara.batch.job;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import io.lanrara.common.scheduler.domain.JobTrigger;
import io.lanrara.common.scheduler.domain.JobTriggerAttribute;
import io.lanrara.common.scheduler.service.BatchService;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.JobExecutionContext;
import org.quartz.TriggerKey;

class AbstractJobTest {

    /**
     * Records its runs and reads the afterDay attribute as the jobs do.
     */
    static class RecordingJob extends AbstractJob {
        /**
         * Set to false by a test to turn off the exact-time check.
         */
        boolean exactTime = true;
        String afterDay;
        int runs;

        @Override
        protected void executeJob(JobExecutionContext context) {
            runs++;
            afterDay = getJobAttributeValue(context, "afterDay");
        }

        @Override
        protected boolean executeExactTime() {
            return exactTime;
        }
    }

    private final RecordingJob job = new RecordingJob();
    /**
     * Deep stubs let context.getTrigger().getKey() be stubbed in one call, without a separate
     * Trigger mock.
     */
    private final JobExecutionContext context = mock(JobExecutionContext.class, RETURNS_DEEP_STUBS);

    AbstractJobTest() {
        JobTrigger trigger = mock(JobTrigger.class);
        JobTriggerAttribute afterDay = mock(JobTriggerAttribute.class);
        when(afterDay.getValue()).thenReturn("14");
        when(trigger.getCronExpression()).thenReturn("0 0 3 * * ?");
        when(trigger.getJobTriggerAttributes()).thenReturn(Map.of("afterDay", afterDay));
        job.batchService = mock(BatchService.class);
        when(job.batchService.findJobTriggerById(42L)).thenReturn(trigger);
        // The suffix 42 matches the id stubbed on the BatchService above.
        when(context.getTrigger().getKey()).thenReturn(new TriggerKey("fulfillmentComplete_$_42"));
    }

    private void fireAt(int hour) throws Exception {
        // The date is arbitrary. Only the hour matters against the 3 a.m. cron, so hour 3 matches
        // and hour 4 does not.
        when(context.getFireTime()).thenReturn(Date.from(LocalDateTime.of(2026, 12, 12, hour, 0).atZone(ZoneId.systemDefault()).toInstant()));
        job.execute(context);
    }

    @Test
    void anExactTimeJobRunsOnlyAtATimeItsCronNames() throws Exception {
        // At 4 a.m. the exact-time job skips executeJob and at 3 a.m. it runs. With exactTime off,
        // 4 a.m. runs as well.
        fireAt(4);
        assertThat(job.runs).isZero();
        fireAt(3);
        assertThat(job.runs).isOne();

        job.exactTime = false;
        fireAt(4);
        assertThat(job.runs).isEqualTo(2);
    }

    @Test
    void attributesComeFromTheTriggerWhoseIdEndsTheKey() throws Exception {
        fireAt(3);
        assertThat(job.afterDay).isEqualTo("14");
        assertThat(job.getJobAttributeValue(context, "beforeYear")).isNull();

        // Id 43 has no stubbed trigger, so the mock lookup returns null and the attribute is
        // expected to be null.
        when(context.getTrigger().getKey()).thenReturn(new TriggerKey("fulfillmentComplete_$_43"));
        assertThat(job.getJobAttributeValue(context, "afterDay")).isNull();
    }
}
