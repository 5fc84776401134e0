/*
 * Turns sync inputs (a syncing flag, an online flag, and total, failed and lost counts) into a
 * SyncHealthData with one overall health state. b copies the five values onto a new instance and
 * runs invokeSuspend, which clamps the counts and picks the state.
 */
package app.dashboard;

public final class SyncStatusCalculator extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function6<Object, Object, Object, Object, Object, Object, Object> {
   public boolean isSyncing;
   public boolean isOnline;
   public int totalCount;
   public int failedCount;
   public int lostCount;

   public SyncStatusCalculator(kotlin.coroutines.Continuation continuation) {
      super(6, continuation);
   }

   @Override
   public final Object invoke(Object p0, Object p1, Object p2, Object p3, Object p4, Object p5) {
      boolean syncing = (Boolean) p0;
      boolean online = (Boolean) p1;
      int total = ((Number) p2).intValue();
      int failed = ((Number) p3).intValue();
      int lost = ((Number) p4).intValue();
      kotlin.coroutines.Continuation continuation = (kotlin.coroutines.Continuation) p5;
      SyncStatusCalculator syncStatusCalculator = new SyncStatusCalculator(continuation);
      syncStatusCalculator.isSyncing = syncing;
      syncStatusCalculator.isOnline = online;
      syncStatusCalculator.totalCount = total;
      syncStatusCalculator.failedCount = failed;
      syncStatusCalculator.lostCount = lost;
      return syncStatusCalculator.invokeSuspend(kotlin.Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      boolean isSyncing;
      kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
      kotlin.ResultKt.throwOnFailure(result);
      isSyncing = this.isSyncing;
      boolean isOnline = this.isOnline;
      int totalCount = this.totalCount;
      int failedCount = this.failedCount;
      int lostCount = this.lostCount;
      // Counts are clamped at zero; pending excludes the failed items
      int pendingFailed = Math.max(0, failedCount);
      int pendingCount = Math.max(0, totalCount - pendingFailed);
      int lostCount2 = Math.max(0, lostCount);
      // First match wins: syncing, then offline, then failed, then lost as NEEDS_ATTENTION, then
      // pending, else SYNCED. Example: not syncing, online, total 5, failed 2 and lost 1 gives
      // pending 3 and FAILED, even though lost and pending are also non-zero. Total 1 with failed
      // 3 gives pending 0.
      ConflictDialogState health = isSyncing ? ConflictDialogState.SYNCING : !isOnline ? ConflictDialogState.OFFLINE : pendingFailed > 0 ? ConflictDialogState.FAILED : lostCount2 > 0 ? ConflictDialogState.NEEDS_ATTENTION : pendingCount > 0 ? ConflictDialogState.PENDING : ConflictDialogState.SYNCED;
      return new SyncHealthData(isSyncing, isOnline, pendingCount, pendingFailed, lostCount2, health);
   }
}
