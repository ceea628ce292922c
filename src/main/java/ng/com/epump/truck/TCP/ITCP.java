/*
 * Declares a single connect() operation for a TCP connector.
 */
package ng.com.epump.truck.TCP;

public interface ITCP {
    void connect();
}
