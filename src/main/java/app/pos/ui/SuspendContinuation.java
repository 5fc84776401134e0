/*
 * Holds the suspended state of PosCartViewModel.rapidScan, with the view model and several public
 * slots, and re-enters rapidScan with itself when it is resumed.
 */
package app.pos.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public final PosCartViewModel host;

    public PosCartViewModel owner;
    public int flags;
    public androidx.fragment.app.FragmentActivity args;
    public int index;
    public Object value;

    public SuspendContinuation(PosCartViewModel host, ContinuationImpl continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // Sets the top bit of flags before rapidScan is called again with a null first argument.
        this.flags |= Integer.MIN_VALUE;
        return host.rapidScan(null, this);
    }
}
