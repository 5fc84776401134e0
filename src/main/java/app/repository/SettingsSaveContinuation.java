/*
 * Resume frame for PurchaseRepository.quickInward. The amount, payload, code, name, description
 * and flag are kept in fields across suspension, and invokeSuspend feeds the resumed outcome back
 * into quickInward.
 */
package app.repository;

import java.io.Serializable;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SettingsSaveContinuation extends ContinuationImpl {
    public Object value;
    public PurchaseRepository repository;
    public double amount;
    public Serializable payload;
    public String code;
    public String name;
    public String description;
    public boolean flag;

    public int label;
    public Object result;
    public final PurchaseRepository outer;

    public SettingsSaveContinuation(PurchaseRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Re-enters quickInward with this frame; its return is either the suspension marker or a
        // finished value.
        Object outcome = this.outer.quickInward(null, 0.0, null, null, null, null, false, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return outcome;
    }
}
