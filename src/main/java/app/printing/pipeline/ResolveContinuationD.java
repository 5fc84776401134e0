/*
 * Holds the suspended state of BitmapRenderer.proceed, keeping the owner and a source renderer
 * across a suspension.
 */
package app.printing.pipeline;

import continuation.Continuation2;

public final class ResolveContinuationD extends Continuation2 {
    public Object result;
    public BitmapRenderer source;
    public final BitmapRenderer host;
    public PipelineHost owner;
    public int state;

    public ResolveContinuationD(BitmapRenderer renderer, Continuation2 continuation) {
        super(continuation);
        host = renderer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption of the suspended frame.
        state |= Integer.MIN_VALUE;
        // The null argument is ignored on resumption. proceed takes its saved values from this
        // frame.
        return host.proceed(null, this);
    }
}
