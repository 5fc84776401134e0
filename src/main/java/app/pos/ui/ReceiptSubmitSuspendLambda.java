/*
 * Coroutine body that records a payment through the view model's salesRepository, passing the
 * payment mode, payment id, amount and count captured in the constructor. Both variant values run
 * identical code; create only passes variant on to the copy, so the copy keeps it. invoke builds a
 * fresh copy bound to the given continuation and runs it at once. The body finishes in one step,
 * because recordPayment is a plain call with no continuation.
 */
package app.pos.ui;

import app.util2.ResultKt;
import coroutines.Continuation;
import core.Unit;
import functions.Function2;
import scope.CoroutineScope;
import suspending.SuspendLambda;

public final class ReceiptSubmitSuspendLambda extends SuspendLambda implements Function2 {
    public final int variant;
    public final PosCartViewModel viewModel;
    public final String $paymentMode;
    public final String $paymentId;
    public final double $amount;
    public final int $count;

    /**
     * The last argument is variant; the continuation just before it is the one this body resumes.
     */
    public ReceiptSubmitSuspendLambda(PosCartViewModel posCartViewModel, String str, String str2, double d, int i, Continuation continuation, int i2) {
        super(2, continuation);
        this.variant = i2;
        this.viewModel = posCartViewModel;
        this.$paymentMode = str;
        this.$paymentId = str2;
        this.$amount = d;
        this.$count = i;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.variant) {
            case 0:
                int i = this.$count;
                return new ReceiptSubmitSuspendLambda(this.viewModel, this.$paymentMode, this.$paymentId, this.$amount, i, continuation, 0);
            default:
                int i2 = this.$count;
                return new ReceiptSubmitSuspendLambda(this.viewModel, this.$paymentMode, this.$paymentId, this.$amount, i2, continuation, 1);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                return ((ReceiptSubmitSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((ReceiptSubmitSuspendLambda) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.variant) {
            case 0:
                // A failed result is rethrown before the repository is touched, so no payment is
                // recorded after an error.
                ResultKt.throwOnFailure(result);
                this.viewModel.salesRepository.recordPayment(this.$paymentMode, this.$paymentId, this.$amount, this.$count);
                return Unit.INSTANCE;
            default:
                ResultKt.throwOnFailure(result);
                this.viewModel.salesRepository.recordPayment(this.$paymentMode, this.$paymentId, this.$amount, this.$count);
                return Unit.INSTANCE;
        }
    }
}
