/*
 * Static tests that sort sync errors by type and Firestore code.
 */
package app.sync;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import com.google.firebase.firestore.FirebaseFirestoreException;

public abstract class FirestoreErrors {
    /**
     * True for an IllegalStateException whose non-null message passes the check against "Missing "
     * (the text MissingDataException's one-argument constructor prepends), or for Firestore
     * PERMISSION_DENIED.
     */
    public static final boolean isMissingDataError(Throwable th) {
        if (th instanceof IllegalStateException) {
            String message = th.getMessage();
            if (message != null && StringsKt.startsWith(message, "Missing ", false)) {
                return true;
            }
        }
        return (th instanceof FirebaseFirestoreException) && ((FirebaseFirestoreException) th).getCode() == FirebaseFirestoreException.Code.PERMISSION_DENIED;
    }

    /**
     * False for anything but a FirebaseFirestoreException; otherwise it is retryable unless its
     * code is one of the four listed codes.
     */
    public static final boolean isRetryableError(Exception ex) {
        return (ex instanceof FirebaseFirestoreException) && !ArraysKt.toSet(new FirebaseFirestoreException.Code[]{FirebaseFirestoreException.Code.PERMISSION_DENIED, FirebaseFirestoreException.Code.NOT_FOUND, FirebaseFirestoreException.Code.INVALID_ARGUMENT, FirebaseFirestoreException.Code.FAILED_PRECONDITION}).contains(((FirebaseFirestoreException) ex).getCode());
    }
}
