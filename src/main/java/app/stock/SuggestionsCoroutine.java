/*
 * Combines two inputs into one result, chosen by variant. Variant 0 merges two String lists into
 * one suggestion list and falls back to four fixed names when nothing survives. Variant 1 turns a
 * list of CustomerEntity into an id-to-name map and pairs it with the first list in zd.i_2. invoke
 * builds a fresh instance with arity 3, stores both inputs and runs invokeSuspend straight away.
 */
package app.stock;

import com.oblelin.datafleepos.data.local.entity.CustomerEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class SuggestionsCoroutine extends fe.i_2 implements ne.q_2 {
    /**
     * first and second hold the two inputs of one run, and their element types depend on the
     * variant.
     */
    public List first;
    public List second;
    public final int variant;

    public SuggestionsCoroutine(int i, de.c_2 continuation, int i2) {
        super(i, continuation);
        this.variant = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.variant) {
            case 0:
                SuggestionsCoroutine suggestionsCoroutine = new SuggestionsCoroutine(3, (de.c_2) obj3, 0);
                suggestionsCoroutine.first = (List) obj;
                suggestionsCoroutine.second = (List) obj2;
                return suggestionsCoroutine.invokeSuspend(zd.x_2.a);
            default:
                SuggestionsCoroutine suggestionsCoroutine2 = new SuggestionsCoroutine(3, (de.c_2) obj3, 1);
                suggestionsCoroutine2.first = (List) obj;
                suggestionsCoroutine2.second = (List) obj2;
                return suggestionsCoroutine2.invokeSuspend(zd.x_2.a);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ee.a_2 coroutineSingletons = ee.a_2.COROUTINE_SUSPENDED;
        switch (this.variant) {
            case 0:
                sb.b_2.t(obj);
                List list = this.first;
                List list2 = this.second;
                // Merges both lists in order, without blanks or duplicates
                LinkedHashSet names = new LinkedHashSet();
                Iterable<String> iterable = list;
                ArrayList arrayList = new ArrayList(ae.p_2.n1(iterable, 10));
                for (String str : iterable) {
                    arrayList.add(we.m_2.x0(str).toString());
                }
                ArrayList arrayList2 = new ArrayList();
                for (Object obj2 : arrayList) {
                    if (!we.m_2.Z((String) obj2)) {
                        arrayList2.add(obj2);
                    }
                }
                names.addAll(arrayList2);
                Iterable<String> iterable2 = list2;
                ArrayList arrayList3 = new ArrayList(ae.p_2.n1(iterable2, 10));
                for (String str2 : iterable2) {
                    arrayList3.add(we.m_2.x0(str2).toString());
                }
                ArrayList arrayList4 = new ArrayList();
                for (Object obj3 : arrayList3) {
                    if (!we.m_2.Z((String) obj3)) {
                        arrayList4.add(obj3);
                    }
                }
                names.addAll(arrayList4);
                // When both lists are empty, or we.m_2.Z drops every entry, the fixed names
                // General, Grocery, Snacks and Beverages are returned instead.
                return names.isEmpty() ? ae.o_2.i1(new String[]{"General", "Grocery", "Snacks", "Beverages"}) : ae.n_2.Y1(names);
            default:
                sb.b_2.t(obj);
                List list3 = this.first;
                Iterable iterable3 = this.second;
                // The initial capacity of the map comes from ae.d0_2.h0 of the customer count, but
                // it never goes below 16.
                int mapCapacity = ae.d0_2.h0(ae.p_2.n1(iterable3, 10));
                if (mapCapacity < 16) {
                    mapCapacity = 16;
                }
                LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
                // A repeated customer id keeps its first position but takes the later name,
                // because put on an existing key of a LinkedHashMap does not reorder entries.
                for (CustomerEntity customerEntity : (Iterable<CustomerEntity>) iterable3) {
                    linkedHashMap.put(customerEntity.id, customerEntity.name);
                }
                return new zd.i_2(list3, linkedHashMap);
        }
    }
}
