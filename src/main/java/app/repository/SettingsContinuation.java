/*
 * Resumption frame for SalesRepository.updateSaleFields, with fields for a repository, sale id,
 * status and note. On resume it calls that method again with null arguments and itself, returning
 * its value directly.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SettingsContinuation extends ContinuationImpl {
    public SalesRepository repository;
    public String saleId;
    public String status;
    public Object result;
    public String note;
    public final SalesRepository salesRepository;
    public int label;

    public SettingsContinuation(SalesRepository salesRepository, ContinuationImpl continuation) {
        super(continuation);
        this.salesRepository = salesRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.salesRepository.updateSaleFields(null, null, null, this);
    }
}
