/*
 * Zero-argument callback that removes a Firestore ListenerRegistration and returns zd.x_2.a, with
 * the constructor deciding how. The one-argument constructor sets mode 1, which skips a null
 * registration and lets removal errors propagate. The two-argument constructor sets mode 0 and
 * keeps only the registration, not the producer scope.
 */
package app.remote;

import com.google.firebase.firestore.ListenerRegistration;

public final class ListenerRemover implements ne.a_2 {
    public final int mode;
    public final ListenerRegistration registration;

    public ListenerRemover(ListenerRegistration registration) {
        this.mode = 1;
        this.registration = registration;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                ListenerRegistration registration = this.registration;
                // Failures while removing are captured and ignored.
                try {
                    // In mode 0 a null registration throws NullPointerException here; the catch
                    // hands it to sb.b_2.i and invoke still returns normally.
                    registration.remove();
                } catch (Throwable e) {
                    sb.b_2.i(e);
                }
                return zd.x_2.a;
            }
            default: {
                ListenerRegistration registration = this.registration;
                if (registration != null) {
                    registration.remove();
                }
                return zd.x_2.a;
            }
        }
    }

    public ListenerRemover(bf.w_2 producerScope, ListenerRegistration listenerRegistration) {
        this.mode = 0;
        this.registration = listenerRegistration;
    }
}
