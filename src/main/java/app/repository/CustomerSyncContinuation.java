/*
 * Holds the state of CustomerManager.deleteCustomers across suspensions. The customer list,
 * the Iterator walking it, the current CustomerEntity and a long count survive each wait, so the
 * iteration position is kept between steps.
 */
package app.repository;

import com.oblelin.datafleepos.data.local.entity.CustomerEntity;

import java.util.Iterator;
import java.util.List;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CustomerSyncContinuation extends ContinuationImpl {
    public CustomerManager customerListRepository;
    public Object value;
    public List customers;
    public Iterator iterator;
    public CustomerEntity customer;
    public long count;

    public int label;
    public Object result;
    public final CustomerManager outer;

    public CustomerSyncContinuation(CustomerManager outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.deleteCustomers(null, this);
    }
}
