/*
 * Resumption frame for DataExporter.exportReceiptsCsv. It carries an exporter, a LinkedHashMap and
 * two saved Object slots; invokeSuspend records the resumed value, flags label and calls the
 * exporter again with only itself.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.LinkedHashMap;

public final class ProductSyncContinuation extends ContinuationImpl {
    public DataExporter exporter;
    public LinkedHashMap entryMap;
    public Object savedValue;
    public Object savedState;
    public Object result;
    public final DataExporter dataExporter;
    public int label;

    public ProductSyncContinuation(DataExporter dataExporter, ContinuationImpl continuation) {
        super(continuation);
        this.dataExporter = dataExporter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.dataExporter.exportReceiptsCsv(this);
    }
}
