/*
 * Starts the merchant request and the user setup in parallel on the given scope. It waits for the
 * request to complete, then returns the setup's result.
 */
package app.repository

import app.auth.SetupCoroutine
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class StoreSignInSetup(
    private val scope: CoroutineScope,
    private val authRepository: AuthRepository,
    private val user: FirebaseUser,
    private val email: String,
    private val firstName: String,
    private val storeCode: String,
    private val storeName: String,
    private val staffName: String,
    private val role: String,
    private val authToken: String,
    private val deviceId: String
) {

    suspend fun run(): Any? {
        val setupJob = scope.async {
            createMerchantRequest()
        }
        val userSetup = scope.async(
            block = SetupCoroutine(
                authRepository,
                email,
                user,
                null,
                21
            )
        )
        // join only waits for the request to finish; the returned value always comes from the user
        // setup's await.
        setupJob.join()
        return userSetup.await()
    }

    private suspend fun createMerchantRequest() {
        authRepository.merchantRequestRemoteDataSource
            .createMerchantRequest(
                user.uid,
                email,
                firstName,
                storeCode,
                storeName.trim(),
                staffName.trim(),
                role.trim(),
                authToken.trim(),
                deviceId.trim())
    }
}
