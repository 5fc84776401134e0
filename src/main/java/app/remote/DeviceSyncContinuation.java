/*
 * Continuation bound to a ShopSettingsRepository. invokeSuspend saves the resumed value in result,
 * sets label's sign bit and calls getShopSettings with null and itself.
 */
package app.remote;

public final class DeviceSyncContinuation extends fe.c_2 {
    public Object result;
    public int label;
    public final ShopSettingsRepository this$0;

    public DeviceSyncContinuation(ShopSettingsRepository shopSettingsRepository, fe.c_2 continuation) {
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
