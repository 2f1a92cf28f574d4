/*
 * Stand-in for the tunnel core's DNS-result callback (native Go binding "inter"): a JSON object
 * with "Domain" and "Ips".
 */
package inter;

public interface IDomainRoute {

    void call(String dnsResult);
}
