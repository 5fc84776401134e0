/*
 * Runs one of two checks on a WorkerWrapper, chosen by type. Type 0 returns TRUE when the work
 * should not run now and FALSE when it may run. Any other type returns TRUE only after moving the
 * work, read by id through the DAO, from state 1 to state 2.
 */
package app.compat;

import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.model.WorkSpecDao;

import java.util.concurrent.Callable;

import work.LoggerFactory;

public final class WorkStateCallable implements Callable {

    public final int type;

    public final WorkerWrapper worker;

    public WorkStateCallable(WorkerWrapper workerWrapper, int i) {
        this.type = i;
        this.worker = workerWrapper;
    }

    @Override
    public final Object call() {
        switch (this.type) {
            case 0:
                WorkerWrapper workerWrapper = this.worker;
                WorkSpec workSpec = workerWrapper.workSpec;
                // The spec's b is treated as its state here, and state 1 is logged as ENQUEUED.
                // Any other state, for example 3, returns TRUE at once and nothing else is
                // checked.
                int i = workSpec.b;
                String str = workSpec.c;
                if (i != 1) {
                    String str2 = WorkerTags.TAG;
                    LoggerFactory.getLogger().log(str2, str + " is not in ENQUEUED state. Nothing more to do");
                    return Boolean.TRUE;
                }
                // Only specs where d() is true, or that are enqueued with k_2 above zero, are held
                // to their scheduled time. Any other enqueued spec falls through to FALSE.
                if ((workSpec.d()) || (workSpec.b == 1 && workSpec.k_2 > 0)) {
                    // getClass() only dereferences the clock. The time it is compared with comes
                    // from System.currentTimeMillis.
                    workerWrapper.clock.getClass();
                    // If the current time is 1000 and a() returns 1500, the call is early, so TRUE
                    // is returned to delay the work.
                    if (System.currentTimeMillis() < workSpec.a()) {
                        String str3 = WorkerTags.TAG;
                        LoggerFactory.getLogger().log(str3, "Delaying execution for " + str + " because it is being executed before schedule.");
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            default:
                WorkerWrapper workerWrapper2 = this.worker;
                WorkSpecDao workSpecDao = workerWrapper2.workSpecDao;
                String str4 = workerWrapper2.workSpecId;
                // The state is read fresh from the DAO rather than from the wrapper's spec. Any
                // value other than 1 gives FALSE, and nothing is written in that case.
                if (workSpecDao.t(str4) != 1) {
                    return Boolean.FALSE;
                }
                // Three writes follow in a fixed order, each keyed by the same id, and then TRUE
                // is returned.
                workSpecDao.n(2, str4);
                workSpecDao.A(str4);
                workSpecDao.p(-256, str4);
                return Boolean.TRUE;
        }
    }
}
