/*
 * Keeps the saved progress of a suspended PosCartViewModel.scanFromCamera call. On resumption
 * invokeSuspend records the value in result, sets the sign bit of resumeLabel and re-enters
 * scanFromCamera with a null first argument and this object.
 */
package app.pos.ui;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

// Resume state for PosCartViewModel.scanFromCamera
public final class SuspendStepState extends ContinuationImpl {
    public final PosCartViewModel step;
    public PosCartViewModel pendingStep;
    public Object result;
    public int resumeLabel;

    public SuspendStepState(PosCartViewModel posCartViewModel, ContinuationImpl continuation) {
        super(continuation);
        this.step = posCartViewModel;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeLabel |= Integer.MIN_VALUE;
        return this.step.scanFromCamera(null, this);
    }
}
