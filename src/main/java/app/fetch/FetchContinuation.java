/*
 * Resume frame for SourceFetcher.load: when resumed it stores the value, flags label and re-enters
 * load with itself.
 */
package app.fetch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuation extends ContinuationImpl {
    public final SourceFetcher fetcher;
    public Object result;
    public int label;

    public FetchContinuation(SourceFetcher fetcher, ContinuationImpl continuation) {
        super(continuation);
        this.fetcher = fetcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The OR sets only the sign bit and keeps the low bits of label.
        this.label |= Integer.MIN_VALUE;
        return this.fetcher.load(null, this);
    }
}
