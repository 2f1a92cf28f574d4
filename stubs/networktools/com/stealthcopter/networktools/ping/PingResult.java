/*
 * Stand-in for AndroidNetworkTools' PingResult (com.github.stealthcopter:AndroidNetworkTools):
 * the outcome of Ping.doPing().
 */
package com.stealthcopter.networktools.ping;

public class PingResult {

    /** True when at least one try got an answer. */
    public boolean isReachable;
    /** Mean round trip of the answered tries in ms; when none answered, the time waited. */
    public float timeTaken;
    /** The tries' times in ms as "min/avg/max/mdev", e.g. "0.051/0.063/0.080/0.012"; never null. */
    public String result;

    @Override
    public String toString() {
        return "PingResult{isReachable=" + isReachable + ", timeTaken=" + timeTaken + ", result='" + result + "'}";
    }
}
