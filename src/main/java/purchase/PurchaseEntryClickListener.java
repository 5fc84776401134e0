/*
 * Routes clicks on the purchase entry screen by a kind code: 0 saves, 1 cancels, and 2 or any
 * other value adds a line item. Saving reads the view model's UI state and ignores the click if a
 * save is already running. It reports an error when there are no items. Otherwise it sets the
 * saving flag in a retry loop and then launches the save coroutine in the view model's scope.
 */
package purchase;

import android.view.View;

import androidx.lifecycle.ViewModelKt;

import app.dashboard.ActionHandler;
import kotlinx.coroutines.flow.MutableStateFlow;

import com.oblelin.datafleepos.ui.purchase.PurchaseEntryFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class PurchaseEntryClickListener implements View.OnClickListener {
    public final int kind;
    public final PurchaseEntryFragment fragment;

    public PurchaseEntryClickListener(PurchaseEntryFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                PurchaseEntryFragment fragment = this.fragment;
                PurchaseEntryViewModel vm = fragment.getViewModel();
                {
                    // ActionHandler with kind 5 is used both for the empty-list message below and
                    // as the callback given to the save task.
                    ActionHandler callback = new ActionHandler(fragment, 5);
                    MutableStateFlow stateFlow = vm.uiState;
                    Object current = stateFlow.getValue();
                    PurchaseEntryUiState state = (PurchaseEntryUiState) current;
                    // While isSaving is already true the click is ignored, so a second tap cannot
                    // start another save.
                    if (!state.isSaving) {
                        // Nothing to save
                        if (state.items.isEmpty()) {
                            callback.invoke(false, "Please add at least one line item to inward.");
                        } else {
                            // Mark the state as saving, then launch the save coroutine.
                            boolean updated;
                            // Each pass rereads the state, builds the copy from that fresh value
                            // and repeats while the g call returns false, so the flag is applied
                            // on top of the latest state.
                            do {
                                current = stateFlow.getValue();
                                PurchaseEntryUiState next = PurchaseEntryUiState.copy((PurchaseEntryUiState) current, null, null, null, 0L, null, false, null, null, true, null, 1535);
                                updated = stateFlow.compareAndSet(current, next);
                            } while (!updated);
                            // The task gets the snapshot read before the flag was set, the
                            // callback, and kind code 29.
                            app.auth.CoroutineTasks task = new app.auth.CoroutineTasks(vm, state, callback, null, 29);
                            // Running the save in the view model's scope ties its lifetime to the
                            // view model, not to the fragment's view.
                            BuildersKt.launch(ViewModelKt.getViewModelScope(vm), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task);
                        }
                    }
                }
                break;
            }
            case 1: {
                this.fragment.onCancelClick();
                break;
            }
            case 2: {
                this.fragment.onAddItemClick();
                break;
            }
            // Any unlisted kind falls back to adding an item, the same as kind 2.
            default: {
                this.fragment.onAddItemClick();
                break;
            }
        }
    }
}
