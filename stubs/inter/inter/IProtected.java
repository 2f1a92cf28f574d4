/*
 * Stand-in for the tunnel core's IProtected callback (native Go binding "inter"): protects a
 * socket of the core from the VPN's own routes.
 */
package inter;

public interface IProtected {

    boolean protect(long fd);
}
