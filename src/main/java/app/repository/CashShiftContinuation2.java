/*
 * Carries AuthRepository.registerMerchant across suspensions. The shop name, name, email,
 * password, role and related values live in fields between steps, and a resume re-enters
 * registerMerchant with this frame.
 */
package app.repository;

import java.io.Serializable;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CashShiftContinuation2 extends ContinuationImpl {
    public String shopName;
    public Serializable payload;
    public Object value;
    public Object extra;
    public String name;
    public String email;
    public String password;
    public String role;
    public AuthRepository auth;

    public int label;
    public Object result;
    public final AuthRepository outer;

    public CashShiftContinuation2(AuthRepository outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.outer.registerMerchant(null, null, null, null, null, null, null, this);
        // The outcome, the suspension marker or the finished (already boxed) value, goes back as is.
        return outcome;
    }
}
