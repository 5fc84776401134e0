/*
 * Holds the suspended state of LicenseRepository.getCurrentLicense. On resume it records the
 * incoming value, sign-marks stateLabel and calls getCurrentLicense again with this object.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl {
    public Object result;
    public String name;
    public LicenseRepository owner;
    public final LicenseRepository owner2;
    public int stateLabel;

    public ProcessContinuation(LicenseRepository licenseRepository, ContinuationImpl continuation) {
        super(continuation);
        this.owner2 = licenseRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.stateLabel |= Integer.MIN_VALUE;
        return this.owner2.getCurrentLicense(this);
    }
}
