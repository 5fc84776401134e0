/*
 * Holds the suspended state of LicenseRepository.getLicense. On resume it records the incoming
 * value and sign-marks stateLabel before calling getLicense with itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ListContinuation extends ContinuationImpl {
    public Object result;
    public String name;
    public LicenseRepository owner;
    public final LicenseRepository owner2;
    public int stateLabel;

    public ListContinuation(LicenseRepository licenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = licenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.getLicense(null, this);
    }
}
