/*
 * Defines the Redis-backed cache manager used by batch jobs. It is registered under the name in
 * CACHE_MANAGER, so AbstractCronBatchJob can inject it by qualifier. Every cache, including the
 * job cache, stores string keys and JSON values with embedded type information. Entries expire
 * after BatchCacheRegion.Batch.TTL seconds.
 */
package io.lanrara.batch.configuration;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.lanrara.common.configuration.platform.DataProviderConfig;
import io.lanrara.common.configuration.platform.DataSourceConfig;
import io.lanrara.common.configuration.platform.MicroServicesConfig;

import java.time.Duration;

import org.springframework.cache.CacheManager;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.cache.BatchStrategies;
import org.springframework.data.redis.cache.RedisCacheConfiguration;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.cache.RedisCacheWriter;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializationContext;
import org.springframework.data.redis.serializer.StringRedisSerializer;

@Configuration
public class BatchRedisCacheManager {
    public static final String CACHE_MANAGER = "rcmBatchRedisCacheManager";

    protected final RedisConnectionFactory redisConnectionFactory;
    protected final ObjectMapper objectMapper;
    protected final DataProviderConfig dataProviderConfig;
    protected final DataSourceConfig dataSourceConfig;
    protected final MicroServicesConfig microServicesConfig;

    public BatchRedisCacheManager(RedisConnectionFactory redisConnectionFactory, ObjectMapper objectMapper, DataProviderConfig dataProviderConfig, DataSourceConfig dataSourceConfig, MicroServicesConfig microServicesConfig) {
        this.redisConnectionFactory = redisConnectionFactory;
        this.objectMapper = objectMapper;
        this.dataProviderConfig = dataProviderConfig;
        this.dataSourceConfig = dataSourceConfig;
        this.microServicesConfig = microServicesConfig;
    }

    @Bean(CACHE_MANAGER)
    public CacheManager redisCacheManager() {
        RedisCacheConfiguration redisCacheConfiguration = getDefaultRedisCacheConfiguration();
        // The non-locking writer writes without Redis lock keys. The SCAN strategy makes cache
        // clears walk keys in batches of MAX_ENTRIES (1000) rather than issuing one KEYS call. The
        // job cache gets the same settings as the defaults, built by a fresh call.
        RedisCacheManager cacheManager = RedisCacheManager.builder(RedisCacheWriter.nonLockingRedisCacheWriter(redisConnectionFactory, BatchStrategies.scan(BatchCacheRegion.Batch.MAX_ENTRIES)))
                .cacheDefaults(redisCacheConfiguration)
                .transactionAware() //tx 처리 안에서 캐시 처리 시 Tx에서 호출한 캐시의 원래값을 보관하고 있다가 tx 처리 성공할 시에만 변경 처리
                .withCacheConfiguration(BatchCacheRegion.Batch.JOB_CACHE, getDefaultRedisCacheConfiguration())
                .build();
        return cacheManager;
    }

    private RedisCacheConfiguration getDefaultRedisCacheConfiguration() {
        // The shared mapper is copied, so turning on default typing below leaves the application's
        // ObjectMapper bean unchanged.
        ObjectMapper objectMapper = this.objectMapper.copy();
        // NON_FINAL typing writes a type property for non-final values, so a read returns the
        // original class. Final types such as String, like the job timestamps, are stored as plain
        // JSON.
        objectMapper = objectMapper.activateDefaultTyping(objectMapper.getPolymorphicTypeValidator(), ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY); // for cache objects
        // The default config prefixes keys with the cache name, e.g.
        // batch-job-cache::DeleteArticleViewJob. Entries expire after 60*60*24*2 = 172800 seconds,
        // which is two days.
        RedisCacheConfiguration redisCacheConfiguration = RedisCacheConfiguration.defaultCacheConfig()
                .serializeKeysWith(RedisSerializationContext.SerializationPair.fromSerializer(new StringRedisSerializer()))
                .serializeValuesWith(RedisSerializationContext.SerializationPair.fromSerializer(new GenericJackson2JsonRedisSerializer(objectMapper)))
                .entryTtl(Duration.ofSeconds(BatchCacheRegion.Batch.TTL));
        return redisCacheConfiguration;
    }
}
