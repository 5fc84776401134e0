/*
 * Executor holder that builds its own DefaultTaskExecutor, so every instance gets a separate one.
 */
package app.compat;

import work.DefaultTaskExecutor;
import work.TaskExecutor;

public final class DefaultExecutorHolder extends ExecutorHolderBase {

    public final TaskExecutor taskExecutor;

    public DefaultExecutorHolder() {
        super();
        this.taskExecutor = new DefaultTaskExecutor();
    }
}
