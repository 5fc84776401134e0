/*
 * Continuation for ShopSettingsRepository.fetchShopSettings with a repository slot and a string
 * slot. invokeSuspend keeps the resumed value in result, sets label's top bit and calls
 * fetchShopSettings with null and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DeviceLookupContinuation extends ContinuationImpl {
    public ShopSettingsRepository L$0;
    public String L$1;
    public Object result;
    public int label;
    public final ShopSettingsRepository this$0;

    public DeviceLookupContinuation(ShopSettingsRepository shopSettingsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = shopSettingsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.fetchShopSettings(null, this);
    }
}
