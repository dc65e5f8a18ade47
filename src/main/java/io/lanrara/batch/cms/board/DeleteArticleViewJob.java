package io.lanrara.batch.cms.board;

import io.lanrara.batch.AbstractCronBatchJob;
import io.lanrara.batch.configuration.BatchRedisCacheManager;
import io.lanrara.common.web.response.ResponseWrapper;
import io.lanrara.endpoint.cms.ArticleClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

/**
 * @brief 매일 새벽 4시 10분에 과거 조회수 데이터 삭제
 */
@Service //spring bean 에 등록하여야 동작한다.
public class DeleteArticleViewJob extends AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(DeleteArticleViewJob.class);
    /**
     * Default cron fires daily at 04:10:00 (second, minute, hour fields).
     */
    @Value("${platform.config.batch.board.delete-article-view.cron:0 10 4 * * *}")
    private String cronExpression; //매일 새벽 4시 10분에 삭제
    /**
     * The term must be at least the cron interval, otherwise a node whose clock or trigger runs
     * slightly early is not blocked; the cache TTL of two days must also exceed it or the
     * timestamp expires first.
     */
    @Value("${platform.config.batch.board.delete-article-view.term:86400}") //cron 설정 시간이 TERM 시간 보다 클 수 없다. 네트워크 지연등 예외상황으로 동일 배치 수행을 방지하기 위해 TERM 은 implement에 따라 인위적 +@ 추천
    private long processTermSeconds; //cron interval +@ seconds

    protected final ArticleClientService articleClientService;

    public DeleteArticleViewJob(ArticleClientService articleClientService, @Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler, @Qualifier(BatchRedisCacheManager.CACHE_MANAGER) CacheManager redisCacheManager) {
        super(threadPoolTaskScheduler, redisCacheManager);
        this.articleClientService = articleClientService;
    }


    @Override
    protected void process() {
        // Errors reported in the response are only logged; the job still counts as executed and
        // the next run waits a full term.
        ResponseWrapper<Boolean> response = articleClientService.deletePastArticleView();
        if (response.isError()) {
            log.warn(response.getError().getDetailMessage());
        } else {
            log.info("Past article view data has deleted successfully.");
        }
    }

    @Override
    protected String batchJobName() {
        // The simple class name is the cache key, so two job classes with the same simple name
        // would share one timestamp.
        return getClass().getSimpleName();
    }

    @Override
    public String getCronExpression() {
        return cronExpression;
    }

    @Override
    public long getProcessTermSeconds() {
        return processTermSeconds;
    }
}
