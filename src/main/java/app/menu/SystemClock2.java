/*
 * Exposes System.currentTimeMillis, in epoch milliseconds, as an instance method.
 */
package app.menu;

/** Wall-clock time source. */
public final class SystemClock2 {
    public final long timeMillis() {
        return System.currentTimeMillis();
    }
}
