/*
 * Stand-in for the tunnel core's connection-trace callback (native Go binding "inter"): tag 0 for
 * tcp, 1 for udp, with the connection as payload.
 */
package inter;

public interface IpCallFunc {

    void call(byte tag, String payload);
}
