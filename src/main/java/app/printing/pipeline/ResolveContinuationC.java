/*
 * Holds the suspended state of PipelineHost.intercept, keeping the owner and a BitmapRenderer
 * across a suspension.
 */
package app.printing.pipeline;

import continuation.Continuation2;

public final class ResolveContinuationC extends Continuation2 {
    public Object result;
    public final PipelineHost host;
    public int state;
    public PipelineHost owner;
    public BitmapRenderer source;

    public ResolveContinuationC(PipelineHost pipelineHost, Continuation2 continuation) {
        super(continuation);
        host = pipelineHost;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption of the suspended frame.
        state |= Integer.MIN_VALUE;
        // The null argument is ignored on resumption. intercept takes its saved values from this
        // frame.
        return host.intercept(null, this);
    }
}
