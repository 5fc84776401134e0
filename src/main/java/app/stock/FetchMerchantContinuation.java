/*
 * Two-parameter suspend lambda that records a product image file on the edit fragment and shows it
 * in an image view. The action code picks one of four branches, but all four do the same work.
 * Each checks the resumed value for failure, stores the file's absolute path in currentImagePath
 * and loads that path into the image view. Every branch finishes in a single step without
 * suspending and returns Unit.
 */
package app.stock;

import android.widget.ImageView;

import com.oblelin.datafleepos.ui.products.ProductEditFragment;

import app.helpers.AppHelpers;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.io.File;

public final class FetchMerchantContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Selects the branch in create, invoke and invokeSuspend; since every branch is identical, the
     * value changes no behaviour.
     */
    public final int action;
    public final ProductEditFragment fragment;
    public final File imageFile;
    public final ImageView imageView;

    public FetchMerchantContinuation(ProductEditFragment productEditFragment, File file, ImageView imageView, Continuation continuation, int i) {
        super(2, continuation);
        this.action = i;
        this.fragment = productEditFragment;
        this.imageFile = file;
        this.imageView = imageView;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object obj, Continuation continuation) {
        switch (this.action) {
            case 0:
                return new FetchMerchantContinuation(this.fragment, this.imageFile, this.imageView, continuation, 0);
            case 1:
                return new FetchMerchantContinuation(this.fragment, this.imageFile, this.imageView, continuation, 1);
            case 2:
                return new FetchMerchantContinuation(this.fragment, this.imageFile, this.imageView, continuation, 2);
            default:
                return new FetchMerchantContinuation(this.fragment, this.imageFile, this.imageView, continuation, 3);
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.action) {
            case 0:
                return ((FetchMerchantContinuation) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((FetchMerchantContinuation) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((FetchMerchantContinuation) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((FetchMerchantContinuation) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        switch (this.action) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the resumed value is a failure result, before any field or view is
                // touched.
                ResultKt.throwOnFailure(obj);
                // The path is stored before the view is loaded, so the fragment's record and the
                // shown image name the same file.
                this.fragment.setCurrentImagePath(this.imageFile.getAbsolutePath());
                AppHelpers.INSTANCE.loadProductImage(this.imageView, this.imageFile.getAbsolutePath(), false);
                return Unit.INSTANCE;
            // Identical to code 0, using the same fields.
            case 1:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                this.fragment.setCurrentImagePath(this.imageFile.getAbsolutePath());
                AppHelpers.INSTANCE.loadProductImage(this.imageView, this.imageFile.getAbsolutePath(), false);
                return Unit.INSTANCE;
            // Identical to code 0, using the same fields.
            case 2:
                CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                this.fragment.setCurrentImagePath(this.imageFile.getAbsolutePath());
                AppHelpers.INSTANCE.loadProductImage(this.imageView, this.imageFile.getAbsolutePath(), false);
                return Unit.INSTANCE;
            // Identical to code 0, and also reached by every code above 3.
            default:
                CoroutineSingletons coroutineSingletons4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ResultKt.throwOnFailure(obj);
                this.fragment.setCurrentImagePath(this.imageFile.getAbsolutePath());
                AppHelpers.INSTANCE.loadProductImage(this.imageView, this.imageFile.getAbsolutePath(), false);
                return Unit.INSTANCE;
        }
    }
}
