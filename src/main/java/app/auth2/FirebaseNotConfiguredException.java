/*
 * IllegalStateException whose fixed message points to the missing google-services.json setup.
 */
package app.auth2;

public final class FirebaseNotConfiguredException extends IllegalStateException {

    public FirebaseNotConfiguredException() {
        super("Firebase is not configured. Add google-services.json and follow docs/FIREBASE_SETUP.md.");
    }
}
