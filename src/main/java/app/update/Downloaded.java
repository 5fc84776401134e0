/*
 * Stateless status for a finished download, shared through a single instance.
 */
package app.update;

public final class Downloaded extends UpdateState {
    public static final Downloaded instance = new Downloaded();
}
