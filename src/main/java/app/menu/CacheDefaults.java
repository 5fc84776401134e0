/*
 * Holds one shared byte-array LRU cache, created when the class is loaded.
 */
package app.menu;

public abstract class CacheDefaults {
    /** 6 MB budget. */
    public static final ByteArrayLruCache DEFAULT = new ByteArrayLruCache(6291456);
}
