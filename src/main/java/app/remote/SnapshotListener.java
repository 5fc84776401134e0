/*
 * Firestore EventListener whose kind, fixed at construction, picks one of two handlers. Kind 0
 * takes query snapshots, turns each document's data into a map that always has an "id" entry, and
 * sends the list to the producer scope through g. Any other kind reads the "orders" map of a
 * single document and converts each usable entry with CompareUtil.toOrder. It then stores the
 * result in the TableGridSheet's remoteOrders and refreshes its adapter.
 */
package app.remote;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.channels.ProducerScope;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.mapping.CompareUtil;
import app.pos.ui.TableGridSheet;

public final class SnapshotListener implements EventListener {

    public final int kind;

    /**
     * Holds the producer scope for kind 0 and a TableGridSheet otherwise; onEvent casts it to
     * match, so a mismatch throws ClassCastException.
     */
    public final Object target;

    public SnapshotListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // com.google.firebase.firestore.EventListener
    public final void onEvent(Object obj, FirebaseFirestoreException firebaseFirestoreException) {
        switch (this.kind) {
            case 0: {
                ProducerScope producerScope = (ProducerScope) this.target;
                QuerySnapshot querySnapshot = (QuerySnapshot) obj;
                Object emptyList = CollectionsKt.emptyList();
                // The exception itself is never passed on; g gets emptyList instead.
                if (firebaseFirestoreException != null) {
                    producerScope.offer(emptyList);
                } else {
                    ArrayList arrayList2 = null;
                    // A null snapshot or a null document list leaves arrayList2 null and sends
                    // emptyList, while zero documents send a fresh empty ArrayList.
                    if (querySnapshot != null) {
                        List<DocumentSnapshot> documents = querySnapshot.getDocuments();
                        if (documents != null) {
                            Iterable<DocumentSnapshot> iterable = documents;
                            arrayList2 = new ArrayList();
                            for (DocumentSnapshot documentSnapshot : iterable) {
                                Map<String, Object> data = documentSnapshot.getData();
                                LinkedHashMap linkedMap = null;
                                // Documents whose getData() is null are left out of the list.
                                if (data != null) {
                                    LinkedHashMap mutableMap = new LinkedHashMap(data);
                                    // A missing or blank "id" is replaced by the document id.
                                    if (mutableMap.containsKey("id")) {
                                        Object idValue = mutableMap.get("id");
                                        // A non-String id such as the number 42 becomes null here,
                                        // so it is overwritten with the document id.
                                        String str = idValue instanceof String ? (String) idValue : null;
                                        if (str == null || StringsKt.isBlank(str)) {
                                            mutableMap.put("id", documentSnapshot.getId());
                                        }
                                    } else {
                                        mutableMap.put("id", documentSnapshot.getId());
                                    }
                                    linkedMap = mutableMap;
                                }
                                if (linkedMap != null) {
                                    arrayList2.add(linkedMap);
                                }
                            }
                        }
                    }
                    Object acceptedOrdersData = arrayList2 != null ? arrayList2 : emptyList;
                    producerScope.offer(acceptedOrdersData);
                }
                return;
            }
            default: {
                TableGridSheet tableGridSheet = (TableGridSheet) this.target;
                DocumentSnapshot documentSnapshot2 = (DocumentSnapshot) obj;
                // On an error, remoteOrders keeps its previous value and the adapter is not
                // refreshed.
                if (firebaseFirestoreException != null) {
                    return;
                }
                if (documentSnapshot2 != null && documentSnapshot2.exists()) {
                    Object ordersField = documentSnapshot2.get("orders");
                    // An "orders" value that is not a Map still yields an empty LinkedHashMap,
                    // unlike a missing document, which stores ae.w_2.a.
                    Map map = ordersField instanceof Map ? (Map) ordersField : null;
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    if (map != null) {
                        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                            Object key = entry.getKey();
                            Object value = entry.getValue();
                            // Null keys are skipped, and the key actually stored is the string
                            // form of we.m_2.x0(rawKey).
                            if (key != null) {
                                String rawKey = key.toString();
                                if (rawKey != null) {
                                    String orderKey = StringsKt.trim((CharSequence) rawKey).toString();
                                    if (orderKey == null) {
                                        continue;
                                    }
                                    Map orders;
                                    // Entries whose value is not a Map are dropped, so from {"A1":
                                    // {...}, "B2": "x"} only A1 survives. When two raw keys give
                                    // the same orderKey, the one met later wins.
                                    if (value instanceof Map) {
                                        orders = (Map) value;
                                    } else {
                                        orders = null;
                                    }
                                    if (orders == null) {
                                        continue;
                                    }
                                    linkedHashMap.put(orderKey, CompareUtil.toOrder(orderKey, orders));
                                }
                            }
                        }
                    }
                    // remoteOrders is replaced as a whole, never merged, and refreshAdapter
                    // follows in both the found and the missing case.
                    tableGridSheet.remoteOrders = linkedHashMap;
                } else {
                    tableGridSheet.remoteOrders = MapsKt.emptyMap();
                }
                tableGridSheet.refreshAdapter();
                return;
            }
        }
    }
}
