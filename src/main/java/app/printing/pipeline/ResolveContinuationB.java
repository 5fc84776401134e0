/*
 * Holds the suspended state of PipelineHost.loadResource. The fields carry the loader, request,
 * result, registry and an int across a suspension, and invokeSuspend resumes loadResource with
 * this object.
 */
package app.printing.pipeline;

import android.content.pm.PackageManager;

import continuation.Continuation2;

import app.imageloader.ComponentRegistry;
import app.imageloader.ProductImageLoader;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import request.ImageLoadResult;
import request.ImageRequest;

public final class ResolveContinuationB extends Continuation2 {
    public Object result;
    public int state;
    public final PipelineHost host;
    public Object pending;
    public ProductImageLoader request;
    public ImageLoadResult parser;
    public ImageRequest loader;
    public ComponentRegistry config;
    public PipelineHost owner;
    public int savedInt;

    public ResolveContinuationB(PipelineHost pipelineHost, Continuation2 continuation) {
        super(continuation);
        host = pipelineHost;
    }

    /**
     * Declares the package-lookup, I/O and XML parsing exceptions because loadResource can throw
     * them when it resumes, and they pass straight through to the caller.
     */
    @Override
    public final Object invokeSuspend(Object result) throws PackageManager.NameNotFoundException, IOException, XmlPullParserException {
        this.result = result;
        // Marks the call as a resumption of the suspended frame.
        state |= Integer.MIN_VALUE;
        // All other arguments are null. The resumed loadResource relies on this frame, marked by
        // the sign bit, for its state.
        return host.loadResource(null, null, null, null, null, this);
    }
}
