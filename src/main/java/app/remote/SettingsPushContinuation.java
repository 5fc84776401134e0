/*
 * Continuation for ShopRepository.syncMerchantSettings, with typed slots for a SettingsEntity, a
 * Firestore DocumentReference and a long. invokeSuspend stores the resumed value and calls
 * syncMerchantSettings with nulls and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.oblelin.datafleepos.data.local.entity.SettingsEntity;
import com.google.firebase.firestore.DocumentReference;

public final class SettingsPushContinuation extends ContinuationImpl {
    public String L$0;
    public String L$1;
    public SettingsEntity L$2;
    public DocumentReference L$3;
    public long J$0;
    public Object result;
    public int label;
    public final ShopRepository this$0;

    public SettingsPushContinuation(ShopRepository shopRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = shopRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.syncMerchantSettings(null, null, null, this);
    }
}
