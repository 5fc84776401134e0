/*
 * Continuation for SalesRepository.nextReceiptNumber, holding a name, an optional id and a time
 * between steps. On resume it stores the value and re-enters the method.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoginContinuation extends ContinuationImpl {
    public SalesRepository owner;
    public String name;
    public Long id;
    public long time;
    public Object result;
    public int stateLabel;
    public final SalesRepository owner2;

    public LoginContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.nextReceiptNumber(null, this);
    }
}
