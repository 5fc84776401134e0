/*
 * Suspend extension functions that carry out single app actions: login and signup state changes, a
 * Firestore barcode lookup, creating and purging the demo store, session checks, an order polling
 * flow and a customer summary dialog. View-model actions set a loading state first, then await a
 * repository call, then write the final state. The demo store functions share the fixed id
 * "local_demo_store" and the "local_demo_" prefix, so purging only touches stores that creation
 * could have made. Several small functions only pass their arguments on to another call.
 * Only callResetMerchant has a caller now; the others stand in SuspendActionsUnbuilt.kt, out of
 * the build.
 */
package app.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult

import kotlinx.coroutines.tasks.await

suspend fun FirebaseFunctions.callResetMerchant(payload: HashMap<String, Any?>): HttpsCallableResult {
    // Calls the "resetMerchantData" callable with the payload. await throws if the call fails.
    val task: Task<HttpsCallableResult> = getHttpsCallable("resetMerchantData").call(payload)
    return task.await()
}
