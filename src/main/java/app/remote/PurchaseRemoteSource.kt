/*
 * The Firebase context holder for purchase uploads: SyncManager keeps it as firebaseProvider, and
 * the purchase writer checks through its context that a FirebaseApp is set up before it writes.
 */
package app.remote

import android.content.Context

class PurchaseRemoteSource(val context: Context)
