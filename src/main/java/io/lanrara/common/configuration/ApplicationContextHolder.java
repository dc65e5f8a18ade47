package io.lanrara.common.configuration;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives static code, such as the settings accessors, the beans of the running context.
 */
@Component
public class ApplicationContextHolder implements ApplicationContextAware {

    /**
     * Set when Spring creates this bean. Before that the field is null, and getBean throws a
     * NullPointerException.
     */
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }
}
