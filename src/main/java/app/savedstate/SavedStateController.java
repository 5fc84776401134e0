/*
 * Tracks saved-state registration for an owner whose lifecycle it observes. attach() must run
 * exactly once, while that lifecycle is still INITIALIZED; it runs the attach action and then
 * registers an observer. The other fields hold restore flags, the saved Bundle, a bounded cache of
 * 10, insertion-ordered callbacks and an enabled flag that starts true.
 */
package app.savedstate;

import functions.Action;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import app.dao.ObserverAdapter;

import g8.BoundedCache;

import java.util.LinkedHashMap;

import androidx.savedstate.SavedStateRegistryOwner;

public final class SavedStateController {
    public final SavedStateRegistryOwner owner;
    public final Action onAttach;
    public boolean attached;
    public boolean restored;
    public Bundle savedState;
    public final BoundedCache cache;
    public final LinkedHashMap callbacks;
    public boolean enabled;

    public SavedStateController(SavedStateRegistryOwner owner, Action onAttach) {
        this.owner = owner;
        this.onAttach = onAttach;
        this.cache = new BoundedCache(10);
        this.callbacks = new LinkedHashMap();
        this.enabled = true;
    }

    /**
     * Both checks run before any side effect, so a rejected call registers nothing. attached is
     * set last, so if onAttach throws, the flag stays false and no observer is added.
     */
    public final void attach() {
        LifecycleOwner lifecycleOwner = this.owner;
        if (lifecycleOwner.getLifecycle().getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        if (this.attached) {
            throw new IllegalStateException("SavedStateRegistry was already attached.");
        }
        this.onAttach.invoke();
        lifecycleOwner.getLifecycle().addObserver(new ObserverAdapter(this, 2));
        this.attached = true;
    }
}
