/*
 * Builds a Handler on the main looper and a post runner bound to this object. It also builds a
 * coroutine dispatcher on a SerialExecutorImpl that wraps the given ExecutorService.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import receivers.PostRunner;

import java.util.concurrent.ExecutorService;

import androidx.work.impl.utils.SerialExecutorImpl;

import dispatchers.CoroutineDispatcher;
import dispatchers.CoroutineLauncher;

public final class MainThreadExecutor implements ConflictDialogState {
    public final SerialExecutorImpl executor;
    public final CoroutineDispatcher dispatcher;
    public final Handler mainHandler;
    public final PostRunner postRunner;

    public MainThreadExecutor(ExecutorService executorService) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.postRunner = new PostRunner(this, 3);
        this.executor = new SerialExecutorImpl(executorService);
        // This must follow the executor assignment, because the dispatcher is derived from that
        // field and would otherwise see null.
        this.dispatcher = CoroutineLauncher.toDispatcher(executor);
    }
}
