/*
 * Gives the current time as a new Date, read from the system clock on each call.
 */
package org.broadleafcommerce.common.time;

import java.util.Date;

public class SystemTime {

    public static Date asDate() {
        return new Date();
    }
}
