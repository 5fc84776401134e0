/*
 * Holds the suspended state of ProductEditFragment.recognizeTextFromRotations between resumptions,
 * while the fragment stays fixed. The bitmap, recognizer, collection, iterator and results fields
 * are public and are left to that method, since nothing here reads them. On resume, invokeSuspend
 * stores the incoming value, flags label, and calls the method again with a null first argument
 * and this object.
 */
package app.stock;

import android.graphics.Bitmap;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;

import java.util.Collection;
import java.util.Iterator;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import com.google.mlkit.vision.text.TextRecognizer;

public final class ProductEditContinuation extends ContinuationImpl {
    public Bitmap savedBitmap;
    public TextRecognizer savedRecognizer;
    public Collection savedCollection;
    public Iterator savedIterator;
    public Bitmap savedRotatedBitmap;
    public Collection savedResults;
    public Object result;
    public int label;
    public final ProductEditFragment fragment;

    public ProductEditContinuation(ProductEditFragment productEditFragment, ContinuationImpl continuation) {
        super(continuation);
        this.fragment = productEditFragment;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return ProductEditFragment.recognizeTextFromRotations(this.fragment, null, this);
    }
}
