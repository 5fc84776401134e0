/*
 * Gives each name one shared ReentrantLock: the constructor looks the name up in the static
 * locksByName map while holding monitor, creating and storing a lock on first use, so equal names
 * share one lock.
 */
package app.cache2;

import app.sheet.BottomSheetFactory;

import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

import app.activitytasks.ProtocolHandler;

public final class NamedLock {
    public final ReentrantLock lock;
    public final ProtocolHandler tracker;

    public static final BottomSheetFactory monitor = new BottomSheetFactory(5);
    public static final LinkedHashMap locksByName = new LinkedHashMap();

    public NamedLock(String name, boolean trackLock) {
        ReentrantLock namedLock;
        synchronized (monitor) {
            namedLock = (ReentrantLock) locksByName.get(name);
            if (namedLock == null) {
                namedLock = new ReentrantLock();
                locksByName.put(name, namedLock);
            }
        }
        lock = namedLock;
        // Null unless trackLock is true.
        tracker = trackLock ? new ProtocolHandler(name) : null;
    }
}
