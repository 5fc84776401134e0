/*
 * Resume frame for LicenseRepository.fetchLicenseSnapshot. It keeps a repository and a key across
 * a suspension and re-enters the fetch with itself.
 */
package app.license;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoadContinuation extends ContinuationImpl {
    public final LicenseRepository repository;
    public LicenseRepository savedRepository;
    public Object result;
    public int label;
    public String savedKey;

    public LoadContinuation(final LicenseRepository repository, final ContinuationImpl continuation) {
        super(continuation);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The OR keeps label's low bits, so only the sign bit changes.
        this.label |= Integer.MIN_VALUE;
        return this.repository.fetchLicenseSnapshot(null, this);
    }
}
