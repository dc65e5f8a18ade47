package io.lanrara.batch;

import io.lanrara.batch.configuration.BatchCacheRegion;
import io.lanrara.batch.configuration.BatchRedisCacheManager;
import io.lanrara.common.security.auth.data.PlatformAuthenticationToken;
import io.lanrara.common.tenant.TenantHelper;
import io.lanrara.common.util.CollectionUtil;
import io.lanrara.common.site.service.type.SiteType;
import io.lanrara.tenant.security.configuration.AdminUserSettings;
import io.lanrara.tenant.security.domain.AdminUser;
import io.lanrara.tenant.security.service.AdminUserServiceHelper;

import javax.annotation.PostConstruct;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 특정 cron job 기능을 구현하려면 이 클래스를 상속받아야함.
 * Cron 표현식 설정, 해당 Job에서 권한이 필요한 경우 , 처리해야할 비즈니스 로직 구현
 * 실제 인스턴스 실행 시, @Service 또는 @Component 빈 등록 필요
 */

public abstract class AbstractCronBatchJob {
    private static final Logger log = LoggerFactory.getLogger(AbstractCronBatchJob.class);

    private final ThreadPoolTaskScheduler threadPoolTaskScheduler;
    //job이 실행될때마다 해당 job의 processed_datetime를 저장하고, 마지막 job의 수행시간 (processedDate) + sync 데이터 반영 주기(processTermSeconds) 시간이 해당 job request 날짜 보다 크면 중복 job 실행을 방지한다.
    protected final CacheManager redisCacheManager;
    /**
     * Static, so one token and one admin id are shared by every job subclass and are looked up at
     * most once per JVM.
     */
    private static PlatformAuthenticationToken adminToken;
    private static final String USER_NAME_PREFIX = "job";
    private static String adminUserId;

    private Cache cache;

    protected AbstractCronBatchJob(@Qualifier("rcmBatchScheduler") ThreadPoolTaskScheduler threadPoolTaskScheduler, @Qualifier(BatchRedisCacheManager.CACHE_MANAGER)CacheManager redisCacheManager) {
        this.threadPoolTaskScheduler = threadPoolTaskScheduler;
        this.redisCacheManager = redisCacheManager;
    }

    /**
     * The lookup uses the tenant from the current web request context, so the first job to run
     * fixes the id for all later jobs.
     */
    private static String getAdminUserId() {
        if(adminUserId == null){
            AdminUser adminUser = AdminUserServiceHelper.findUserByLoginName(USER_NAME_PREFIX+AdminUserSettings.getDefaultLoginName(), TenantHelper.getTenantAliasFromWebRequestContext());
            adminUserId = adminUser.getId();
        }
       return adminUserId;
    }

    /**
     * The token is made at the first run and set in the security context of every run's thread.
     */
    protected void setAuthentication() {
        if(adminToken == null) {
            refreshToken();
        }
        SecurityContextHolder.getContext().setAuthentication(adminToken);
    }
    private void refreshToken() {
        List<String> permissions = CollectionUtil.list("ROLE_ADMIN");  //append role here
        List<SimpleGrantedAuthority> authorities = getSimpleGrantedAuthorities(permissions);
        PlatformAuthenticationToken token = new PlatformAuthenticationToken( USER_NAME_PREFIX+AdminUserSettings.getDefaultLoginName(), AdminUserSettings.getPassword(), authorities, SiteType.ADMIN.getType(), getAdminUserId(), TenantHelper.getTenantAliasFromWebRequestContext(), TenantHelper.getSiteAliasFromWebRequestContext());
        adminToken = token;
        //fake login
        SecurityContextHolder.getContext().setAuthentication(token);
    }

    /**
     * Resolved lazily because the cache manager may not be ready during construction; a missing
     * cache region would leave this null.
     */
    protected Cache getCache() {
        if(cache == null) {
            cache = redisCacheManager.getCache(BatchCacheRegion.Batch.JOB_CACHE);
        }
        return cache;
    }

    protected abstract String getCronExpression();

    protected abstract void process();

    protected abstract String batchJobName();

    /**
     * Subclasses return false to let every node run the job without the shared timestamp check.
     */
    protected boolean isSingleNodeJob() {
        return true;
    }

    protected abstract long getProcessTermSeconds();

    @PostConstruct
    public void syncData() {
        CronTrigger cronTrigger = new CronTrigger(getCronExpression());
        threadPoolTaskScheduler.schedule(() -> {
            String job = batchJobName();
            if (isSingleNodeJob()) {
                // The timestamp is shared in Redis, so this check de-duplicates the job across
                // nodes.
                final String processedDate = getCache().get(job, String.class);
                // Cron fires on whole seconds, so the run is stamped with its second: the next
                // firing one term later is then not skipped for the few milliseconds this run
                // started late.
                final LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
                if (StringUtils.isNotEmpty(processedDate)) {
                    final LocalDateTime cachedDate = LocalDateTime.parse(processedDate, DateTimeFormatter.ISO_DATE_TIME);
                    // With a term of 86400 and a last run at 04:10:00 yesterday, the run at
                    // 04:10:00 today passes; any earlier firing is skipped.
                    if (cachedDate.plusSeconds(getProcessTermSeconds()).isAfter(now)) {
                        log.info("Skipping job - " + job + ". Due to already processed at " + processedDate);
                        return;
                    }
                }
                // The timestamp is stored before process runs, so a failing job is still treated
                // as done until the term passes. Get and put are not atomic, so two nodes firing
                // together can both pass the check.
                getCache().put(job, now.format(DateTimeFormatter.ISO_DATE_TIME));
            }
            setAuthentication();
            process();
            log.info("Execute " + job + " successfully.");
        }, cronTrigger);
        log.info("BatchJob - " + batchJobName() + " has registered successfully.");
    }

    /**
     * A null or empty collection yields an empty list rather than an error.
     */
    protected List<SimpleGrantedAuthority> getSimpleGrantedAuthorities(Collection<String> permissions) {
        List<SimpleGrantedAuthority> authorities = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(permissions)){
            permissions.forEach(p -> authorities.add(new SimpleGrantedAuthority(p)));
        }
        return authorities;
    }
}
