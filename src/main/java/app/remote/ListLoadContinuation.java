/*
 * Continuation for SupportRequestRepository.fetchRequests, with slots for the repository, a string
 * and an ArrayList. invokeSuspend stores the resumed value, sets label's sign bit and calls
 * fetchRequests with null and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.ArrayList;

public final class ListLoadContinuation extends ContinuationImpl {
    public SupportRequestRepository L$0;
    public String L$1;
    public ArrayList L$2;
    public Object result;
    public int label;
    public final SupportRequestRepository this$0;

    public ListLoadContinuation(SupportRequestRepository supportRequestRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = supportRequestRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchRequests(null, this);
    }
}
