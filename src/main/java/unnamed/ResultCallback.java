/*
 * Callback that receives a destination, its ErrorInfo and the handle of the request concerned.
 */
package unnamed;

public interface ResultCallback {

    void deliver(Destination destination, ErrorInfo error, RequestHandle request);
}
