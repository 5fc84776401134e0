/*
 * Continuation for ShopRepository.resolveShopId with typed slots that include a boolean.
 * invokeSuspend stores the resumed value and calls resolveShopId with null and false for the other
 * arguments and itself last.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.Serializable;

public final class SettingsSaveContinuation extends ContinuationImpl {
    public String L$0;
    public Object L$1;
    public Object L$2;
    public Object L$3;
    public Object L$4;
    public Serializable L$5;
    public boolean Z$0;
    public Object result;
    public int label;
    public final ShopRepository this$0;

    public SettingsSaveContinuation(ShopRepository shopRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = shopRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit is added: label 2 becomes -2147483646, and a second OR leaves it
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.resolveShopId(null, null, false, null, null, this);
    }
}
