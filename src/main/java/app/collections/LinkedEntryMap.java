/*
 * Keeps entries in a doubly linked list from head to tail and tracks every iterator it hands out.
 * When an entry is removed, each live iterator is told before the entry is unlinked. Equality
 * compares entries position by position. The hash sums the entry hashes. Subclasses may override
 * findEntry to change how a key is located.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedEntryMap implements Iterable {
    /**
     * Weak keys let abandoned iterators be garbage collected. Only the key set is read, in remove,
     * and the Boolean value is ignored.
     */
    public final WeakHashMap activeIterators = new WeakHashMap();
    public int size = 0;
    public LinkedEntry head;
    public LinkedEntry tail;

    /**
     * Linear scan from head using key.equals(obj). It returns null when nothing matches, and a
     * null key stored in the list would throw.
     */
    public LinkedEntry findEntry(Object obj) {
        LinkedEntry linkedEntry = this.head;
        while (linkedEntry != null && !linkedEntry.key.equals(obj)) {
            linkedEntry = linkedEntry.next;
        }
        return linkedEntry;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedEntryMap)) {
            return false;
        }
        LinkedEntryMap linkedEntryMap = (LinkedEntryMap) obj;
        // Maps of different size are unequal without walking either list.
        if (this.size != linkedEntryMap.size) {
            return false;
        }
        Iterator it = iterator();
        Iterator it2 = linkedEntryMap.iterator();
        while (it.hasNext() && it2.hasNext()) {
            Map.Entry next = (Map.Entry) it.next();
            Object next2 = it2.next();
            if ((next == null && next2 != null) || (next != null && !next.equals(next2))) {
                return false;
            }
        }
        // Both iterators must run out together. Because entries are compared in order, the same
        // entries in another order are unequal.
        return (it.hasNext() || it2.hasNext()) ? false : true;
    }

    /**
     * Returns the removed value, or null when the key is absent, which cannot be told apart from a
     * stored null value.
     */
    public Object remove(Object obj) {
        LinkedEntry linkedEntryFindEntry = findEntry(obj);
        if (linkedEntryFindEntry == null) {
            return null;
        }
        this.size--;
        WeakHashMap weakHashMap = this.activeIterators;
        // Every iterator made by iterator() is notified here while the entry's prev and next links
        // are still intact.
        if (!weakHashMap.isEmpty()) {
            Iterator it = weakHashMap.keySet().iterator();
            // Each registered key is cast to MapModificationListener, so anything put into
            // activeIterators must implement it.
            while (it.hasNext()) {
                ((MapModificationListener) it.next()).onEntryRemoved(linkedEntryFindEntry);
            }
        }
        // For A-B-C, removing B sets A.next to C and C.prev to A. Removing the first or last entry
        // moves head or tail instead.
        LinkedEntry linkedEntry = linkedEntryFindEntry.prev;
        if (linkedEntry != null) {
            linkedEntry.next = linkedEntryFindEntry.next;
        } else {
            this.head = linkedEntryFindEntry.next;
        }
        LinkedEntry linkedEntry2 = linkedEntryFindEntry.next;
        if (linkedEntry2 != null) {
            linkedEntry2.prev = linkedEntry;
        } else {
            this.tail = linkedEntry;
        }
        // Clearing the links means the detached entry keeps no references into the list.
        linkedEntryFindEntry.next = null;
        linkedEntryFindEntry.prev = null;
        return linkedEntryFindEntry.value;
    }

    @Override
    public final int hashCode() {
        // Addition ignores order, so any two maps that are equal under equals get the same hash.
        int iHashCode = 0;
        Iterator it = iterator();
        while (it.hasNext()) {
            iHashCode += ((Map.Entry) it.next()).hashCode();
        }
        return iHashCode;
    }

    @Override
    public final Iterator iterator() {
        // Every iterator is registered, including those made by equals, hashCode and toString.
        LinkedEntryIterator linkedEntryIterator = new LinkedEntryIterator(this.head, this.tail, 0);
        this.activeIterators.put(linkedEntryIterator, Boolean.FALSE);
        return linkedEntryIterator;
    }

    @Override
    public final String toString() {
        // An empty map prints as [], and entries are separated by a comma and a space.
        StringBuilder sb = new StringBuilder("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            sb.append(((Map.Entry) it.next()).toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
