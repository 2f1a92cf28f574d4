/*
 * Stand-in for the tunnel core (native Go binding "inter"), a device-level engine that isn't
 * part of this build. startTun accepts a config that parses and names the tun descriptor, but no
 * packets are moved, so the traffic counters stay as they are and no callback is called.
 * udp_ping measures a real round trip.
 */
package inter;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.PortUnreachableException;
import java.nio.charset.StandardCharsets;

public final class Inter {

    /** The code startTun returns when the tunnel is up. */
    private static final long STARTED = 100;
    private static final long BAD_CONFIG = 1;
    private static final int PING_TIMEOUT_MILLIS = 1000;

    /** Bytes sent through the tunnel so far. */
    public static volatile long upLoad;
    /** Bytes received through the tunnel so far. */
    public static volatile long downLoad;

    private Inter() {
    }

    /** config: the JSON client config (unnamed.StCmd); 100 when started. */
    public static long startTun(String config, IProtected protect, IpCallFunc ipCall, DomCallFunc domCall,
                                IDomainRoute domainRoute) {
        try {
            new JSONObject(config).getInt("tunFd");
        } catch (JSONException | NullPointerException e) {
            return BAD_CONFIG;
        }
        return STARTED;
    }

    /** Nothing runs in the stand-in, so there is nothing to stop. */
    public static void stopTun() {
    }

    /**
     * Round trip to host in ms, negative on failure. "ip:port" sends a UDP datagram there and waits
     * for an answer (a reply, or the host's ICMP port-unreachable); a bare host is an ICMP echo (or
     * a TCP connect to its echo port).
     */
    public static long udp_ping(String host) {
        try {
            String name = host;
            int port = -1;
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(':') == colon) {
                name = host.substring(0, colon);
                port = Integer.parseInt(host.substring(colon + 1));
            }
            InetAddress address = InetAddress.getByName(name);
            long start = System.nanoTime();
            if (port > 0) {
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.connect(address, port);
                    socket.setSoTimeout(PING_TIMEOUT_MILLIS);
                    byte[] ping = "ping".getBytes(StandardCharsets.US_ASCII);
                    socket.send(new DatagramPacket(ping, ping.length));
                    try {
                        socket.receive(new DatagramPacket(new byte[512], 512));
                    } catch (PortUnreachableException answeredByHost) {
                        // the host is up, nothing listens on that port
                    }
                }
            } else if (!address.isReachable(PING_TIMEOUT_MILLIS)) {
                return -1;
            }
            return (System.nanoTime() - start) / 1_000_000;
        } catch (Exception e) {
            return -1;
        }
    }
}
