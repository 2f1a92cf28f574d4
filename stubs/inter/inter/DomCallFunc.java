/*
 * Stand-in for the tunnel core's domain callback (native Go binding "inter").
 */
package inter;

public interface DomCallFunc {

    void call(String domain);
}
