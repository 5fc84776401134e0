/*
 * Continuation bound to a ShopSettingsRepository. invokeSuspend saves the resumed value in result,
 * sets label's sign bit and calls getShopSettings with null and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeviceSyncContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final ShopSettingsRepository this$0;

    public DeviceSyncContinuation(ShopSettingsRepository shopSettingsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = shopSettingsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.getShopSettings(null, this);
    }
}
