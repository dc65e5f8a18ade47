/*
 * Logs a throwable with its stack trace at error level through SLF4J, using its message as the log
 * text.
 */
package io.lanrara.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionUtil {

    private static final Logger log = LoggerFactory.getLogger(ExceptionUtil.class);

    public static void printStackTrace(Throwable e) {
        log.error(e.getMessage(), e);
    }
}
