/*
 * Resumption frame for DataExporter.exportBackupZip. It holds one List field for each kind of
 * record (categories, customers, expenses, ledgers, products, purchases, purchase items, sales,
 * sale items, payments, stock movements) plus generic saved slots.
 */
package app.repository;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.IOException;
import java.util.List;

public final class ImportContinuation2 extends ContinuationImpl {
    public Object exporter;
    public List categories;
    public Object entries;
    public Object savedValue;
    public Object result;
    public final DataExporter dataExporter;
    public List customers;
    public List expenses;
    public List ledgers;
    public List products;
    public List purchaseItems;
    public List purchases;
    public List saleItems;
    public List sales;
    public List payments;
    public List stockMovements;
    public int label;

    public ImportContinuation2(DataExporter dataExporter, ContinuationImpl continuation) {
        super(continuation);
        this.dataExporter = dataExporter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.dataExporter.exportBackupZip(null, this);
    }
}
