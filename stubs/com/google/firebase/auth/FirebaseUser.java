/* Stand-in for Firebase Auth's FirebaseUser (see FirebaseAuth): a signed-in account of the in-process stand-in. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final FirebaseAuth.Account account;
    private boolean emailVerified;

    FirebaseUser(FirebaseAuth auth, FirebaseAuth.Account account) {
        this.auth = auth;
        this.account = account;
        this.emailVerified = account.emailVerified;
    }

    public String getUid() {
        return account.uid;
    }

    public String getEmail() {
        return account.email;
    }

    /** As with Firebase, the flag is read when the user is signed in or reloaded. */
    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> reload() {
        if (auth.account(account.email) != account) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        emailVerified = account.emailVerified;
        return Tasks.forResult(null);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String token = account.uid + "." + UUID.randomUUID();
        return Tasks.forResult(new GetTokenResult(token));
    }

    /** Removes the account from the stand-in; a signed-in user is signed out. */
    public Task<Void> delete() {
        auth.deleteAccount(account);
        return Tasks.forResult(null);
    }

    public Task<Void> sendEmailVerification() {
        auth.issueActionCode(account);
        return Tasks.forResult(null);
    }
}
