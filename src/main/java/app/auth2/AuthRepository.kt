/*
 * Wraps Firebase email/password authentication: sign-up, sign-in, sign-out, user refresh, and a
 * password-reset request sent through a callable Cloud Function. Every entry point first checks
 * that a FirebaseApp exists for the context. If none does, it returns null, returns a failure
 * Result, throws FirebaseNotConfiguredException, or does nothing. Firebase Tasks are awaited
 * with await, and sign-up and sign-in map raw errors to
 * ServiceUnavailableException or AuthFailedException.
 */
package app.auth2

import android.content.Context

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseUser

import kotlinx.coroutines.tasks.await

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class AuthRepository(val context: Context) {
    fun currentUser(): FirebaseUser? {
        if (FirebaseApp.getApps(context).isEmpty()) return null
        return FirebaseAuth.getInstance().currentUser
    }

    @JvmName("signUp") // AuthCallbackContinuation (Java) calls it under this name.
    suspend fun signUp(email: String, password: String): Result<FirebaseUser> {
        if (FirebaseApp.getApps(context).isEmpty()) return Result.failure(FirebaseNotConfiguredException())
        return runCatching {
            val created = (FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)).await()
            val u = created.user ?: throw IllegalStateException("Registration failed")
            // A failed token refresh does not fail the registration.
            runCatching { u.getIdToken(true).await() }
            u
        }.recoverCatching { throwable ->
            if (throwable.message?.contains("Json conversion failed", ignoreCase = true) == true) {
                throw ServiceUnavailableException()
            }
            throw throwable
        }
    }

    /**
     * Both the reload and the forced token refresh swallow their errors, so this never throws. If
     * currentUser returns null, for example when no app is configured, the user passed in is
     * returned.
     */
    suspend fun refreshUser(user: FirebaseUser): FirebaseUser {
        try {
            user.reload().await()
        } catch (_: Throwable) {
        }
        val refreshed = currentUser() ?: user
        try {
            refreshed.getIdToken(true).await()
        } catch (_: Throwable) {
        }
        return refreshed
    }

    /**
     * The timeout is a fixed 20 seconds. TimeoutCancellationException is a CancellationException,
     * so rewrapping it as IllegalStateException makes callers see an ordinary error carrying
     * timeoutMessage rather than a cancellation.
     */
    suspend fun <T> runWithTimeout(
        timeoutMessage: String,
        block: suspend () -> T
    ): T = try {
        withTimeout(20_000L) { block() }
    } catch (timeout: TimeoutCancellationException) {
        throw IllegalStateException(timeoutMessage, timeout)
    }

    suspend fun sendPasswordReset(email: String) {
        if (FirebaseApp.getApps(context).isEmpty()) throw FirebaseNotConfiguredException()
        try {
            runWithTimeout("Password reset send timed out. Check internet and try again.") {
                (com.google.firebase.functions.FirebaseFunctions.getInstance()
                        .getHttpsCallable("sendPasswordResetEmail")
                        .call(mapOf("email" to email))).await()
            }
        } catch (error: Throwable) {
            // Only these two Firebase Auth exception types are replaced with AuthFailedException;
            // timeouts and other errors propagate as they are.
            if (
                error is FirebaseAuthInvalidUserException ||
                error is FirebaseAuthInvalidCredentialsException
            ) {
                throw AuthFailedException("Sign in failed. Check the email, password, and Firebase Auth setup.")
            }
            throw error
        }
    }

    @JvmName("signIn") // TokenContinuation (Java) calls it under this name.
    suspend fun signIn(email: String, password: String): Result<FirebaseUser> {
        if (FirebaseApp.getApps(context).isEmpty()) return Result.failure(FirebaseNotConfiguredException())
        val normalizedEmail = email.trim().lowercase()
        return runCatching {
            val result = (FirebaseAuth.getInstance().signInWithEmailAndPassword(normalizedEmail, password)).await()
            result.user ?: throw IllegalStateException("Login failed")
        }.recoverCatching { throwable ->
            if (throwable.message?.contains("Json conversion failed", ignoreCase = true) == true) {
                throw ServiceUnavailableException()
            }
            if (
                throwable is FirebaseAuthInvalidUserException ||
                throwable is FirebaseAuthInvalidCredentialsException
            ) {
                // Falls back to "Invalid credentials" when the Firebase exception has no message.
                throw AuthFailedException(throwable.message ?: "Invalid credentials")
            }
            throw throwable
        }
    }

    fun signOut2() {
        // Without a configured FirebaseApp this is a no-op rather than an error.
        if (FirebaseApp.getApps(context).isNotEmpty()) FirebaseAuth.getInstance().signOut()
    }
}
