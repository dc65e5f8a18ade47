/*
 * Reads this machine's network identity: a MAC address string built from its network interfaces,
 * and the local host's IP address. Either one is null when it cannot be read.
 */
package io.lanrara.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

public class IpAddressUtil {

    /**
     * The hardware address of the first active, non-loopback interface that has one, as
     * "02-FC-00-00-00-01"; null when there is none.
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.isUp() && !ni.isLoopback() ? ni.getHardwareAddress() : null;
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        // Each byte becomes two upper-case hex digits, joined by dashes. Negative
                        // bytes print as unsigned, e.g. bytes 2 and -4 give "02-FC".
                        sb.append(sb.length() > 0 ? "-" : "").append(String.format("%02X", b));
                    }
                    return sb.toString();
                }
            }
        } catch (SocketException e) {
            ExceptionUtil.printStackTrace(e);
        }
        return null;
    }

    public static String getHostAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
