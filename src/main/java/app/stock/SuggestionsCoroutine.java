/*
 * Combines two inputs into one result, chosen by variant. Variant 0 merges two String lists into
 * one suggestion list and falls back to four fixed names when nothing survives. Variant 1 turns a
 * list of CustomerEntity into an id-to-name map and pairs it with the first list in a Pair. invoke
 * builds a fresh instance with arity 3, stores both inputs and runs invokeSuspend straight away.
 */
package app.stock;

import com.oblelin.datafleepos.data.local.entity.CustomerEntity;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class SuggestionsCoroutine extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    /**
     * first and second hold the two inputs of one run, and their element types depend on the
     * variant.
     */
    public List first;
    public List second;
    public final int variant;

    public SuggestionsCoroutine(int i, Continuation continuation, int i2) {
        super(i, continuation);
        this.variant = i2;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.variant) {
            case 0:
                SuggestionsCoroutine suggestionsCoroutine = new SuggestionsCoroutine(3, (Continuation) obj3, 0);
                suggestionsCoroutine.first = (List) obj;
                suggestionsCoroutine.second = (List) obj2;
                return suggestionsCoroutine.invokeSuspend(Unit.INSTANCE);
            default:
                SuggestionsCoroutine suggestionsCoroutine2 = new SuggestionsCoroutine(3, (Continuation) obj3, 1);
                suggestionsCoroutine2.first = (List) obj;
                suggestionsCoroutine2.second = (List) obj2;
                return suggestionsCoroutine2.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        switch (this.variant) {
            case 0:
                ResultKt.throwOnFailure(obj);
                List list = this.first;
                List list2 = this.second;
                // Merges both lists in order, without blanks or duplicates
                LinkedHashSet names = new LinkedHashSet();
                Iterable<String> iterable = list;
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (String str : iterable) {
                    arrayList.add(StringsKt.trim(str).toString());
                }
                ArrayList arrayList2 = new ArrayList();
                for (Object obj2 : arrayList) {
                    if (!StringsKt.isBlank((String) obj2)) {
                        arrayList2.add(obj2);
                    }
                }
                names.addAll(arrayList2);
                Iterable<String> iterable2 = list2;
                ArrayList arrayList3 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable2, 10));
                for (String str2 : iterable2) {
                    arrayList3.add(StringsKt.trim(str2).toString());
                }
                ArrayList arrayList4 = new ArrayList();
                for (Object obj3 : arrayList3) {
                    if (!StringsKt.isBlank((String) obj3)) {
                        arrayList4.add(obj3);
                    }
                }
                names.addAll(arrayList4);
                // When both lists are empty, or every entry is blank, the fixed names
                // General, Grocery, Snacks and Beverages are returned instead.
                return names.isEmpty() ? CollectionsKt.listOf(new String[]{"General", "Grocery", "Snacks", "Beverages"}) : CollectionsKt.toList(names);
            default:
                ResultKt.throwOnFailure(obj);
                List list3 = this.first;
                Iterable iterable3 = this.second;
                // The initial capacity of the map comes from MapsKt.mapCapacity of the customer count, but
                // it never goes below 16.
                int mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable3, 10));
                if (mapCapacity < 16) {
                    mapCapacity = 16;
                }
                LinkedHashMap linkedHashMap = new LinkedHashMap(mapCapacity);
                // A repeated customer id keeps its first position but takes the later name,
                // because put on an existing key of a LinkedHashMap does not reorder entries.
                for (CustomerEntity customerEntity : (Iterable<CustomerEntity>) iterable3) {
                    linkedHashMap.put(customerEntity.getId(), customerEntity.getName());
                }
                return new Pair(list3, linkedHashMap);
        }
    }
}
