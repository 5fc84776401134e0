/*
 * Holds the suspended state of PipelineHost.resolve. The public fields keep the values that
 * resolve needs across a suspension point, and invokeSuspend re-enters resolve with this object as
 * its frame.
 */
package app.printing.pipeline;

import continuation.Continuation2;

import app.fetch.ResolveManager;

import app.imageloader.ComponentRegistry;
import app.imageloader.ProductImageLoader;

import request.ImageLoadResult;
import request.ImageRequest;

public final class ResolveContinuationA extends Continuation2 {
    public Object result;
    public int state;
    public final PipelineHost host;
    public Object pending;
    public ProductImageLoader request;
    public ImageLoadResult parser;
    public ImageRequest loader;
    public ComponentRegistry config;
    public PipelineHost owner;
    public ResolveManager manager;
    public int savedInt;

    public ResolveContinuationA(PipelineHost pipelineHost, Continuation2 continuation) {
        super(continuation);
        host = pipelineHost;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Marks the call as a resumption of the suspended frame.
        state |= Integer.MIN_VALUE;
        // Every real argument is null because resolve runs again as a resumption, flagged by the
        // sign bit set just above. It then reads its values from this frame rather than from its
        // parameters.
        return PipelineHost.resolve(host, null, null, null, null, null, null, this);
    }
}
