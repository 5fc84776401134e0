/*
 * Continuation state for the fragment's recognizeTextCandidates suspend function, holding its
 * bitmap, iterator, source, item list and fragment reference across suspension points.
 */
package app.stock;

import android.graphics.Bitmap;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;
import java.util.List;
import com.google.mlkit.vision.barcode.BarcodeScanner;

public final class ProductEditContinuation2 extends ContinuationImpl {
    public Bitmap bitmap;
    public Iterator iterator;
    public BarcodeScanner source;
    public List items;
    public final ProductEditFragment fragment;
    public ProductEditFragment currentFragment;
    public Object result;

    /**
     * Resume label; the sign bit set in invokeSuspend tells recognizeTextCandidates to continue
     * from this object instead of starting over.
     */
    public int state;

    public ProductEditContinuation2(ProductEditFragment fragment, ContinuationImpl continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        // Stores the resumed value or failure for the function to read when it continues.
        this.result = object;
        // Mark the call as resumed so the suspend function continues from the saved state
        state |= Integer.MIN_VALUE;
        // Retrieve fragment from field set during construction
        return ProductEditFragment.recognizeTextCandidates(this.fragment, null, this);
    }
}
