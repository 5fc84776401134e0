/*
 * Executor whose mode, fixed at construction, picks the route: mode 0 runs the runnable inline
 * before execute returns, and any other mode passes it to the executor at p.a_2.g0().g.h.
 */
package app.measurement;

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
                p.a_2.g0().g.h.execute(runnable);
                return;
        }
    }
}
