/*
 * Status with no data, offered as two separate shared instances, idle and upToDate.
 */
package app.update;

public final class UpdateIdle extends UpdateState {
    public static final UpdateIdle idle = new UpdateIdle();
    public static final UpdateIdle upToDate = new UpdateIdle();
}
