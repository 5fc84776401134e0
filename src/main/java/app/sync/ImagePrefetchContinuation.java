/*
 * Resume state for ImagePrefetchWorker.doWork. invokeSuspend stores the resumed value in result
 * and sets label's top bit to mark the resume, so label 1 becomes -2147483647. It then runs doWork
 * again with this object.
 */
package app.sync;

import com.oblelin.datafleepos.sync.ImagePrefetchWorker;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ImagePrefetchContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ImagePrefetchWorker worker;

    public ImagePrefetchContinuation(ImagePrefetchWorker imagePrefetchWorker, ContinuationImpl continuation) {
        super(continuation);
        this.worker = imagePrefetchWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
