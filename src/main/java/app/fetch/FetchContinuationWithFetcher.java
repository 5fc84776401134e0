/*
 * Resume frame for SourceFetcher.fetch. Its saved fields carry a value, a ByteSource and a fetcher
 * across a suspension, and invokeSuspend re-enters fetch with this object.
 */
package app.fetch;

import app.io.ByteSource;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchContinuationWithFetcher extends ContinuationImpl {
    public Object savedValue;
    public ByteSource savedSource;
    public SourceFetcher savedFetcher;
    public Object result;
    public int label;
    public final SourceFetcher fetcher;

    public FetchContinuationWithFetcher(final SourceFetcher fetcher, final ContinuationImpl continuation) {
        super(continuation);
        this.fetcher = fetcher;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        // The resumed value is stored before re-entry, so it is already in place when fetch runs.
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.fetcher.fetch(this);
    }
}
