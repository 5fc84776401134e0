/*
 * Holds the suspended state of LicenseRepository.resolveLicense. The fields include licenses
 * before and after a change and a changed flag. invokeSuspend stores the incoming value in value
 * and marks stateLabel, leaving stateLabel2 untouched.
 */
package app.repository;

import app.billing.PurchaseState;
import app.model.ShopLicense;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReconcileContinuation extends ContinuationImpl {
    public Object value;
    public String name;
    public PurchaseState balance;
    public Object result;
    public boolean changed;
    public int stateLabel;
    public ShopLicense before;
    public ShopLicense after;
    public int stateLabel2;
    public final LicenseRepository owner;

    public ReconcileContinuation(LicenseRepository licenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner = licenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner.resolveLicense(null, this);
    }
}
