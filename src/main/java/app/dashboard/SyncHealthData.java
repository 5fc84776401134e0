/*
 * An immutable snapshot of sync health: the syncing and online flags, the pending, failed and lost
 * counts, and a ConflictDialogState summary, as built by SyncStatusCalculator. Equality, hashing
 * and toString all cover the six fields in declaration order.
 */
package app.dashboard;

import app.billing.HashHelper;
import app.format.HashCombiner;

public final class SyncHealthData {
   public final boolean isSyncing;
   public final boolean isOnline;
   public final int pendingCount;
   public final int failedCount;
   public final int lostCount;
   public final ConflictDialogState health;

   /**
    * Parameters map in order: z to isSyncing, z2 to isOnline, i to pendingCount, i2 to
    * failedCount, i3 to lostCount.
    */
   public SyncHealthData(boolean z, boolean z2, int i, int i2, int i3, ConflictDialogState health) {
      this.isSyncing = z;
      this.isOnline = z2;
      this.pendingCount = i;
      this.failedCount = i2;
      this.lostCount = i3;
      this.health = health;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof SyncHealthData)) {
         return false;
      }
      SyncHealthData syncHealthData = (SyncHealthData) other;
      // Two instances are equal only when all six fields match, so a change in any count or in
      // health makes them unequal.
      return this.isSyncing == syncHealthData.isSyncing && this.isOnline == syncHealthData.isOnline && this.pendingCount == syncHealthData.pendingCount && this.failedCount == syncHealthData.failedCount && this.lostCount == syncHealthData.lostCount && this.health == syncHealthData.health;
   }

   @Override
   public final int hashCode() {
      // The hash starts from isSyncing's hash times 31, folds in isOnline and the three counts
      // with factor 31, then adds health.hashCode(). A null health throws NullPointerException
      // here.
      int hash = HashCombiner.combine(Boolean.hashCode(this.isSyncing) * 31, 31, this.isOnline);
      int hash1 = HashHelper.combine(this.pendingCount, hash, 31);
      int hash2 = HashHelper.combine(this.failedCount, hash1, 31);
      int hash3 = HashHelper.combine(this.lostCount, hash2, 31);
      return this.health.hashCode() + hash3;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("SyncHealthData(isSyncing=");
      builder.append(this.isSyncing);
      builder.append(", isOnline=");
      builder.append(this.isOnline);
      builder.append(", pendingCount=");
      HashCombiner.appendFields(builder, this.pendingCount, ", failedCount=", this.failedCount, ", lostCount=");
      return builder.append(this.lostCount).append(", health=").append(this.health).append(")").toString();
   }
}
