/*
 * Executor holder that keeps whatever task executor the caller passes in.
 */
package app.compat;

import work.TaskExecutor;

public final class ExecutorHolder extends ExecutorHolderBase {

    public final TaskExecutor taskExecutor;

    public ExecutorHolder(TaskExecutor taskExecutor) {
        this.taskExecutor = taskExecutor;
    }
}
