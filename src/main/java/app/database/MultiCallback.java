/*
 * Serves many unrelated single-method callbacks from one class. The methods that switch read only
 * their own range of kind values and fall back to a default branch for the rest. The methods with
 * no switch behave the same for every kind. Casts in each method assume the caller passes the
 * argument type that callback expects, and throw ClassCastException otherwise.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.oblelin.datafleepos.MainActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.database.collection.ImmutableSortedMap;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider;
import com.google.firebase.firestore.core.FirestoreClient;
import com.google.firebase.firestore.core.Transaction;
import com.google.firebase.firestore.util.Listener;
import com.google.firebase.firestore.util.Util;
import com.google.firebase.functions.FirebaseContextProvider;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import events.AutoSignInCoroutine;
import events.SignInCoroutine;
import events.SignInListener;

import catalog.CategoryRow;

import dialogs.PasswordResetDialogListener;
import dialogs.ErrorListener;

import alerts.AlertSortKey;

import transform.PayloadTransformer;

import provider.ValueProvider;

import net.zetetic.database.DatabaseErrorHandler;
import net.zetetic.database.sqlcipher.SQLiteDatabase;

// The kind selects which callback an instance serves.
public final class MultiCallback implements DatabaseErrorHandler, LibraryVersionComponent.VersionExtractor, Continuation, ErrorListener, ImmutableSortedMap.Builder.KeyTranslator, Listener, AutoSignInCoroutine, CategoryRow, PasswordResetDialogListener, AlertSortKey, PayloadTransformer, ValueProvider {
    /**
     * Ranges in use are 1 to 3 for extract, 5, 6, 9, 10 and 12 to 15 for then, 7 for apply, and 18
     * to 21 for notifyListener. Any other value takes each method's default branch.
     */
    public final int kind;

    public MultiCallback(int result) {
        this.kind = result;
    }

    @Override
    public void notifyListener(SignInListener result, SignInCoroutine signinCoroutine, boolean signInReceiver) {
        // Kind 18 reports start, 19 completion, 20 cancellation and 21 pause. Any other kind, for
        // example 22, reports resumed. Only started, completed and cancelled receive the coroutine
        // argument, and the boolean is unused.
        switch (this.kind) {
            case 18:
                result.onStarted(signinCoroutine);
                return;
            case 19:
                result.onCompleted(signinCoroutine);
                return;
            case 20:
                result.onCancelled(signinCoroutine);
                return;
            case 21:
                result.onPaused();
                return;
        }
        result.onResumed();
    }

    @Override
    public Object apply(Object p0) {
        // Kind 7 converts a crash report for transport. Every other kind treats the argument as a
        // messaging event and serialises it with toByteArray.
        switch (this.kind) {
            case 7:
                return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) p0);
        }
        return ((MessagingClientEventExtension) p0).toByteArray();
    }

    @Override
    public void onError(Exception result) {
        // Does nothing for any kind.
        return;
    }

    @Override
    public String extract(Object p0) {
        // Kinds 1, 2 and 3 map to the c, b and d extractors, and everything else, including 0,
        // maps to a. The argument must be a Context.
        switch (this.kind) {
            case 1:
                return FirebaseCommonRegistrar.c((Context) p0);
            case 2:
                return FirebaseCommonRegistrar.b((Context) p0);
            case 3:
                return FirebaseCommonRegistrar.d((Context) p0);
        }
        return FirebaseCommonRegistrar.a((Context) p0);
    }

    @Override
    public Object get() {
        // Always throws, whatever the kind, so this provider yields no value.
        throw new IllegalStateException();
    }

    @Override
    public void onActivityResult(Object p0) {
        ((Boolean) p0).booleanValue();
        int i = MainActivity.DEFAULT_ZERO;
    }

    @Override
    public void onCorruption(SQLiteDatabase result, SQLiteException sqLiteException) {
        // Does nothing for any kind.
        return;
    }

    @Override
    public void onValue(Object p0) {
        // Passes the value, cast to String, to FirestoreClient.m for every kind.
        FirestoreClient.m((String) p0);
    }

    @Override
    public Object then(Task result) throws FirebaseFirestoreException {
        // Each listed kind forwards the completed task to a different library continuation.
        // Unlisted kinds such as 8 or 11 end in FcmBroadcastProcessor.c.
        switch (this.kind) {
            case 5:
                return DefaultFirebaseAppCheck.b(result);
            case 6:
                return DefaultFirebaseAppCheck.f(result);
            case 9:
                return FirebaseAppCheckTokenProvider.c(result);
            case 10:
                return FirestoreClient.h(result);
            case 12:
                return Transaction.b(result);
            case 13:
                return Util.e(result);
            case 14:
                return FirebaseContextProvider.e(result);
            case 15:
                return FcmBroadcastProcessor.d(result);
        }
        return FcmBroadcastProcessor.c(result);
    }

    @Override
    public Object translate(Object value) {
        // Delegates to the library key translator for every kind.
        return ImmutableSortedMap.Builder.a(value);
    }
}
