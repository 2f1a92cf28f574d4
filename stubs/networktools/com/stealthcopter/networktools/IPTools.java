/*
 * Stand-in for AndroidNetworkTools' IPTools (com.github.stealthcopter:AndroidNetworkTools).
 */
package com.stealthcopter.networktools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IPTools {

    private IPTools() {
    }

    /** This device's first IPv4 address outside the loopback, or null when it has none. */
    public static InetAddress getLocalIPv4Address() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) return address;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
