/*
 * Handles clicks on SyncStatusSheet controls, with classId choosing the action. Id 0 only calls
 * sheet.j(); id 1 calls j() and then opens the sync queue; any other id starts a manual sync after
 * checking connectivity and the current sync state. The sheet's DashboardViewModel is fetched
 * through viewModelLazy each time it is needed.
 */
package app.dashboard;

import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelLazy;


import com.oblelin.pos.R;

import app.transfer.ActiveSession;
import app.transfer.SessionState;

public final class SyncClickListener implements View.OnClickListener {
   public final int classId;
   public final SyncStatusSheet sheet;

   public SyncClickListener(SyncStatusSheet syncStatusSheet, int i) {
      this.classId = i;
      this.sheet = syncStatusSheet;
   }

   @Override // android.view.View.OnClickListener
   public final void onClick(View view) {
      switch (this.classId) {
         case 0:
            this.sheet.j();
            return;
         case 1: {
            com.google.android.material.bottomsheet.BottomSheetDialogFragment bottomSheet = this.sheet;
            bottomSheet.j();
            try {
               // Navigation failures are caught and passed to createFailure, so the click never throws;
               // j() has already run by then.
               androidx.navigation.fragment.NavHostFragment.findNavController(bottomSheet).navigate(R.id.action_dashboardFragment_to_syncQueueFragment, null, null);
            } catch (Throwable e) {
               kotlin.ResultKt.createFailure(e);
            }
            return;
         }
         default: {
            SyncStatusSheet syncStatusSheet = this.sheet;
            ViewModelLazy viewModelLazy = syncStatusSheet.viewModelLazy;
            DashboardUiState state = ((DashboardViewModel) viewModelLazy.getValue()).getState().getValue();
            // Checks run in order, so offline wins: being offline and syncing at once shows only
            // the offline message.
            if (!state.isOnline()) {
               Toast.makeText(syncStatusSheet.requireContext(), "Cannot sync while offline", 0).show();
            } else if (state.isSyncing()) {
               Toast.makeText(syncStatusSheet.requireContext(), "Sync is already in progress...", 0).show();
            } else {
               DashboardViewModel viewModel = (DashboardViewModel) viewModelLazy.getValue();
               SessionState sessionState = (SessionState) viewModel.syncRepository.syncState.h();
               // Only request a sync when no active session is still running
               if (sessionState instanceof ActiveSession ? !((ActiveSession) sessionState).task.b() : true) {
                  viewModel.syncManager.requestSync();
               }
               // This toast appears even when requestSync was skipped because an active session's
               // task reported b() as true.
               Toast.makeText(syncStatusSheet.requireContext(), "Sync started...", 0).show();
            }
            return;
         }
      }
   }
}
