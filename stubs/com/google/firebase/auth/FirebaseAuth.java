/*
 * Stand-in for Firebase Authentication (firebase-auth is not served by any registry; a sign-in
 * service is not rebuilt). Accounts are created with email and password inside the process; sign
 * in, sign out, the current user and its email-verified flag work against them. An account's email
 * is verified by applying the action code that FirebaseUser.sendEmailVerification issues (the
 * stand-in "mail" is the log, tag FirebaseAuth). Tasks complete through play-services-tasks.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /** One account of the in-process sign-in stand-in. */
    static final class Account {
        final String uid;
        final String email;
        final String password;
        boolean emailVerified;

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }
    }

    private static FirebaseAuth instance;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, String> actionCodes = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * This is held only in memory, so restarting the process leaves no one signed in. Firebase
     * keeps the signed-in user across app restarts.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /**
     * The app argument is ignored and the one shared instance is returned. Firebase instead keeps
     * a separate FirebaseAuth for each FirebaseApp.
     */
    public static FirebaseAuth getInstance(FirebaseApp app) {
        return getInstance();
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = key(email);
        Account account;
        synchronized (this) {
            if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
            }
            if (password == null || password.length() < 6) {
                // A short password fails with the base FirebaseAuthInvalidCredentialsException.
                // Firebase raises its FirebaseAuthWeakPasswordException subclass for this.
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"));
            }
            if (accountsByEmail.containsKey(key)) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
            }
            account = new Account(newUid(), key, password);
            accountsByEmail.put(key, account);
        }
        return Tasks.forResult(signedIn(account));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account;
        synchronized (this) {
            account = accountsByEmail.get(key(email));
            if (account == null) {
                return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
            }
            if (!account.password.equals(password)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
            }
        }
        return Tasks.forResult(signedIn(account));
    }

    public void signOut() {
        synchronized (this) {
            if (currentUser == null) return;
            currentUser = null;
        }
        notifyListeners();
    }

    /** Verifies the email of the account that the code was issued for. */
    public Task<Void> applyActionCode(String code) {
        synchronized (this) {
            String email = code == null ? null : actionCodes.remove(code.trim());
            Account account = email == null ? null : accountsByEmail.get(email);
            if (account == null) {
                return Tasks.forException(new FirebaseAuthActionCodeException("ERROR_INVALID_ACTION_CODE", "The action code is invalid."));
            }
            account.emailVerified = true;
        }
        return Tasks.forResult(null);
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    // ---- the accounts ------------------------------------------------------------------------

    synchronized Account account(String email) {
        return accountsByEmail.get(key(email));
    }

    void deleteAccount(Account account) {
        boolean signedOut;
        synchronized (this) {
            accountsByEmail.remove(account.email, account);
            signedOut = currentUser != null && currentUser.getUid().equals(account.uid);
            if (signedOut) currentUser = null;
        }
        if (signedOut) notifyListeners();
    }

    /** Issues a one-time 6-digit code for the account's email and "mails" it to the log. */
    synchronized String issueActionCode(Account account) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1_000_000));
        actionCodes.put(code, account.email);
        Log.i("FirebaseAuth", "Verification code for " + account.email + ": " + code);
        return code;
    }

    private AuthResult signedIn(Account account) {
        FirebaseUser user = new FirebaseUser(this, account);
        synchronized (this) {
            currentUser = user;
        }
        notifyListeners();
        return () -> user;
    }

    private void notifyListeners() {
        for (AuthStateListener l : listeners) post(() -> l.onAuthStateChanged(this));
    }

    private static void post(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) r.run();
        else new Handler(main).post(r);
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String newUid() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(28);
        for (int i = 0; i < 28; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }
}
