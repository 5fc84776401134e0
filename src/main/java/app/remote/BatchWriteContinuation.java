/*
 * Continuation for ShopSettingsRepository.saveShopSettings, with slots typed for a SettingsEntity,
 * a Firestore WriteBatch and a DocumentReference. invokeSuspend calls saveShopSettings with three
 * nulls and itself.
 */
package app.remote;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import com.oblelin.datafleepos.data.local.entity.SettingsEntity;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.WriteBatch;

public final class BatchWriteContinuation extends ContinuationImpl {
    public ShopSettingsRepository L$0;
    public SettingsEntity L$1;
    public WriteBatch L$2;
    public DocumentReference L$3;
    public Object result;
    public int label;
    public final ShopSettingsRepository this$0;

    public BatchWriteContinuation(ShopSettingsRepository shopSettingsRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = shopSettingsRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit changes, so a label of 1 becomes -2147483647 and the low bits survive.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.saveShopSettings(null, null, null, this);
    }
}
