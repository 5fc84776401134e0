/*
 * Gives LinkedEntryMap constant-time key lookup through a hash index that maps each key to its
 * linked entry.
 */
package app.collections;

import java.util.HashMap;

public final class HashIndexedMap extends LinkedEntryMap {
    public final HashMap index = new HashMap();

    @Override
    public final LinkedEntry findEntry(Object obj) {
        return (LinkedEntry) this.index.get(obj);
    }

    @Override
    public final Object remove(Object obj) {
        // Unlink first, because super.remove finds the entry through findEntry, which reads the
        // index.
        Object objRemove = super.remove(obj);
        this.index.remove(obj);
        return objRemove;
    }
}
