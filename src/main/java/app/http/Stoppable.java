/*
 * Implementers supply both shutdown() and isActive(); nothing is defaulted.
 */
package app.http;

/** A component that reports whether it is active and can be shut down. */
public interface Stoppable {
    void shutdown();
    boolean isActive();
}
