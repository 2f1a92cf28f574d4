/*
 * Stand-in for AndroidNetworkTools' Ping (com.github.stealthcopter:AndroidNetworkTools): times
 * InetAddress.isReachable (an ICMP echo, or a TCP connect to the echo port where ICMP isn't allowed)
 * to the given host, once per try.
 */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Times one InetAddress.isReachable call per try. Unlike the library's synchronous doPing(), which
 * pings once and throws UnknownHostException for an unknown host, this makes every try and counts
 * a failed lookup as unanswered tries.
 */
public class Ping {

    private final String address;
    private int timeOutMillis = 1000;
    private int times = 1;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    public Ping setTimeOutMillis(int timeOutMillis) {
        this.timeOutMillis = timeOutMillis;
        return this;
    }

    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    /** Blocks for up to times × timeout. */
    public PingResult doPing() {
        List<Float> answered = new ArrayList<>();
        List<Float> waited = new ArrayList<>();
        InetAddress host = null;
        if (address != null && !address.isEmpty()) {
            try {
                host = InetAddress.getByName(address);
            } catch (Exception ignored) {
            }
        }
        for (int i = 0; i < Math.max(times, 1); i++) {
            long start = System.nanoTime();
            boolean reached = false;
            try {
                reached = host != null && host.isReachable(timeOutMillis);
            } catch (Exception ignored) {
            }
            float ms = (System.nanoTime() - start) / 1e6f;
            (reached ? answered : waited).add(ms);
        }
        PingResult pingResult = new PingResult();
        pingResult.isReachable = !answered.isEmpty();
        List<Float> samples = pingResult.isReachable ? answered : waited;
        float min = Float.MAX_VALUE, max = 0, sum = 0;
        for (float t : samples) {
            min = Math.min(min, t);
            max = Math.max(max, t);
            sum += t;
        }
        float avg = sum / samples.size();
        float var = 0;
        for (float t : samples) var += (t - avg) * (t - avg);
        pingResult.timeTaken = avg;
        pingResult.result = String.format(Locale.ROOT, "%.3f/%.3f/%.3f/%.3f",
                min, avg, max, (float) Math.sqrt(var / samples.size()));
        return pingResult;
    }
}
