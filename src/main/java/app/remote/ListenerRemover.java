/*
 * Zero-argument callback that removes a Firestore ListenerRegistration and returns Unit, with
 * the constructor deciding how. The one-argument constructor sets mode 1, which skips a null
 * registration and lets removal errors propagate. The two-argument constructor sets mode 0 and
 * keeps only the registration, not the producer scope.
 */
package app.remote;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.channels.ProducerScope;

import com.google.firebase.firestore.ListenerRegistration;

public final class ListenerRemover implements Function0<Unit> {
    public final int mode;
    public final ListenerRegistration registration;

    public ListenerRemover(ListenerRegistration registration) {
        this.mode = 1;
        this.registration = registration;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0: {
                ListenerRegistration registration = this.registration;
                // Failures while removing are captured and ignored.
                try {
                    // In mode 0 a null registration throws NullPointerException here; the catch
                    // hands it to sb.b_2.i and invoke still returns normally.
                    registration.remove();
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
                return Unit.INSTANCE;
            }
            default: {
                ListenerRegistration registration = this.registration;
                if (registration != null) {
                    registration.remove();
                }
                return Unit.INSTANCE;
            }
        }
    }

    public ListenerRemover(ProducerScope producerScope, ListenerRegistration listenerRegistration) {
        this.mode = 0;
        this.registration = listenerRegistration;
    }
}
