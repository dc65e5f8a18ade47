package org.broadleafcommerce.common.rule;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.mvel2.MVEL;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evaluates MVEL rule expressions such as "product.name == 'Shirt'".
 */
public class MvelHelper {

    private static final Logger log = LoggerFactory.getLogger(MvelHelper.class);

    /**
     * A blank rule holds; a rule that fails to evaluate or gives no true value does not.
     */
    public static boolean evaluateRule(String rule, Map<String, Object> ruleParams) {
        if (StringUtils.isBlank(rule)) {
            return true;
        }
        try {
            // The params are copied, so the rule cannot change the caller's map. A null map or a
            // non-Boolean result ends as false.
            return Boolean.TRUE.equals(MVEL.eval(rule, new HashMap<>(ruleParams)));
        } catch (RuntimeException e) {
            log.warn("Rule [" + rule + "] could not be evaluated: " + e.getMessage());
            return false;
        }
    }
}
