/*
 * Constants for the batch job cache: its name, SCAN batch size and two-day entry lifetime.
 */
package io.lanrara.batch.configuration;

/**
 * 캐시 변경 시 상수만 관리
 */
public class BatchCacheRegion {
    public static class Batch {
        public static final String JOB_CACHE = "batch-job-cache";
        public static final int MAX_ENTRIES = 1000;
        public static final int TTL = 60 * 60 * 24 * 2;
    }
}
