/*
 * Two-argument suspend lambda that takes a list and hands it to ProductRepository.uploadProducts.
 * Kind chooses whether the list goes straight through or is first passed to ae.n_2.T1 with 60.
 * create builds a fresh instance of the same kind holding the list in value. invoke builds that
 * instance and runs invokeSuspend at once. Neither branch suspends, so invoke always returns Unit
 * after the upload call.
 */
package app.repository;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class StockListContinuation extends SuspendLambda implements Function2 {
    public Object value;
    // Selects which of the two upload branches invokeSuspend runs.
    public final int kind;
    public final ProductRepository owner;

    public StockListContinuation(int i, Continuation continuation, ProductRepository productRepository) {
        // Arity 2 matches Function2: the list and the continuation.
        super(2, continuation);
        this.kind = i;
        this.owner = productRepository;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Both branches copy kind and owner, so a lambda made with kind 1 only ever creates kind-1
        // instances.
        switch (this.kind) {
            case 0:
                {
                    StockListContinuation stockListContinuation = new StockListContinuation(0, continuation, this.owner);
                    stockListContinuation.value = obj;
                    return stockListContinuation;
                }
            default:
                {
                    StockListContinuation stockListContinuation = new StockListContinuation(1, continuation, this.owner);
                    stockListContinuation.value = obj;
                    return stockListContinuation;
                }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A new instance is built for every call, so value on this object is never overwritten by
        // a later call.
        StockListContinuation stockListContinuation = (StockListContinuation) create((List) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // The return value of invokeSuspend is ignored here. That holds because neither branch
        // returns the suspended marker.
        stockListContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                {
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    // If the value passed in is a failed Result, its exception is thrown before
                    // any upload.
                    ResultKt.throwOnFailure(obj);
                    this.owner.uploadProducts((List) this.value);
                    return unit;
                }
            default:
                {
                    CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    // This branch passes the list and 60 through ae.n_2.T1 before the upload.
                    this.owner.uploadProducts(CollectionsKt.takeLast((Iterable) ((List) this.value), 60));
                    return unit;
                }
        }
    }
}
