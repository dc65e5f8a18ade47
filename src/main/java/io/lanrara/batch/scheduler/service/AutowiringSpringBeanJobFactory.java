package io.lanrara.batch.scheduler.service;

import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.quartz.AdaptableJobFactory;

/**
 * Creates each Quartz job instance and lets the Spring context inject its @Resource, @Autowired
 * and @Value fields. The trigger's data map is not copied onto the job: jobs read their
 * attributes through AbstractJob.getJobAttributeValue.
 */
public class AutowiringSpringBeanJobFactory extends AdaptableJobFactory implements ApplicationContextAware {

    private AutowireCapableBeanFactory beanFactory;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        // createJobInstance depends on this having run before the first trigger fires.
        beanFactory = applicationContext.getAutowireCapableBeanFactory();
    }

    @Override
    protected Object createJobInstance(TriggerFiredBundle bundle) throws Exception {
        Object job = super.createJobInstance(bundle);
        // A new job object is created on every fire, so injection also runs on every execution and
        // no state carries over between runs.
        beanFactory.autowireBean(job);
        return job;
    }
}
