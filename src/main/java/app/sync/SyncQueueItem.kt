/*
 * Pairs a queued sync row with a function that adds its write to a Firestore WriteBatch.
 */
package app.sync

import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.WriteBatch

public class SyncQueueItem(
    public val item: SyncQueueEntity,
    public val write: Function2<FirebaseFirestore, WriteBatch, Unit>,
    public val deleteOnSync: Boolean)
