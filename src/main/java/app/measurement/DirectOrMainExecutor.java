/*
 * Executor whose mode, fixed at construction, picks the route: mode 0 runs the runnable inline
 * before execute returns, and any other mode posts it to the main thread (ArchTaskExecutor).
 */
package app.measurement;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class DirectOrMainExecutor implements Executor {
    public final int mode;

    public DirectOrMainExecutor(int mode) {
        this.mode = mode;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                // Runs on the calling thread.
                runnable.run();
                return;
            default:
                ArchTaskExecutor.getMainThreadExecutor().execute(runnable);
                return;
        }
    }
}
